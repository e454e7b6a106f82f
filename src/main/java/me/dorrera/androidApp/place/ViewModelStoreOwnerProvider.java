/*
 * Gives ViewModelLazy a deferred source for the factory: invoke runs only when the view model is
 * first created and asks the stored activity at that moment.
 */
package me.dorrera.androidApp.place;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Supplies the activity's default ViewModel factory.
public final class ViewModelStoreOwnerProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    
    public final ComponentActivity activity;

    public ViewModelStoreOwnerProvider(ComponentActivity componentActivity) {
        super(0);
        this.activity = componentActivity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return this.activity.getDefaultViewModelProviderFactory();
    }
}
