/*
 * Checks whether the input for one wizard step is complete by reading AddSuggestionViewModel. The
 * four shared instances handle the Step values 0 to 3, and each invoke returns a new Boolean from
 * the view model's current values.
 */
package me.dorrera.androidApp.suggestion.add;

import app.base.common.features.suggestion.AddSuggestionViewModel;
import app.base.common.features.suggestion.PlaceForm;

import me.dorrera.androidApp.models.api.Category;
import me.dorrera.androidApp.models.api.Protection;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class StepValidator extends Lambda<Boolean> implements Function1<AddSuggestionViewModel, Boolean> {
    public static final StepValidator NETWORK = new StepValidator(0);
    public static final StepValidator PASSWORD = new StepValidator(1);
    public static final StepValidator PLACE = new StepValidator(2);
    public static final StepValidator PLACE_INSERT = new StepValidator(3);
    public final int step;

    public StepValidator(int step) {
        super(1);
        this.step = step;
    }

    @Override
    public final Boolean invoke(AddSuggestionViewModel viewModel) {
        boolean valid = false;
        Intrinsics.checkNotNullParameter(viewModel, "it");
        switch (step) {
            case 0:
                Protection protection = viewModel.protection.getValue();
                // NETWORK passes once a protection other than UNKNOWN is known.
                if (protection != null && protection != Protection.UNKNOWN) {
                    valid = true;
                }
                return Boolean.valueOf(valid);
            case 1:
                String password = viewModel.password.getValue();
                // PASSWORD needs at least 8 characters, so "abcdefg" (7) fails and "abcdefgh"
                // passes; null fails.
                if (password != null && password.length() >= 8) {
                    valid = true;
                }
                return Boolean.valueOf(valid);
            case 2:
                // PLACE passes only when a mission is selected.
                if (viewModel.mission.getValue() != null) {
                    valid = true;
                }
                return Boolean.valueOf(valid);
            case 3:
                PlaceForm placeForm = viewModel.placeForm.getValue();
                // PLACE_INSERT needs a category other than NONE and a name and address that are
                // neither empty nor only whitespace, so an address of "  " fails.
                if (placeForm != null && placeForm.getCategory() != Category.NONE && !StringsKt.isBlank(placeForm.name) && !StringsKt.isBlank(placeForm.address)) {
                    valid = true;
                }
                return Boolean.valueOf(valid);
            default:
                // Indices outside 0 to 3 throw.
                throw null;
        }
    }
}
