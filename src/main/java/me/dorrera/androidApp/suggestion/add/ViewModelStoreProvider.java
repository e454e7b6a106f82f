package me.dorrera.androidApp.suggestion.add;

import androidx.activity.ComponentActivity;

import i.p.g0;

import n.p.b.a;
import n.p.c.i_2;
import n.p.c.j_2;

/**
 * Supplies the activity's view model store on demand, once the activity can provide it, for the
 * lazily created view model.
 */
public final class ViewModelStoreProvider extends j_2 implements a<g0> {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public g0 invoke() {
        g0 viewModelStore = this.activity.K();
        i_2.d(viewModelStore, "viewModelStore");
        return viewModelStore;
    }
}
