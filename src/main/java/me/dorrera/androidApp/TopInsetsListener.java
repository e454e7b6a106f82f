/*
 * Stateless singleton that forwards window-inset dispatch to MapActivity.applyTopInsets and
 * returns its result, so one INSTANCE can serve many views.
 */
package me.dorrera.androidApp;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import android.view.View;

final class TopInsetsListener implements OnApplyWindowInsetsListener {
	static final OnApplyWindowInsetsListener INSTANCE = new TopInsetsListener();

	private TopInsetsListener() {
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		return MapActivity.applyTopInsets(insets);
	}
}
