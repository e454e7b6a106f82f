package me.dorrera.androidApp.suggestion.add;

import app.base.common.features.suggestion.AddSuggestionViewModel;
import app.base.common.features.suggestion.PlaceForm;

import me.dorrera.androidApp.models.api.Category;
import me.dorrera.androidApp.models.api.Protection;

import n.p.b.l_2;
import n.p.c.i_2;
import n.p.c.j_2;
import n.v.g_2;

/**
 * Decides whether continue may be enabled for one step. The int must equal the Step ordinal.
 */
public final class StepValidator extends j_2 implements l_2<AddSuggestionViewModel, Boolean> {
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
        i_2.e(viewModel, "it");
        switch (step) {
            case 0:
                // The network step needs a protection that is known and not UNKNOWN.
                Protection protection = viewModel.protection.f();
                if (protection != null && protection != Protection.UNKNOWN) {
                    valid = true;
                }
                return Boolean.valueOf(valid);
            case 1:
                String password = viewModel.password.f();
                // Passwords shorter than 8 characters, or null, are rejected.
                if (password != null && password.length() >= 8) {
                    valid = true;
                }
                return Boolean.valueOf(valid);
            case 2:
                // The PLACE step is complete only once a mission is chosen.
                if (viewModel.mission.f() != null) {
                    valid = true;
                }
                return Boolean.valueOf(valid);
            case 3:
                PlaceForm placeForm = viewModel.placeForm.f();
                // The form needs a category other than NONE, and both name and address must pass
                // the check.
                if (placeForm != null && placeForm.getCategory() != Category.NONE && !g_2.h(placeForm.name) && !g_2.h(placeForm.address)) {
                    valid = true;
                }
                return Boolean.valueOf(valid);
            default:
                // Any value outside 0 to 3 throws NullPointerException.
                throw null;
        }
    }
}
