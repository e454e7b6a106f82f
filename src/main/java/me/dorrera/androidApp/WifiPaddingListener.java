/*
 * When the bottom banner is dismissed and its canHide flag is false, the networks list's padding
 * is set to zero on all four sides.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.util.BottomBanner;

final class WifiPaddingListener implements BottomBanner.BannerListener {
	private final WifiManagerActivity activity;

	WifiPaddingListener(WifiManagerActivity activity) {this.activity = activity;}

	@Override
	public final void onDismissed(BottomBanner banner) {
		WifiManagerActivity host = this.activity;
		if (!banner.canHide) {
			host.networksList.setPadding(0, 0, 0, 0);
		}
	}
}
