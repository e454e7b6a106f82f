/*
 * Stateless singleton that forwards window-inset dispatch to MapActivity.applyNavigationInsets and
 * returns whatever insets it yields, so one INSTANCE can serve many views.
 */
package me.dorrera.androidApp;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import android.view.View;

final class NavigationInsetsListener implements OnApplyWindowInsetsListener {
	static final OnApplyWindowInsetsListener INSTANCE = new NavigationInsetsListener();

	private NavigationInsetsListener() {
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		return MapActivity.applyNavigationInsets(insets);
	}
}
