/*
 * Creates the fragment for one wizard step, picked by the index the supplier was built with. The
 * four shared instances match the Step values 0 to 3, and every invoke returns a new fragment.
 */
package me.dorrera.androidApp.suggestion.add;

import app.base.common.features.suggestion.AddSuggestionStepFragment;
import app.base.common.features.suggestion.NetworkStepFragment;
import app.base.common.features.suggestion.PasswordStepFragment;
import app.base.common.features.suggestion.PlaceInsertStepFragment;
import app.base.common.features.suggestion.PlaceStepFragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StepFragmentSupplier extends Lambda<AddSuggestionStepFragment> implements Function0<AddSuggestionStepFragment> {
    public static final StepFragmentSupplier NETWORK = new StepFragmentSupplier(0);
    public static final StepFragmentSupplier PASSWORD = new StepFragmentSupplier(1);
    public static final StepFragmentSupplier PLACE = new StepFragmentSupplier(2);
    public static final StepFragmentSupplier PLACE_INSERT = new StepFragmentSupplier(3);
    public final int step;

    public StepFragmentSupplier(int step) {
        super(0);
        this.step = step;
    }

    @Override
    public final AddSuggestionStepFragment invoke() {
        // The index must be 0 to 3 in the same order as Step.
        switch (step) {
            case 0:
                return new NetworkStepFragment();
            case 1:
                return new PasswordStepFragment();
            case 2:
                return new PlaceStepFragment();
            case 3:
                return new PlaceInsertStepFragment();
            // Any other index throws instead of returning a fragment.
            default:
                throw null;
        }
    }
}
