/*
 * Shows a one-shot coachmark overlay: a colored backdrop with a circular hole, plus title, message
 * and button text. CoachmarkBuilder collects the hole geometry, color and texts, and launch packs
 * them as extras into a startActivityForResult intent. onCreate reads the extras back, fills the
 * text views and posts CoachmarkLayoutRunnable. onStart fades the overlay in after the start delay
 * and only then sets shown, which gates every input handler. A release inside the hole, a button
 * click or a back press each go through hide, which fades the text out and returns the coach id,
 * with RESULT_OK only for a release inside the hole.
 */
package me.dorrera.androidApp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import logging.Logger;
import me.dorrera.androidApp.view.ScrimInsetsFrameLayout;
import me.dorrera.util.ColorUtils;
import me.dorrera.util.ContextUtils;

public class CoachmarkActivity extends NavigationDrawerActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Intent extra keys that the builder writes and that onCreate and hide read; an extra missing
     * on the reading side comes back as 0 or null rather than failing.
     */
    private static final class Extras {
        private Extras() {
            // Set up a private constructor to prevent Instantiation
        }
        static final String COLOR = "coach_color";
        static final String COACH_ID = "coach_id";
        static final String X = "coach_x";
        static final String Y = "coach_y";
        static final String RADIUS = "coach_r";
        static final String TITLE = "coach_title";
        static final String MESSAGE = "coach_message";
        static final String BUTTON = "coach_button";
        static final String START_DELAY = "coach_start_delay";
        static final String EVENT_LABEL = "coach_event_label";
    }

    private long startDelay;
    private String eventLabel;
    private int coachId;
    /**
     * Set only when the fade-in ends; until then touches, clicks and back presses are ignored, so
     * the overlay cannot be dismissed half drawn.
     */
    private boolean shown;
    /**
     * onStart null-checks this before fading it, so the fade-in still runs if it has not been
     * assigned yet.
     */
    BitmapDrawable background;
    /**
     * Hole centre and radius in pixels, in the coordinates of the view the touch listener sits on;
     * onTouch compares each release against them.
     */
    float holeX;
    float holeY;
    float holeRadius;
    LinearLayout textLayout;

    /**
     * Fluent builder in which every setter returns this; show or launch must come last, because
     * the intent is built from the fields as they are at that moment.
     */
    public static final class CoachmarkBuilder {

        private final Activity activity;
        private int color;
        private boolean colorSet;

        private float holeX;
        private float holeY;
        private float holeRadius;

        private CharSequence title;
        private CharSequence message;
        private CharSequence button;

        /**
         * Alpha for the backdrop color; at 0xFF launch leaves the color's own alpha untouched.
         */
        private int dimAlpha = 0xFF;

        /**
         * When set, show waits for this view's message queue before launching.
         */
        View anchor;

        /**
         * Package-visible fields copied into the intent: the start delay in milliseconds for the
         * fade-in, the analytics label, and the id returned with the result.
         */
        long delay;
        String eventLabel;
        int coachId;

        public CoachmarkBuilder(final Activity activity) {
            this.activity = activity;
        }

        public CoachmarkBuilder dim() {
            // 0xEF is 239 of 255, so the backdrop becomes about 94% opaque.
            dimAlpha = 0xEF;
            return this;
        }

        public CoachmarkBuilder radius(float radius) {
            // The pixel value is truncated to a whole number before it is stored, e.g. 52.7 px
            // becomes 52.0.
            holeRadius = (int) ContextUtils.dpToPx(activity, radius);
            return this;
        }

        /**
         * Takes a theme attribute id, not a color value, and resolves it against the activity's
         * theme right away.
         */
        public CoachmarkBuilder color(int attributeId) {
            color = ContextUtils.getThemeColor(activity, attributeId);
            colorSet = true;
            return this;
        }

        /**
         * Coordinates are stored as given, with no dp conversion, so callers pass pixels.
         */
        public CoachmarkBuilder position(int x, int y) {
            // Unused argument array
            Object[] logArgs = {x, y};
            holeX = x;
            holeY = y;
            return this;
        }

        public CoachmarkBuilder defaultButton() {
            button = activity.getText(R.string.manager_coachmark_button);
            return this;
        }

        public CoachmarkBuilder title(int stringId) {
            title = activity.getText(stringId);
            return this;
        }

        public CoachmarkBuilder message(int stringId) {
            message = activity.getText(stringId);
            return this;
        }

        public void show(final int requestCode) {
            // Posting defers launch until work already queued on the anchor, such as a pending
            // layout pass, has run.
            if (anchor != null) {
                anchor.post(new Runnable() {
                    @Override
                    public void run() {
                        launch(requestCode);
                    }
                });
            }
            else {
                launch(requestCode);
            }
        }

        final void launch(final int requestCode) {
            // With no explicit color the theme's colorPrimary is used; because color() also sets
            // colorSet, a later launch reuses that resolved value.
            if (!colorSet) {
                color(R.attr.colorPrimary);
            }
            // Only a dimmed builder rewrites the alpha, e.g. after dim() the color is sent with
            // alpha 0xEF.
            if (dimAlpha < 0xFF) {
                color = ColorUtils.withAlpha(color, dimAlpha);
            }
            // NO_ANIMATION here and overridePendingTransition in onCreate let the overlay appear
            // without a window transition; the outcome returns to the caller under requestCode.
            activity.startActivityForResult(new Intent(activity, CoachmarkActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Extras.COLOR, color)
                    .putExtra(Extras.X, holeX)
                    .putExtra(Extras.Y, holeY)
                    .putExtra(Extras.RADIUS, holeRadius)
                    .putExtra(Extras.TITLE, title)
                    .putExtra(Extras.MESSAGE, message)
                    .putExtra(Extras.BUTTON, button)
                    .putExtra(Extras.START_DELAY, delay)
                    .putExtra(Extras.COACH_ID, coachId)
                    .putExtra(Extras.EVENT_LABEL, eventLabel), requestCode);
        }
    }

    @Override
    protected final int getCurrentSection() {
        // no navigation drawer
        return -1;
    }

    /**
     * Fades only the text, from 255 to 0 over 300 ms, with factor = value / 255 (e.g. 128 gives
     * about 0.50). The result and finish wait for the end of the fade, so the caller gets the
     * coach id only after the text has faded.
     */
    private void hide(final boolean success) {
        ValueAnimator animator = ValueAnimator.ofInt(0xFF, 0);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (Integer) animation.getAnimatedValue() / 255f;
                textLayout.setAlpha(factor);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                setResult(success ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(Extras.COACH_ID, coachId));
                finish();
            }
        });
        animator.start();
    }

    @Override
    public void onBackPressed() {
        // Before shown is true the press is swallowed without calling super, so back cannot close
        // the overlay while it fades in.
        if (shown) {
            trackEvent("coachmark", "back_pressed", eventLabel);
            hide(false);
        }
    }

    @Override
    public void onClick(final View v) {
        // The button counts as a dismissal, not a hit, so it reports RESULT_CANCELED just like
        // back.
        if (shown) {
            trackEvent("coachmark", "click", eventLabel);
            hide(false);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackScreen("coachmark");

        setContentView(R.layout.activity_coachmark);
        // Zero enter and exit animations, so the overlay appears in place.
        overridePendingTransition(0, 0);

        setInsetsListener((ScrimInsetsFrameLayout.InsetsCallback) null);

        Intent intent = getIntent();
        // Missing extras fall back to 0 or null, so an intent without a position puts the hole at
        // the top-left corner with radius 0, which no release can fall inside.
        startDelay = intent.getLongExtra(Extras.START_DELAY, 0);
        eventLabel = intent.getStringExtra(Extras.EVENT_LABEL);
        holeX = intent.getFloatExtra(Extras.X, 0);
        holeY = intent.getFloatExtra(Extras.Y, 0);
        holeRadius = intent.getFloatExtra(Extras.RADIUS, 0);
        coachId = intent.getIntExtra(Extras.COACH_ID, 0);
        final int color = intent.getIntExtra(Extras.COLOR, 0);
        final CharSequence title = intent.getCharSequenceExtra(Extras.TITLE);
        final CharSequence message = intent.getCharSequenceExtra(Extras.MESSAGE);
        final CharSequence button = intent.getCharSequenceExtra(Extras.BUTTON);

        // Correct the y position of the hole before Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The shift is applied to the field itself, so onTouch tests releases against the
            // shifted value.
            holeY -= ContextUtils.dpToPx(this, 25);
        }

        final View layout = findViewById(R.id.coachmark_layout);
        textLayout = (LinearLayout) findViewById(R.id.coachmark_text_layout);

        final TextView titleText = (TextView) findViewById(R.id.coachmark_title);
        final TextView messageText = (TextView) findViewById(R.id.coachmark_message);
        final TextView buttonText = (TextView) findViewById(R.id.coachmark_button);

        if (title == null) {
            titleText.setVisibility(View.GONE);
            // Without a title the message's top margin is cleared, so the message moves up into
            // the title's place.
            ViewGroup.MarginLayoutParams messageLayoutParams = (ViewGroup.MarginLayoutParams) messageText.getLayoutParams();
            messageLayoutParams.topMargin = 0;
        }
        else {
            titleText.setText(title);
        }

        if (message == null) {
            messageText.setVisibility(View.GONE);
        }
        else {
            messageText.setText(message);
        }

        if (button == null) {
            buttonText.setVisibility(View.GONE);
        }
        else {
            buttonText.setText(button);
            // Only a visible button is wired to onClick.
            buttonText.setOnClickListener(this);
        }

        // Post the layout process: the text beside the hole, then the background with the hole
        layout.post(new CoachmarkLayoutRunnable(this, layout, color));
        // The listener covers the whole layout, so releases anywhere reach onTouch, not only those
        // inside the hole.
        layout.setOnTouchListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With a finishing parent the overlay closes at once, without fading in and without
        // setting a result.
        if (getParent() != null && getParent().isFinishing()) {
            Logger.w("parent is finishing, coachmark not showed");
            finish();
        }
        else if (textLayout.getVisibility() != View.VISIBLE) {
            ValueAnimator animator = ValueAnimator.ofInt(0, 0xFF);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setStartDelay(startDelay);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    // The backdrop and the text follow the same factor; the backdrop gets it back
                    // on the 0..255 scale, e.g. value 51 gives factor 0.2 and alpha 51.
                    float factor = (Integer) animation.getAnimatedValue() / 255f;
                    if (background != null) {
                        background.setAlpha((int) (factor * 255));
                    }
                    textLayout.setAlpha(factor);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    // Alpha is zeroed before the view becomes visible, so the text does not flash
                    // at full opacity before the first update.
                    textLayout.setAlpha(0);
                    textLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    shown = true;
                }
            });
            animator.start();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (shown && event.getAction() == MotionEvent.ACTION_UP) {
            // Euclidean distance from the hole centre. E.g. a hole at (100, 200) with radius 50
            // and a release at (130, 240) gives sqrt(900 + 1600) = 50, which is not below 50, so
            // the release counts as outside.
            double distance = Math.sqrt(Math.pow(event.getX() - holeX, 2) + Math.pow(event.getY() - holeY, 2));
            boolean success = distance < holeRadius;

            trackEvent("coachmark", success ? "hole_click_inside" : "hole_click_outside", eventLabel);

            hide(success);
            return true;
        }
        else {
            // Before shown, and for every action other than a release, the event is left to the
            // view's normal handling.
            return false;
        }
    }
}
