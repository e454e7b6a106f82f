package me.dorrera.androidApp.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

public final class DorreraGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Glide calls this while building its registry; one component is added here for h_2 models
        // and InputStream data.
        registry.c(j.e.e.k0.h_2.class, InputStream.class, new j.d.a.a.a.a.a_2());
    }
}
