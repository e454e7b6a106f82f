/*
 * Supplies ViewSwitcher with views: each makeView call inflates the stored layout resource with
 * the tutorial's context and no parent, returning a new unattached view whose root layout
 * parameters come from the switcher.
 */
package me.dorrera.androidApp.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

/**
 * View Factory for ViewSwitcher that inflates views based on a layout res id
 */
final class ViewInflaterFactory implements ViewSwitcher.ViewFactory {


    private final ProfileTutorial profileTutorial;
    private final int layoutRes;


    ViewInflaterFactory(ProfileTutorial profileTutorial, int layoutRes) {
        this.profileTutorial = profileTutorial;
        this.layoutRes = layoutRes;
    }

    @Override
    public final View makeView() {
        View itemView = LayoutInflater.from(profileTutorial.context).inflate(layoutRes, null, false);
        return itemView;
    }
}
