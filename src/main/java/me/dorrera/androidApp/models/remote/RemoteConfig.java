package me.dorrera.androidApp.models.remote;

import j.e.b.c.g.m.w6;
import j.e.b.c.m.j0;
import j.e.e.d;
import j.e.e.j0.e_2;
import j.e.e.j0.f;
import j.e.e.j0.k_2;
import j.e.e.j0.o_2;

import java.util.Map;

import n.p.b.l_2;
import n.p.c.i_2;

/**
 * Singleton over Firebase Remote Config. The static block applies settings once, when the class is
 * loaded.
 */
public final class RemoteConfig {

    static final f instance;

    private static final j.e.b.c.m.e_2<Void> onSetConfigSettingsComplete;

    private static final k_2 settings;

    public static final RemoteConfig INSTANCE;

    /**
     * The callback receives every key. Values whose source is not 2 arrive as null, so a key can
     * be present with a null value.
     */
    public final void getAllFromRemote(l_2<? super Map<String, ? extends j.e.e.j0.l_2>, n.l_2> callback) {
        i_2.e(callback, "callback");
        instance.a().c(new RemoteConfig$getAllFromRemote$1<>(callback));
    }

    public final <T> void getFromRemote(RemoteConfigParam<T> param, l_2<? super T, n.l_2> callback) {
        i_2.e(param, "param");
        i_2.e(callback, "callback");
        getAllFromRemote(new RemoteConfig$getFromRemote$1(callback, param));
    }

    private RemoteConfig() {
    }

    public static final f access$getInstance$p(RemoteConfig config) {
        return instance;
    }

    static {
        INSTANCE = new RemoteConfig();

        onSetConfigSettingsComplete = RemoteConfig$onSetConfigSettingsComplete$1.INSTANCE;

        l_2 init = RemoteConfig$settings$1.INSTANCE;
        i_2.f(init, "init");
        k_2.b builder = new k_2.b();
        init.invoke(builder);
        k_2 build = new k_2(builder, null);
        i_2.b(build, "builder.build()");
        settings = build;

        d app = d.c();
        app.a();
        f remoteConfig = app.d_4.a(o_2.class).b("firebase");
        i_2.b(remoteConfig, "FirebaseRemoteConfig.getInstance()");
        ((j0) w6.c(remoteConfig.b, new e_2(remoteConfig, settings))).d(j.e.b.c.m.l_2.a, onSetConfigSettingsComplete);
        instance = remoteConfig;
    }
}
