package me.dorrera.androidApp.util;

import android.support.v4.view.n;
import android.support.v4.view.z;
import android.view.View;

/**
 * Stateless singleton that returns whatever insets it receives.
 */
final class InsetsPassthrough implements n {
    static final InsetsPassthrough instance = new InsetsPassthrough();

    private InsetsPassthrough() {
    }

    @Override
    public final z a(View view, z insets) {
        return TutorialHelper.passInsets(insets);
    }
}
