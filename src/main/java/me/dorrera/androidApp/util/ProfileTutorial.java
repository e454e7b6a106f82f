/*
 * Shows a one-time, four-step tutorial dialog that explains how profile points are earned, with
 * animated icons and text. The static show method first asks the Facebook or Google picture API
 * for the user's photo, builds and sizes the dialog view, then posts a starter to the main thread
 * after 600 ms. API results arrive in onResult, which keeps the picture URL and draws it into
 * meIcon once that view exists. Each button click calls showStep with the next index. While a step
 * animates, the button has no click listener, and the listener is put back when that step's
 * AnimatorSet ends. The dialog and the animation position fields must be assigned before showStep
 * runs, because its steps read them without checks.
 */
package me.dorrera.androidApp.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiFacebookPicture;
import me.dorrera.androidApp.requests.ApiGoogleProfileImage;
import me.dorrera.androidApp.requests.data.FacebookPicture;
import me.dorrera.androidApp.requests.data.GoogleProfilePicture;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.transform.CircleCropTransformation;

/**
 * Acts as the click listener for the button switcher and as the callback for both picture
 * requests, so the two paths share one picture URL and one set of views.
 */
public class ProfileTutorial implements View.OnClickListener, ApiResultCallback
{
	Context context;
	/**
	 * Built on the context's main looper, so the delayed starter runs on the UI thread.
	 */
	Handler handler;

	/**
	 * Pixel size used both for the requested Facebook picture and for the Picasso resize of the
	 * user's photo, so the download and the display match.
	 */
	private final int bigIconSize;
	private final int smallIconSize;

	private RequestToken facebookRequest;
	private RequestToken googleRequest;
	/**
	 * Kept so that a result arriving before meIcon is inflated is not lost: a later
	 * loadProfilePicture call can still use it.
	 */
	private String pictureUrl;

	TextSwitcher titleSwitcher;
	TextSwitcher messageSwitcher;
	TextSwitcher buttonSwitcher;

	MaterialDialog dialog;
	View dialogView;

	ViewGroup textLayout;
	ViewGroup explainLayout;

	ImageView raysIcon;
	ImageView leftIcon;
	ImageView rightIcon;
	ImageView meIcon;
	ImageView crownIcon;

	View unlockItem;
	View bindItem;
	View rateItem;
	View speedtestItem;

	/**
	 * Index of the step on screen. onClick pre-increments it, so from 0 the first click shows step
	 * 1 and the third click reaches step 3, which closes the dialog.
	 */
	private int stepIndex;
	private DorreraUser user;

	// Fine tuning animation parameters:
	float meIconStartY;
	float iconWidth;
	float crownBaseY;
	float rightOffset;
	float centerX;
	float textStartY;
	float textEndY;
	float iconShift;
	float crownShift;
	float itemTranslation;

	/**
	 * Private: instances come only from show, which fills the remaining fields before anything is
	 * displayed.
	 */
	private ProfileTutorial(Context context) {
		this.context = context;
		handler = new Handler(context.getMainLooper());

		Resources r = context.getResources();
		bigIconSize = r.getDimensionPixelSize(R.dimen.profile_tutorial_icon_big_size);
		smallIconSize = r.getDimensionPixelSize(R.dimen.profile_tutorial_icon_small_size);
	}

	/**
	 * Returns at once when the "ptuts" preference is non-zero or nobody is logged in; otherwise it
	 * starts the picture request before the dialog exists, so the network call overlaps inflation
	 * and the 600 ms delay.
	 */
	public static void show(Context context) {
		// Don't show dialog if it has ever been shown:
		ProfileTutorial pt = new ProfileTutorial(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pt.context);
		int why = prefs.getInt("ptuts", 0);
		if (why != 0 || !DorreraUser.isLoggedIn(pt.context))
			return;

		// Load user profile picture:
		pt.user = DorreraUser.getCached(pt.context);
		// Only Facebook and Google users get a request. For other providers both tokens stay null,
		// no picture URL is set and meIcon keeps its layout image.
		switch (pt.user.provider)
		{
			case FACEBOOK:
				pt.facebookRequest = new ApiFacebookPicture(pt.user.userId, pt.bigIconSize, pt.bigIconSize).submit(pt);
				break;
			case GOOGLE:
				pt.googleRequest = new ApiGoogleProfileImage(pt.user.userId).submit(pt);
				break;
			default:
				break;
		}

		// Construct dialog view:
		pt.dialogView = LayoutInflater.from(pt.context).inflate(R.layout.dialog_profile_tutorial, null, false);

		ViewGroup mainLayout = (ViewGroup) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_layout);
		pt.raysIcon = (ImageView) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_icon_rays);
		pt.leftIcon = (ImageView) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_icon_left);
		pt.rightIcon = (ImageView) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_icon_right);
		pt.meIcon = (ImageView) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_icon_me);
		pt.crownIcon = (ImageView) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_crown);
		pt.textLayout = (ViewGroup) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_text_layout);
		pt.titleSwitcher = (TextSwitcher) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_title);
		pt.messageSwitcher = (TextSwitcher) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_message);
		pt.explainLayout = (ViewGroup) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_explain);
		pt.buttonSwitcher = (TextSwitcher) pt.dialogView.findViewById(R.id.dialog_profile_tutorial_button);

		// The switchers must get their factories before the setText calls below, because setText
		// writes into the two child views that the factory creates.
		pt.setupSwitcher(pt.titleSwitcher, R.layout.include_profile_tutorial_title);
		pt.setupSwitcher(pt.messageSwitcher, R.layout.include_profile_tutorial_message);
		pt.setupSwitcher(pt.buttonSwitcher, R.layout.include_profile_tutorial_button);

		// The last argument is the point value shown beside each item, formatted as "+100", "+50",
		// "+25" and "+10".
		pt.unlockItem = pt.addTutorialItem(pt.explainLayout, R.drawable.profile_timeline_action_unlock, R.string.profile_tutorial_dialog_explain_1, 100);
		pt.bindItem = pt.addTutorialItem(pt.explainLayout, R.drawable.profile_timeline_action_bind, R.string.profile_tutorial_dialog_explain_2, 50);
		pt.rateItem = pt.addTutorialItem(pt.explainLayout, R.drawable.profile_timeline_action_rate, R.string.profile_tutorial_dialog_explain_3, 25);
		pt.speedtestItem = pt.addTutorialItem(pt.explainLayout, R.drawable.profile_timeline_action_speedtest, R.string.profile_tutorial_dialog_explain_4, 10);

		pt.titleSwitcher.setText(pt.context.getString(R.string.profile_tutorial_dialog_title));
		pt.messageSwitcher.setText(pt.context.getString(R.string.profile_tutorial_dialog_content));
		pt.buttonSwitcher.setText(pt.context.getString(R.string.profile_tutorial_dialog_button_next));

		// A MeasureSpec of 0 means UNSPECIFIED, so each layout reports its natural height. The
		// main layout is then fixed to the sum plus the xlarge spacing, for example 32 + 200 + 300
		// = 532 px, so the dialog keeps one height while views appear and disappear across steps.
		pt.textLayout.measure(0, 0);
		pt.explainLayout.measure(0, 0);
		mainLayout.getLayoutParams().height = (int) (pt.context.getResources().getDimension(R.dimen.vertical_spacing_xlarge) +
				pt.textLayout.getMeasuredHeight() + pt.explainLayout.getMeasuredHeight());
		mainLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		mainLayout.requestLayout();

		// Start the dialog after a short delay:
		pt.handler.postDelayed(new ProfileTutorialStarter(pt), 600);
	}

	/**
	 * With setAnimateFirstView(false), the first setText appears without a fade; later texts
	 * cross-fade using fade_out for the old text and fade_in for the new.
	 */
	private void setupSwitcher(TextSwitcher switcher, int layoutId) {
		switcher.setAnimateFirstView(false);
		switcher.setInAnimation(context, R.anim.fade_in);
		switcher.setOutAnimation(context, R.anim.fade_out);
		switcher.setFactory(new ViewInflaterFactory(this, layoutId));
	}

	/**
	 * The item is inflated with the group as parent but not attached (false), so it gets the
	 * group's layout params; it is then added explicitly and returned for animation.
	 */
	private View addTutorialItem(ViewGroup group, int iconId, int messageId, int points) {
		View view = LayoutInflater.from(context).inflate(R.layout.include_profile_tutorial_item, group, false);
		ImageView icon = (ImageView) view.findViewById(R.id.dialog_profile_tutorial_icon);
		TextView message = (TextView) view.findViewById(R.id.dialog_profile_tutorial_content);
		TextView pointsTextView = (TextView) view.findViewById(R.id.dialog_profile_tutorial_points);

		icon.setImageResource(iconId);
		message.setText(messageId);
		// "%+,d" always prints a sign and a locale grouping separator, so 10 becomes "+10" and
		// 1000 becomes "+1,000" in an English locale.
		pointsTextView.setText(String.format(Locale.getDefault(), "%+,d", points));

		group.addView(view);
		return view;
	}

	/**
	 * Can run from onResult before the view is built, hence the meIcon check. If the URL is still
	 * null, nothing is loaded and the view keeps its current image.
	 */
	final void loadProfilePicture() {
		// Update picture only if image view exists:
		if (meIcon != null)
		{
			if (pictureUrl != null)
				Picasso.with(context)
						.load(pictureUrl)
						.resize(bigIconSize, bigIconSize)
						.transform(new CircleCropTransformation())
						.into(meIcon, null);
		}
	}

	/**
	 * Locale.US keeps the asset URL format independent of the device locale. The image is resized
	 * to the small icon size and cropped to a circle.
	 */
	final void loadAssetImage(ImageView iv, String path) {
		Picasso.with(context)
				.load(String.format(Locale.US, "file:///android_asset/%s", path))
				.resize(smallIconSize, smallIconSize)
				.transform(new CircleCropTransformation())
				.into(iv, null);
	}


	/**
	 * Handles only results whose token matches one of the two picture requests. Failed results and
	 * default silhouette images are ignored, which leaves pictureUrl unchanged.
	 */
	@Override
	public final void onResult(ApiResult result) {
		if (RequestManager.matches(facebookRequest, result))
		{
			if (!result.isFailed())
			{
				FacebookPicture info = (FacebookPicture) result.getData();
				// Don't show facebook's default silhouette:
				if (!info.silhouette)
				{
					pictureUrl = info.url;
					loadProfilePicture();
				}
			}
		}
		else if (RequestManager.matches(googleRequest, result))
		{
			if (!result.isFailed())
			{
				GoogleProfilePicture info = (GoogleProfilePicture) result.getData();
				// Don't show Google's default silhouette:
				if (!info.isDefault)
				{
					// Google's URL is asked for at the big icon size, so Picasso's resize is close
					// to a no-op.
					pictureUrl = info.urlWithSize(bigIconSize);
					loadProfilePicture();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		showStep(++stepIndex);
	}

	/**
	 * Clearing the button listener first stops taps during an animation from skipping steps. Each
	 * animated step restores it in its set's onAnimationEnd. Step 3 only logs and dismisses, so it
	 * restores nothing. Indexes above 3 do nothing.
	 */
	final void showStep(int index) {
		buttonSwitcher.setOnClickListener(null);
		switch (index)
		{
			case 0:
			{
				final AnimatorSet set = new AnimatorSet();
				// onAnimationStart sets every animated view to its first frame and makes it
				// visible, so the views do not flash in their layout state before the first frame
				// is drawn.
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public final void onAnimationStart(Animator animation) {
						meIcon.setAlpha(0.3f);
						meIcon.setScaleX(0f);
						meIcon.setScaleY(0f);
						meIcon.setVisibility(View.VISIBLE);
						raysIcon.setAlpha(0.3f);
						raysIcon.setRotation(-45f);
						raysIcon.setScaleX(0f);
						raysIcon.setScaleY(0f);
						raysIcon.setVisibility(View.VISIBLE);
						textLayout.setAlpha(0f);
						textLayout.setY(textStartY + iconShift);
						textLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public final void onAnimationEnd(Animator animation) {
						buttonSwitcher.setOnClickListener(ProfileTutorial.this);
					}
				});

				// Animators without setDuration use the Android default of 300 ms; the rays take
				// 450 ms to spin from -45 degrees and grow.
				LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();
				Animator en1 = ObjectAnimator.ofFloat(meIcon, "alpha", 0.3f, 1f);
				Animator en2 = ObjectAnimator.ofFloat(meIcon, "scaleX", 0f, 1f);
				Animator en3 = ObjectAnimator.ofFloat(meIcon, "scaleY", 0f, 1f);
				Animator en4 = ObjectAnimator.ofFloat(raysIcon, "alpha", 0.3f, 1f);
				Animator en5 = ObjectAnimator.ofFloat(raysIcon, "rotation", -45f, 0f).setDuration(450);
				Animator en6 = ObjectAnimator.ofFloat(raysIcon, "scaleX", 0f, 1f).setDuration(450);
				Animator en7 = ObjectAnimator.ofFloat(raysIcon, "scaleY", 0f, 1f).setDuration(450);
				Animator en8 = ObjectAnimator.ofFloat(textLayout, "alpha", 0f, 1f);
				Animator en9 = ObjectAnimator.ofFloat(textLayout, "y", textStartY + iconShift, textStartY);
				en1.setInterpolator(interpolator);
				en2.setInterpolator(interpolator);
				en3.setInterpolator(interpolator);
				en4.setInterpolator(interpolator);
				en5.setInterpolator(interpolator);
				en6.setInterpolator(interpolator);
				en7.setInterpolator(interpolator);
				en8.setInterpolator(interpolator);
				en9.setInterpolator(interpolator);
				// The text fades in and rises by iconShift only after 750 ms, once the icon and
				// rays have finished growing.
				en8.setStartDelay(750);
				en9.setStartDelay(750);

				set.playTogether(en1, en2, en3, en4, en5, en6, en7, en8, en9);
				set.start();
				break;
			}
			case 1:
			{
				// Step 1 shrinks the rays and the user icon, moves the text up to textEndY, and
				// fades in the four point items one after another.
				AnalyticsTracker2.getInstance(context).sendEvent(null, "profile_tutorial_dialog", "next_1", null, 0);
				final AnimatorSet set = new AnimatorSet();
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public final void onAnimationStart(Animator animation) {
						unlockItem.setAlpha(0f);
						unlockItem.setTranslationY(itemTranslation);
						bindItem.setAlpha(0f);
						bindItem.setTranslationY(itemTranslation);
						rateItem.setAlpha(0f);
						rateItem.setTranslationY(itemTranslation);
						speedtestItem.setAlpha(0f);
						speedtestItem.setTranslationY(itemTranslation);
						explainLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public final void onAnimationEnd(Animator animation) {
						// The icons are hidden only after the set ends, because their shrink
						// animations run until then.
						raysIcon.setVisibility(View.GONE);
						meIcon.setVisibility(View.GONE);
						buttonSwitcher.setOnClickListener(ProfileTutorial.this);
					}
				});

				LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();
				FastOutLinearInInterpolator interpolator2 = new FastOutLinearInInterpolator();
				Animator ex1 = ObjectAnimator.ofFloat(raysIcon, "alpha", 1f, 0.3f);
				Animator ex2 = ObjectAnimator.ofFloat(raysIcon, "scaleX", 1f, 0f);
				Animator ex3 = ObjectAnimator.ofFloat(raysIcon, "scaleY", 1f, 0f);
				Animator ex4 = ObjectAnimator.ofFloat(meIcon, "alpha", 1f, 0f);
				Animator ex5 = ObjectAnimator.ofFloat(meIcon, "scaleX", 1f, 0f);
				Animator ex6 = ObjectAnimator.ofFloat(meIcon, "scaleY", 1f, 0f);
				// The user icon moves from meIconStartY to iconShift while fading out. Step 2
				// later starts it from that same iconShift position.
				Animator ex7 = ObjectAnimator.ofFloat(meIcon, "y", meIconStartY, iconShift);
				Animator ex8 = ObjectAnimator.ofFloat(textLayout, "y", textStartY, textEndY);
				Animator ex9 = ObjectAnimator.ofFloat(unlockItem, "alpha", 0f, 1f);
				Animator ex10 = ObjectAnimator.ofFloat(unlockItem, "translationY", itemTranslation, 0f);
				Animator ex11 = ObjectAnimator.ofFloat(bindItem, "alpha", 0f, 1f);
				Animator ex12 = ObjectAnimator.ofFloat(bindItem, "translationY", itemTranslation, 0f);
				Animator ex13 = ObjectAnimator.ofFloat(rateItem, "alpha", 0f, 1f);
				Animator ex14 = ObjectAnimator.ofFloat(rateItem, "translationY", itemTranslation, 0f);
				Animator ex15 = ObjectAnimator.ofFloat(speedtestItem, "alpha", 0f, 1f);
				Animator ex16 = ObjectAnimator.ofFloat(speedtestItem, "translationY", itemTranslation, 0f);
				ex1.setInterpolator(interpolator);
				ex2.setInterpolator(interpolator);
				ex3.setInterpolator(interpolator);
				ex4.setInterpolator(interpolator2);
				ex5.setInterpolator(interpolator2);
				ex6.setInterpolator(interpolator2);
				ex7.setInterpolator(interpolator2);
				ex9.setInterpolator(interpolator);
				ex10.setInterpolator(interpolator);
				ex11.setInterpolator(interpolator);
				ex12.setInterpolator(interpolator);
				ex13.setInterpolator(interpolator);
				ex14.setInterpolator(interpolator);
				ex15.setInterpolator(interpolator);
				ex16.setInterpolator(interpolator);
				ex8.setStartDelay(200);
				// The items start about 161 ms apart (800, 961, 1123, 1285), so they rise in list
				// order from top to bottom.
				ex9.setStartDelay(800);
				ex10.setStartDelay(800);
				ex11.setStartDelay(961);
				ex12.setStartDelay(961);
				ex13.setStartDelay(1123);
				ex14.setStartDelay(1123);
				ex15.setStartDelay(1285);
				ex16.setStartDelay(1285);

				// The title and message change when the text starts to move, so the TextSwitcher
				// fade plays during the move rather than at the click.
				ex8.addListener(new AnimatorListenerAdapter() {
					@Override
					public final void onAnimationStart(Animator animation) {
						titleSwitcher.setText(context.getString(R.string.profile_tutorial_dialog_title_2));
						messageSwitcher.setText(context.getString(R.string.profile_tutorial_dialog_content_2));
					}
				});

				set.playTogether(ex1, ex2, ex3, ex4, ex5, ex6, ex7, ex8, ex9, ex10, ex11, ex12, ex13, ex14, ex15, ex16);
				set.start();
				break;
			}
			case 2:
			{
				// Step 2 hides the items in reverse order, moves the text back, brings back the
				// rays and the user icon, slides in the side icons, and drops and tilts the crown.
				AnalyticsTracker2.getInstance(context).sendEvent(null, "profile_tutorial_dialog", "next_2", null, 0);
				final AnimatorSet set = new AnimatorSet();
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public final void onAnimationStart(Animator animation) {
						raysIcon.setAlpha(0.3f);
						raysIcon.setRotation(-45f);
						raysIcon.setScaleX(0f);
						raysIcon.setScaleY(0f);
						raysIcon.setVisibility(View.VISIBLE);

						meIcon.setAlpha(0.3f);
						meIcon.setScaleX(0f);
						meIcon.setScaleY(0f);
						// Matches where step 1 left the user icon, so ex17 moves it from iconShift
						// back to meIconStartY.
						meIcon.setY(iconShift);
						meIcon.setVisibility(View.VISIBLE);

						leftIcon.setAlpha(0f);
						// The side icons start iconShift further out and slide inwards. With
						// centerX 500, iconWidth 100 and iconShift 40, the left icon moves from
						// 380 to 420, and with rightOffset 0 the right icon moves from 520 to 480.
						leftIcon.setX(centerX - iconWidth * 4f / 5f - iconShift);
						leftIcon.setVisibility(View.VISIBLE);

						rightIcon.setAlpha(0f);
						rightIcon.setX(centerX + rightOffset - iconWidth / 5f + iconShift);
						rightIcon.setVisibility(View.VISIBLE);

						crownIcon.setY(crownBaseY - crownShift * 2f);
						crownIcon.setAlpha(0f);
						crownIcon.setRotation(0f);
						crownIcon.setVisibility(View.VISIBLE);
					}

					@Override
					public final void onAnimationEnd(Animator animation) {
						// The items are removed from layout only after the set ends, because their
						// fade-outs run until then.
						explainLayout.setVisibility(View.GONE);
						buttonSwitcher.setOnClickListener(ProfileTutorial.this);
					}
				});

				LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();
				FastOutLinearInInterpolator interpolator2 = new FastOutLinearInInterpolator();
				Animator ex1 = ObjectAnimator.ofFloat(unlockItem, "alpha", 1f, 0f);
				// A single value animates from the property's current value. Here each item moves
				// from 0 back down to itemTranslation while it fades out.
				Animator ex2 = ObjectAnimator.ofFloat(unlockItem, "translationY", itemTranslation);
				Animator ex3 = ObjectAnimator.ofFloat(bindItem, "alpha", 1f, 0f);
				Animator ex4 = ObjectAnimator.ofFloat(bindItem, "translationY", itemTranslation);
				Animator ex5 = ObjectAnimator.ofFloat(rateItem, "alpha", 1f, 0f);
				Animator ex6 = ObjectAnimator.ofFloat(rateItem, "translationY", itemTranslation);
				Animator ex7 = ObjectAnimator.ofFloat(speedtestItem, "alpha", 1f, 0f);
				Animator ex8 = ObjectAnimator.ofFloat(speedtestItem, "translationY", itemTranslation);
				Animator ex9 = ObjectAnimator.ofFloat(textLayout, "y", textStartY).setDuration(375);
				Animator ex10 = ObjectAnimator.ofFloat(raysIcon, "alpha", 1f);
				Animator ex11 = ObjectAnimator.ofFloat(raysIcon, "rotation", 0f).setDuration(450);
				Animator ex12 = ObjectAnimator.ofFloat(raysIcon, "scaleX", 1f).setDuration(450);
				Animator ex13 = ObjectAnimator.ofFloat(raysIcon, "scaleY", 1f).setDuration(450);
				Animator ex14 = ObjectAnimator.ofFloat(meIcon, "alpha", 1f);
				Animator ex15 = ObjectAnimator.ofFloat(meIcon, "scaleX", 1f);
				Animator ex16 = ObjectAnimator.ofFloat(meIcon, "scaleY", 1f);
				Animator ex17 = ObjectAnimator.ofFloat(meIcon, "y", meIconStartY);
				Animator ex18 = ObjectAnimator.ofFloat(leftIcon, "alpha", 0f, 1f);
				Animator ex19 = ObjectAnimator.ofFloat(leftIcon, "x", centerX - iconWidth * 4f / 5f - iconShift, centerX - iconWidth * 4f / 5f);
				Animator ex20 = ObjectAnimator.ofFloat(rightIcon, "alpha", 0f, 1f);
				Animator ex21 = ObjectAnimator.ofFloat(rightIcon, "x", centerX + rightOffset - iconWidth / 5f + iconShift, centerX + rightOffset - iconWidth / 5f);
				Animator ex22 = ObjectAnimator.ofFloat(crownIcon, "y", crownBaseY - crownShift * 2f, crownBaseY);
				Animator ex23 = ObjectAnimator.ofFloat(crownIcon, "alpha", 0f, 1f);
				// A short 150 ms tilt to -36 degrees with OvershootInterpolator, so the crown
				// swings past the angle and settles back.
				Animator ex24 = ObjectAnimator.ofFloat(crownIcon, "rotation", 0f, -36f).setDuration(150);
				ex1.setInterpolator(interpolator2);
				ex2.setInterpolator(interpolator2);
				ex3.setInterpolator(interpolator2);
				ex4.setInterpolator(interpolator2);
				ex5.setInterpolator(interpolator2);
				ex6.setInterpolator(interpolator2);
				ex7.setInterpolator(interpolator2);
				ex8.setInterpolator(interpolator2);
				ex14.setInterpolator(interpolator);
				ex15.setInterpolator(interpolator);
				ex16.setInterpolator(interpolator);
				ex17.setInterpolator(interpolator);
				ex10.setInterpolator(interpolator);
				ex11.setInterpolator(interpolator);
				ex12.setInterpolator(interpolator);
				ex13.setInterpolator(interpolator);
				ex18.setInterpolator(interpolator);
				ex19.setInterpolator(interpolator);
				ex20.setInterpolator(interpolator);
				ex21.setInterpolator(interpolator);
				ex23.setInterpolator(interpolator);
				ex24.setInterpolator(new OvershootInterpolator());
				// The speedtest item fades out first with no delay, then rate at 161, bind at 323
				// and unlock at 485 ms, which reverses step 1's order.
				ex5.setStartDelay(161);
				ex6.setStartDelay(161);
				ex3.setStartDelay(323);
				ex4.setStartDelay(323);
				ex1.setStartDelay(485);
				ex2.setStartDelay(485);
				// Timeline: the text moves back at 785 ms, the icons grow at 1310, the side icons
				// arrive at 1710, the crown drops at 2310 and tilts at 2560.
				ex9.setStartDelay(785);
				ex10.setStartDelay(1310);
				ex11.setStartDelay(1310);
				ex12.setStartDelay(1310);
				ex13.setStartDelay(1310);
				ex14.setStartDelay(1310);
				ex15.setStartDelay(1310);
				ex16.setStartDelay(1310);
				ex18.setStartDelay(1710);
				ex19.setStartDelay(1710);
				ex20.setStartDelay(1710);
				ex21.setStartDelay(1710);
				ex22.setStartDelay(2310);
				ex23.setStartDelay(2310);
				ex24.setStartDelay(2560);

				// This step also changes the button text, so its label is final before step 3's
				// click closes the dialog.
				ex9.addListener(new AnimatorListenerAdapter() {
					@Override
					public final void onAnimationStart(Animator animation) {
						titleSwitcher.setText(context.getString(R.string.profile_tutorial_dialog_title_3));
						messageSwitcher.setText(context.getString(R.string.profile_tutorial_dialog_content_3));
						buttonSwitcher.setText(context.getString(R.string.profile_tutorial_dialog_button));
					}
				});

				set.playTogether(ex7, ex8, ex5, ex6, ex3, ex4, ex1, ex2, ex9, ex10, ex11, ex12, ex13, ex14, ex15, ex16, ex17, ex18, ex19, ex20, ex21, ex22, ex23, ex24);
				set.start();
				break;
			}
			case 3:
				// Dismisses the dialog that must already be assigned; the button listener stays
				// cleared, so no further steps run.
				AnalyticsTracker2.getInstance(context).sendEvent(null, "profile_tutorial_dialog", "end", null, 0);
				dialog.dismiss();
				break;
		}
	}
}
