package me.dorrera.androidApp.suggestion.add;

import androidx.activity.ComponentActivity;

import i.p.c0;

import n.p.b.a;
import n.p.c.j_2;

/**
 * Deferred so the activity is asked for its factory only when the view model is first requested.
 */
public final class ViewModelFactoryProvider extends j_2 implements a<c0> {
    public final ComponentActivity activity;

    public ViewModelFactoryProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public c0 invoke() {
        return this.activity.V();
    }
}
