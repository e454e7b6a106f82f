/*
 * Stateless singleton that forwards window-inset dispatch to MapActivity.applyStatusInsets and
 * returns its result, so one INSTANCE can serve many views.
 */
package me.dorrera.androidApp;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import android.view.View;

final class StatusInsetsListener implements OnApplyWindowInsetsListener {
	static final OnApplyWindowInsetsListener INSTANCE = new StatusInsetsListener();

	private StatusInsetsListener() {
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		return MapActivity.applyStatusInsets(insets);
	}
}
