/*
 * Supplies the activity's default ViewModel factory as a function, in the form ViewModelLazy takes
 * for MapActivity's view model.
 */
package me.dorrera.androidApp.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
