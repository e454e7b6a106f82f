/*
 * Runs after first layout: it stores the banner's measured height, starts the first ad load, then
 * clears inflating.
 */
package me.dorrera.androidApp.util;

final class LayoutRunnable implements Runnable {
	private final BottomBanner banner;

	LayoutRunnable(BottomBanner banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		banner.bannerHeight = banner.bannerView.getHeight();
		banner.loadAd();
		banner.inflating = false;
	}
}
