/*
 * Supplies the activity's ViewModelStore as a function, so ViewModelLazy keeps the view model
 * there.
 */
package me.dorrera.androidApp.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
