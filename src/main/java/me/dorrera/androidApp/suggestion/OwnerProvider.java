/*
 * A no-argument function that returns the fragment given at construction, used by
 * MySuggestionsFragment as the owner supplier for ViewModelStoreProvider.
 */
package me.dorrera.androidApp.suggestion;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OwnerProvider extends Lambda<Fragment> implements Function0<Fragment> {
    public final Fragment fragment;

    @Override
    public Fragment invoke() {
        return this.fragment;
    }

    public OwnerProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
