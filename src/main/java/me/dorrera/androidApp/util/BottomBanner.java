/*
 * Shows a native ad banner from a ViewStub, sliding it up from below and letting the user swipe it
 * sideways to dismiss it. The Builder collects the placement, an optional remote-config switch and
 * the layout. inflate() must run first: it inflates the stub, parks the view off screen and posts
 * LayoutRunnable, which records the height and starts the first ad load. AdListener fills the
 * views and slides the banner in unless hide() is active. hide(), cancelHide() and slideIn() share
 * currentAnimator, so a new animation cancels the running one. SwipeTouchListener fades the banner
 * as it is dragged, then either flings it off to dismiss it or springs it back.
 */
package me.dorrera.androidApp.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.util.ContextUtils;
import timber.log.Timber;

public final class BottomBanner {
	private final String placementId;
	private final String remoteConfigKey;
	private final ViewStub stub;
	private final SwipeTouchListener swipeListener;
	private final AdListener adListener;
	private final FirebaseRemoteConfig remoteConfig;
	final Context context;
	final String analyticsId;
	/**
	 * hiding lasts from hide() until cancelHide(). inflating is true from stub inflation until
	 * LayoutRunnable has run. loadingAd stops a second load from starting while one is pending.
	 */
	boolean hiding, inflating, loadingAd;
	/**
	 * dismissed is set when a swipe-out finishes and then blocks loadAd(), hide() and
	 * cancelHide(). When canHide is false, hide() does nothing.
	 */
	public boolean adLoaded, dismissed, canHide = true;
	public BannerListener listener;

	View bannerView, bannerParent;
	ImageView iconView;
	TextView titleView;
	Button ctaButton;
	LinearLayout choicesContainer;
	NativeAd adView;

	/**
	 * Holds the last hide or slide-in animation, so the next one can cancel it before both fight
	 * over translationY.
	 */
	private Animator currentAnimator;
	/**
	 * Measured height in pixels. It is the off-screen translationY used both by hide() and as the
	 * start of slide-in.
	 */
	int bannerHeight;
	private boolean configEnabled;
	/**
	 * Makes only the first inflate() call touch the stub; later calls turn into ad reloads.
	 */
	private boolean inflateRequested;
	private View adRoot;

	/**
	 * placementId, analyticsId and listener are public fields set directly. The context comes from
	 * builder(), the remote config from withRemoteConfig(), and the layout defaults to
	 * include_bottom_banner.
	 */
	public static final class Builder {
		private Context context;
		public String placementId;
		public String analyticsId;
		private FirebaseRemoteConfig remoteConfig;
		private String remoteConfigKey;
		private int layoutResId = R.layout.include_bottom_banner;
		public BannerListener listener;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder withRemoteConfig(FirebaseRemoteConfig remoteConfig, String remoteConfigKey) {
			this.remoteConfig = remoteConfig;
			this.remoteConfigKey = remoteConfigKey;
			return this;
		}

		/**
		 * Throws when placementId is null. It only assigns the layout; the stub is inflated later
		 * by inflate().
		 */
		public BottomBanner inflateInto(ViewStub stub) {
			if (placementId == null) throw new IllegalArgumentException("place id not set");
			stub.setLayoutResource(layoutResId);
			return new BottomBanner(context, remoteConfig, remoteConfigKey, stub, placementId, analyticsId, listener);
		}
	}

	public static Builder builder(Context context) {
		return new Builder(context);
	}

	private BottomBanner(Context context, FirebaseRemoteConfig remoteConfig, String remoteConfigKey, ViewStub stub, String placementId, String analyticsId, BannerListener listener) {
		this.context = context;
		this.placementId = placementId;
		this.remoteConfig = remoteConfig;
		this.remoteConfigKey = remoteConfigKey;
		this.analyticsId = analyticsId;
		this.listener = listener;
		this.stub = stub;
		adListener = new AdListener();
		swipeListener = new SwipeTouchListener(context);
	}

	public synchronized void inflate() {
		if (!inflateRequested) {
			inflateRequested = true;
			// With a remote config, the boolean under remoteConfigKey decides whether the banner
			// exists at all. Without one, the banner always inflates.
			if (remoteConfig != null) configEnabled = remoteConfig.getBoolean(remoteConfigKey);
			if (remoteConfig == null || configEnabled) {
				inflating = true;
				bannerView = stub.inflate();
				bannerParent = (View) bannerView.getParent();
				adRoot = bannerView.findViewById(R.id.bottom_banner_ad);
				iconView = (ImageView) bannerView.findViewById(R.id.bottom_banner_icon);
				titleView = (TextView) bannerView.findViewById(R.id.bottom_banner_title);
				ctaButton = (Button) bannerView.findViewById(R.id.bottom_banner_button);
				choicesContainer = (LinearLayout) bannerView.findViewById(R.id.ad_choices_container);
				bannerView.setOnTouchListener(swipeListener);

				// Starts 300dp below its resting place (900px at density 3) and invisible, so
				// nothing shows before an ad loads.
				bannerView.setTranslationY(300 * bannerView.getResources().getDisplayMetrics().density);
				bannerView.setVisibility(View.INVISIBLE);

				// Posting waits for layout, so getHeight() returns the real height before the
				// first load.
				bannerView.post(new LayoutRunnable(this));
			}
		} else if (!inflating) {
			// Later calls reload the ad, but not while the first inflate is still waiting for
			// layout. If the config disabled the banner, bannerView stays null and loadAd() does
			// nothing.
			loadAd();
		}
	}

	/**
	 * Skipped once dismissed, before inflation, or while a load is in flight; any previous ad
	 * object is destroyed before it is replaced.
	 */
	final void loadAd() {
		if (!dismissed && bannerView != null && !loadingAd) {
			loadingAd = true;
			if (adView != null) adView.destroy();
			adView = new NativeAd(context, placementId);
			adView.setAdListener(adListener);
			// The ad takes over the touch listener of the views it registers (the CTA button) and
			// hands their touches on to this one.
			adView.setOnTouchListener(swipeListener);
			// The result comes back to AdListener, through onAdLoaded or onError; both clear
			// loadingAd.
			adView.loadAd(NativeAd.MediaCacheFlag.ALL);
		}
	}

	/**
	 * Slides a visible banner down by its height over 195ms and sets it GONE when the animation
	 * ends without being cancelled. hiding is set even when the view isn't visible, so an ad that
	 * loads later stays down.
	 */
	public synchronized void hide() {
		if (!dismissed && canHide && !hiding) {
			hiding = true;
			if (currentAnimator != null) currentAnimator.cancel();
			if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
				ObjectAnimator animator = ObjectAnimator.ofObject(bannerView, "translationY", new FloatEvaluator(), bannerHeight);
				animator.setDuration(195);
				animator.setInterpolator(new FastOutLinearInInterpolator());
				animator.addListener(new AnimatorListenerAdapter() {
					// Cancelling an animator also fires onAnimationEnd. Without this flag, a
					// slideIn() that cancels the hide would still end with the banner set GONE.
					private boolean cancelled;
					@Override
					public void onAnimationCancel(Animator animation) {
						cancelled = true;
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						if (!cancelled) {
							bannerView.setVisibility(View.GONE);
						}
					}
				});
				currentAnimator = animator;
				animator.start();
			}
		}
	}

	/**
	 * If an ad is already loaded, the banner slides straight back. Otherwise the next onAdLoaded
	 * slides it in, since hiding is now false.
	 */
	public synchronized void cancelHide() {
		if (!dismissed && hiding) {
			hiding = false;
			if (adLoaded) slideIn();
		}
	}

	/**
	 * Animates translationY from its current value to 0 over 375ms while AlphaUpdateListener
	 * brings alpha up to 1.
	 */
	final synchronized void slideIn() {
		if (bannerView == null) return;
		if (currentAnimator != null) currentAnimator.cancel();
		// A hidden banner restarts fully below and transparent. A banner caught mid-hide continues
		// from its current offset and alpha.
		if (bannerView.getVisibility() != View.VISIBLE) {
			bannerView.setTranslationY(bannerHeight);
			bannerView.setAlpha(0f);
		}

		// The starting alpha: 1 for a banner interrupted while hiding, 0 for one reset just above.
		float fromY = bannerView.getAlpha();
		ValueAnimator slideAnimator = ValueAnimator.ofFloat(bannerView.getTranslationY(), 0);
		slideAnimator.setDuration(375);
		slideAnimator.setInterpolator(new LinearOutSlowInInterpolator());
		slideAnimator.addUpdateListener(new AlphaUpdateListener(this, fromY));
		slideAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
				// Visibility flips on the first frame, so the view stays INVISIBLE or GONE until
				// the slide actually starts.
				bannerView.setVisibility(View.VISIBLE);
			}
		});
		currentAnimator = slideAnimator;
		slideAnimator.start();
	}

	/**
	 * onAdLoaded binds the ad's advertiser name, call to action, icon and AdChoices view into the
	 * inflated views, then marks the ad as loaded.
	 */
	private final class AdListener implements NativeAdListener {
		@Override
		public void onAdLoaded(Ad ad) {
			titleView.setText(adView.getAdvertiserName());
			ctaButton.setText(adView.getAdCallToAction());

			// Shows the ad icon in iconView and registers the button for clicks.
			adView.registerViewForInteraction(ctaButton, null, iconView);

			// Clearing first stops a reload from stacking a second AdChoices view.
			choicesContainer.removeAllViews();
			AdChoicesView adChoicesView = new AdChoicesView(context, adView);
			choicesContainer.addView(adChoicesView);

			loadingAd = false;
			adLoaded = true;
			// While hiding, the banner stays down; cancelHide() slides it in later because
			// adLoaded is now true.
			if (!hiding) slideIn();
		}

		@Override
		public void onError(Ad ad, AdError error) {
			Timber.e("error loading banner full: %s", error);
			Timber.e("error loading banner full: %s", ad.getPlacementId());
			Timber.e("error loading banner (%d): %s", error.getErrorCode(), error.getErrorMessage());

			// Only the in-flight flag is cleared, so a later inflate() call can retry.
			loadingAd = false;
		}

		@Override
		public void onAdClicked(Ad ad) {
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}

		@Override
		public void onMediaDownloaded(Ad ad) {
		}
	}


	/**
	 * Handles horizontal swipe-to-dismiss on the banner view and, through the NativeAd, on the
	 * views the ad registers. Movement under swipeThreshold passes through to the view. Past it
	 * the gesture is taken over, and on ACTION_UP the banner either flings off or springs back.
	 */
	public final class SwipeTouchListener implements View.OnTouchListener {
		private VelocityTracker velocityTracker;
		private ValueAnimator resetAnimator, flingAnimator;

		private float downX;
		private boolean swiping;

		private final float halfWidth, screenWidth, maxFlingVelocity, flingThreshold, swipeThreshold;

		public SwipeTouchListener(Context context) {
			ViewConfiguration config = ViewConfiguration.get(context);

			screenWidth = ContextUtils.getDisplayMetrics(context).widthPixels;
			this.swipeThreshold = ContextUtils.dpToPx(context, 10);
			this.halfWidth = screenWidth / 2f;
			this.flingThreshold = ContextUtils.dpToPx(context, config.getScaledMinimumFlingVelocity() * 10f);
			this.maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		}

		/**
		 * Adds each ancestor's getX() up to bannerParent. For example, x=10 on a button at x=200
		 * inside a banner at x=0 gives 210. Because getX() includes translationX, the finger
		 * position stays steady while the banner itself slides.
		 */
		private float absoluteX(View view, float x) {
			return view == bannerParent || view == null ? x : view.getX() + absoluteX((ViewGroup) view.getParent(), x);
		}

		private void cancelAnimations() {
			if (resetAnimator != null) resetAnimator.cancel();
			resetAnimator = null;
			if (flingAnimator != null) flingAnimator.cancel();
			flingAnimator = null;
		}

		/**
		 * With screenWidth 1080 (halfWidth 540): alpha stays 1 up to 270px, is 1 − 270/540 = 0.5
		 * at 540px, and reaches 0 at 810px and beyond.
		 */
		final void setOffset(float offset) {
			float alpha = 1.0f;

			float distance = Math.abs(offset);
			if (distance > halfWidth * 3f / 2f) {
				alpha = 0f;
			} else if (distance > halfWidth / 2f) {
				alpha = 1f - (distance - halfWidth / 2f) / (screenWidth - halfWidth);
			}

			if (bannerView != null) {
				bannerView.setTranslationX(offset);
				bannerView.setAlpha(alpha);
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			float x = absoluteX(view, motionEvent.getX());
			int action = motionEvent.getActionMasked();

			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(motionEvent);

			if (action == MotionEvent.ACTION_DOWN) {
				downX = x;
			}

			// The offset is measured from the ACTION_DOWN position; direction holds its size,
			// whichever side it points to.
			float offsetX = x - downX;
			float direction = Math.abs(offsetX);

			// Once swiping, each move updates the offset and ACTION_UP decides the outcome.
			if (swiping) {
				if (action == MotionEvent.ACTION_UP) {
					swiping = false;

					// Velocity of the first pointer in pixels per second, capped at
					// maxFlingVelocity.
					int pointerId = motionEvent.getPointerId(0);
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					float velocityX = velocityTracker.getXVelocity(pointerId);

					// Dismisses when dragged past half the screen width or released faster than
					// flingThreshold. The banner leaves toward the side offsetX points to, not the
					// side of the velocity.
					if (direction > halfWidth || Math.abs(velocityX) > flingThreshold) {
						cancelAnimations();
						boolean dismiss = offsetX > 0f;
						flingAnimator = ValueAnimator.ofFloat(offsetX, dismiss ? screenWidth : -screenWidth);
						flingAnimator.setDuration(200);
						flingAnimator.setInterpolator(new DecelerateInterpolator(0.8f));
						flingAnimator.addUpdateListener(new SwipeUpdateListener(this));
						flingAnimator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animator) {
								// Runs after the fling ends. It hides the banner for good, reports
								// a "swipe" event and notifies the listener.
								dismissed = true;
								if (bannerView != null) bannerView.setVisibility(View.GONE);
								if (analyticsId != null) {
									AnalyticsTracker2.getInstance(context).sendEvent(analyticsId, "bottom_banner", "swipe", null, 0);
								}
								if (listener != null) listener.onDismissed(BottomBanner.this);
							}
						});
						flingAnimator.start();
					} else {
						// Otherwise the banner animates back to offset 0 over 200ms; setOffset
						// also restores alpha 1.
						cancelAnimations();
						resetAnimator = ValueAnimator.ofFloat(offsetX, 0f);
						resetAnimator.setDuration(200);
						resetAnimator.addUpdateListener(new SwipeOffsetListener(this));
						resetAnimator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animator) {
								// Clears the field only if it still holds this animator, because a
								// newer reset may already have replaced it.
								if (resetAnimator == animator) {
									resetAnimator = null;
								}
							}
						});
						resetAnimator.start();
					}

					// A new tracker is obtained on the next touch.
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
				} else {
					setOffset(offsetX);
				}
			} else if (direction > swipeThreshold) {
				// Crossing 10dp either way starts the swipe; from then on, events return true
				// until ACTION_UP.
				swiping = true;
				// a swipe has started: cancel the view's own touch handling
				MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				view.onTouchEvent(cancelEvent);
				cancelEvent.recycle();

			} else if (action == MotionEvent.ACTION_UP && analyticsId != null && view == ctaButton) {
					// A short release on ctaButton is reported as a "click" under analyticsId and
					// consumed.
					Timber.e(view.toString());
					AnalyticsTracker2.getInstance(context).sendEvent(analyticsId, "bottom_banner", "click", null, 0);

			} else {
				// false leaves taps and presses to the view's own handling.
				return false;
			}

			return true;
		}
	}

	/**
	 * Called once a swipe-out has finished animating and the banner is gone.
	 */
	public interface BannerListener {
		void onDismissed(BottomBanner banner);
	}

}
