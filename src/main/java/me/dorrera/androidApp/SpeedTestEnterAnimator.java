/*
 * Lays out the measured speed-test screen and builds the two animator sets the activity plays
 * later. panelAnimator slides the bottom panel down by its own height while fading out the speed
 * info. resultAnimator slides the result layout up into place, grows the result icon from zero and
 * fades in the speed info as it rises to just below the icon. It ends by posting
 * SpeedTestLayoutRunnable on the progress view.
 */
package me.dorrera.androidApp;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

final class SpeedTestEnterAnimator implements Runnable {
	private final SpeedTestActivity activity;

	SpeedTestEnterAnimator(SpeedTestActivity activity) {this.activity = activity;}

	@Override
	public final void run() {
		final SpeedTestActivity host = this.activity;

		final int panelHeight = host.panelLayout.getMeasuredHeight();
		// The area left for progress and result is the content height minus the panel, e.g. 1200 −
		// 300 = 900 px.
		final int areaHeight = host.mainContent.getHeight() - panelHeight;
		final int infoHeight = host.speedLayout.getMeasuredHeight();
		final int resultIconSize = host.resultIconLayout.getMeasuredHeight();
		final int resultHeight = host.resultLayout.getMeasuredHeight();

		// Adjust container heights
		host.progressView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, areaHeight));

		// Center the result icon in the available area
		final float resultIconY = areaHeight / 2f - resultIconSize / 2f;
		// e.g. an area of 900 and an icon of 120 give y = 450 − 60 = 390.
		host.resultIconLayout.setY(resultIconY);

		// Prepare animation interpolators
		final DecelerateInterpolator decelerator = new DecelerateInterpolator();
		final AccelerateInterpolator accelerator = new AccelerateInterpolator();

		// Prepare panel exit animation
		final ObjectAnimator panelPositionAnimator = ObjectAnimator.ofFloat(host.panelLayout, "translationY", 0f, (float) panelHeight);
		final ObjectAnimator infoSlideOutAnimator = ObjectAnimator.ofFloat(host.speedLayout, "alpha", 1f, 0f);

		host.panelAnimator = new AnimatorSet();
		host.panelAnimator.setInterpolator(accelerator);
		host.panelAnimator.setDuration(300);
		host.panelAnimator.play(panelPositionAnimator).with(infoSlideOutAnimator);

		// Prepare result entrance animation
		final float infoBottom = resultIconY + resultIconSize;
		final float infoSlideYDistance = host.getResources().getDimension(R.dimen.vertical_spacing_large);
		final ObjectAnimator resultSlideDown = ObjectAnimator.ofFloat(host.resultLayout, "translationY", resultHeight, 0f);
		final ObjectAnimator infoMoveIn = ObjectAnimator.ofFloat(host.resultIcon, "scaleX", 0f, 1f);
		final ObjectAnimator infoMoveDown = ObjectAnimator.ofFloat(host.resultIcon, "scaleY", 0f, 1f);
		final ObjectAnimator infoSlideInAnimator = ObjectAnimator.ofFloat(host.speedLayout, "alpha", 0f, 1f);
		final ObjectAnimator infoSlideAnimator = ObjectAnimator.ofFloat(host.speedLayout, "y", infoBottom + infoSlideYDistance, infoBottom);

		// Center the speed info in the available area
		host.speedLayout.setY(areaHeight / 2f - infoHeight / 2f);

		host.resultAnimator = new AnimatorSet();
		host.resultAnimator.setInterpolator(decelerator);
		host.resultAnimator.setDuration(300);
		host.resultAnimator.addListener(host.new PanelVisibilityListener());
		host.resultAnimator.play(resultSlideDown).with(infoSlideInAnimator).with(infoSlideAnimator).with(infoMoveIn).with(infoMoveDown);

		// Posted so the layout runnable runs on a later turn of the message loop, after the new
		// progressView size set above has had a chance to apply.
		host.progressView.post(new SpeedTestLayoutRunnable(host));
	}
}
