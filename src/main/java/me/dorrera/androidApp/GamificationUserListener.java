/*
 * Receives the result of the navigation drawer's gamification request and fills the points label
 * and the trophy badges from the returned user. Results that RequestManager.matches does not tie
 * to host.gamificationRequest are ignored. A failed result or null data hides both views.
 */
package me.dorrera.androidApp;

import android.view.View;

import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.util.GamificationUtils;

final class GamificationUserListener implements ApiResultCallback {
	private final NavigationDrawerActivity activity;

	GamificationUserListener(NavigationDrawerActivity activity) {this.activity = activity;}

	@Override
	public final void onResult(ApiResult result) {
		final NavigationDrawerActivity host = this.activity;
		if (RequestManager.matches(host.gamificationRequest, result)) {
			if (result.success && result.getData() != null) {
				GamificationUser user = (GamificationUser) result.getData();

				// Set number of points
				if (user.points > 0) {
					// "%,d" with the default locale adds grouping, e.g. 12345 becomes "12,345" in
					// English, while the raw count still picks the plural form.
					String formatted = String.format(Locale.getDefault(), "%,d", user.points);
					host.pointsView.setText(host.getResources().getQuantityString(R.plurals.navigation_drawer_gamification_points, user.points, formatted));
					host.pointsView.setVisibility(View.VISIBLE);
				} else {
					// Zero or negative points hide the label rather than showing a count.
					host.pointsView.setVisibility(View.GONE);
				}

				final List<GamificationUtils.ObjectiveGroup> allAchievements = GamificationUtils.buildAchievements(host, user);
				// An empty achievement list hides the trophy view instead of showing an empty row.
				if (!allAchievements.isEmpty()) {
					host.trophiesView.setBadges(allAchievements);
					host.trophiesView.setVisibility(View.VISIBLE);
				} else {
					host.trophiesView.setVisibility(View.GONE);
				}

			} else {
				// Error, clear gamification info
				host.pointsView.setVisibility(View.GONE);
				host.trophiesView.setVisibility(View.GONE);
			}
		}
	}
}
