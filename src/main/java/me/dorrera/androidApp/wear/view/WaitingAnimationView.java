/*
 * Draws a row of five filled circles centered in the padded area, animated by two ValueAnimators
 * that share one update callback. The loop animator repeats forever, reversing each 600 ms pass,
 * and moves a color wave across the circles. The state animator is rebuilt for each transition
 * and, by the current AnimationState, grows the middle circle (START), spreads the circles apart
 * (EXPAND) or draws them back (COLLAPSE). onDraw reads only the fields these updates set, using
 * offsets computed in onSizeChanged, and blends the circles toward an active color once one is
 * set.
 */
package me.dorrera.androidApp.wear.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import me.dorrera.androidApp.R;

import wa.LoopAnimatorListener;
import wa.NextStateRunnable;
import wa.StateAnimatorListener;
import wa.WaitingAnimationListener;
import wa.AnimationState;

public class WaitingAnimationView extends View implements ValueAnimator.AnimatorUpdateListener {
  /**
   * One pass of the loop animator; with REVERSE mode the fraction runs 0 to 1 and then 1 back to
   * 0, so a full cycle takes 1200 ms.
   */
  private static final long PERIOD_MS = 600L;
  private static final long TRANSITION_MS = 300L;
  private static final long INTRO_MS = 450L;

  private Paint paint;
  private float centerX, centerY;
  private float circleRadius;
  private float circleSpacing;
  private int initialColor, activeColor;
  private int dimColor;
  private Interpolator interpolator;
  private ArgbEvaluator argbEvaluator;
  private ValueAnimator loopAnimator;
  private ValueAnimator stateAnimator;
  private float[] offsets;
  private int[] colors;

  /**
   * Multiplies the middle circle's radius; 0 hides it.
   */
  private float startScale;
  private boolean tintEnabled;
  /**
   * 0 puts every circle at centerX, 1 puts each at its full offset; it also weights the tint
   * blend.
   */
  private float expandFraction;

  private AnimationState state;
  private WaitingAnimationListener listener;


  public WaitingAnimationView(Context context) {
    super(context);
    readAttributes(null, 0);
  }

  public WaitingAnimationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(attrs, 0);
  }

  public WaitingAnimationView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(attrs, defStyle);
  }

  /**
   * Static accessors expose private fields to code outside the instance; setState returns the
   * state it stored.
   */
  public static ValueAnimator getLoopAnimator(WaitingAnimationView self) {
    return self.loopAnimator;
  }

  public static AnimationState setState(WaitingAnimationView self, AnimationState state) {
    self.state = state;
    return state;
  }

  public static AnimationState getState(WaitingAnimationView self) {
    return self.state;
  }

  public static ValueAnimator getStateAnimator(WaitingAnimationView self) {
    return self.stateAnimator;
  }

  public static WaitingAnimationListener getListener(WaitingAnimationView self) {
    return self.listener;
  }

  /**
   * Reads the circle radius, initial color, dim color and spacing; radius and spacing default
   * to 5 px.
   */
  private void readAttributes(AttributeSet attrs, int defStyle) {
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WaitingAnimationView, defStyle, 0);

    activeColor = initialColor = a.getColor(R.styleable.WaitingAnimationView_initialColor, Color.WHITE);
    dimColor = a.getColor(R.styleable.WaitingAnimationView_dimColor, 0xFF000000);
    circleRadius = a.getDimension(R.styleable.WaitingAnimationView_circleRadius, 5.0f);
    circleSpacing = a.getDimension(R.styleable.WaitingAnimationView_circleSpacing, 5.0f);

    a.recycle();

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);

    argbEvaluator = new ArgbEvaluator();
    interpolator = new AccelerateDecelerateInterpolator();

    loopAnimator = ValueAnimator.ofFloat(0f, 1f);
    loopAnimator.setDuration(PERIOD_MS);
    loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
    loopAnimator.setRepeatMode(ValueAnimator.REVERSE);
    loopAnimator.addUpdateListener(this);
    // The loop animator is only configured here, not started.
    loopAnimator.addListener(new LoopAnimatorListener(this));

    // One slot per circle, left to right, with index 2 the middle.
    offsets = new float[5];
    colors = new int[5];
  }

  public static void animateStateWith(WaitingAnimationView self, Interpolator function) {
    self.startStateAnimation(TRANSITION_MS, function);
  }

  public final void startAnimation() {
    // Resets size and spread so that only the middle circle shows, at zero radius; the START
    // animator then overshoots it to full size over 450 ms.
    startScale = 0.0f;
    expandFraction = 0f;
    state = AnimationState.START;
    // At progress 0 the middle circle gets initialColor and the other four get dimColor, so the
    // first frame has colors before the loop runs.
    updateColors(0f);
    startStateAnimation(INTRO_MS, new OvershootInterpolator(5));
    stateAnimator.start();
  }

  public final void setActiveColor(int color) {
    activeColor = color;
    tintEnabled = true;
  }

  public final void activate() {
    setActiveColor(dimColor);
  }

  public static boolean isRunning(WaitingAnimationView self) {
    return self.tintEnabled;
  }

  public static void postNextState(final WaitingAnimationView self) {
    new StringBuilder("nextState from ").append(self.state);
    // post queues NextStateRunnable on the view's message queue instead of running it inline.
    self.post(new NextStateRunnable(self));
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // stateAnimator stays null until startAnimation or animateStateWith has created it.
    if (stateAnimator != null) {
      stateAnimator.cancel();
    }
    loopAnimator.cancel();
  }

  // Blends the five circle colors between the dim and the initial color
  private void updateColors(float progress) {
    final float f = 0.5f;
    // The interpolator input falls from 1 to -1 as progress goes from 0 to 1. At 0 the middle
    // circle is initialColor; at 0.5 t is 0, so only the inner pair is initialColor; at 1 t is 1,
    // so only the outer pair is. At 0.25, t is 0.5 and the middle and inner pair are half blended.
    final float t = interpolator.getInterpolation(1f - 2f * progress);
    final float t2 = 1f - t;

    float a = progress < f ? t : 0f;
    float b = progress > f ? t : 0f;

    colors[0] = colors[4] = (Integer) argbEvaluator.evaluate(b, dimColor, initialColor);
    colors[3] = colors[1] = (Integer) argbEvaluator.evaluate(t2, dimColor, initialColor);
    colors[2] = (Integer) argbEvaluator.evaluate(a, dimColor, initialColor);
  }

  private void startStateAnimation(long durationMs, Interpolator function) {
    // cancel comes before the listeners are removed, so a running animator still reports the
    // cancel to its old listener before being detached.
    if (stateAnimator != null) {
      stateAnimator.cancel();
      stateAnimator.removeAllListeners();
      stateAnimator.removeAllUpdateListeners();
    }
    // The new animator is only configured; startAnimation starts it itself.
    stateAnimator = ValueAnimator.ofFloat(0, 1f);
    stateAnimator.setDuration(durationMs);
    stateAnimator.setInterpolator(function);
    stateAnimator.addUpdateListener(this);
    stateAnimator.addListener(new StateAnimatorListener(this));
  }

  public float getCircleRadius() {
    return circleRadius;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // Both animators call back here, and an identity check picks which fields change.
    if (animation == loopAnimator) {
      updateColors(animation.getAnimatedFraction());

    } else if (animation == stateAnimator) {
      // The range is 0 to 1, so this is the interpolated fraction; an OvershootInterpolator
      // briefly takes it above 1, making the middle circle grow past circleRadius before settling.
      float fraction = (Float) animation.getAnimatedValue();

      switch (state) {
        case START:
          startScale = fraction;
          break;
        case EXPAND:
          expandFraction = fraction;
          break;
        case COLLAPSE:
          expandFraction = 1 - fraction;
          break;
        default:
          break;
      }
    }

    // Redraw after every update from either animator.
    postInvalidateOnAnimation();
  }

  private int tintForState(int color) {
    // Blends only after setActiveColor, while collapsing or ended, and while not fully spread. At
    // expandFraction 0 the result is activeColor, and at 1 it is the circle's own color.
    if (tintEnabled && (state == AnimationState.COLLAPSE || state == AnimationState.END) && expandFraction < 1) {
      return (Integer) argbEvaluator.evaluate(expandFraction, activeColor, color);
    } else {
      return color;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // START and END draw only the middle circle; it is drawn last so it stays on top.
    if ((state != AnimationState.START && state != AnimationState.END)) {
      paint.setColor(tintForState(colors[0]));
      canvas.drawCircle(centerX + expandFraction * offsets[0], centerY, circleRadius, paint);

      paint.setColor(tintForState(colors[4]));
      canvas.drawCircle(centerX + expandFraction * offsets[4], centerY, circleRadius, paint);

      paint.setColor(tintForState(colors[1]));
      canvas.drawCircle(centerX + expandFraction * offsets[1], centerY, circleRadius, paint);

      paint.setColor(tintForState(colors[3]));
      canvas.drawCircle(centerX + expandFraction * offsets[3], centerY, circleRadius, paint);
    }

    paint.setColor(tintForState(colors[2]));
    canvas.drawCircle(centerX + expandFraction * offsets[2], centerY, startScale * circleRadius, paint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    int paddingW = (w - getPaddingLeft() - getPaddingRight());
    int paddingH = (h - getPaddingTop() - getPaddingBottom());

    // For example, w = 100 with left padding 10 and right padding 0 gives 90 / 2 + 10 = 55.
    centerX = (paddingW / 2f) + getPaddingLeft();
    centerY = (paddingH / 2f) + getPaddingTop();

    // Neighbors sit one diameter plus one spacing apart; with the 5 px defaults the step is 15,
    // giving -30, -15, 0, 15, 30.
    offsets[0] = -2 * (2 * circleRadius + circleSpacing);
    offsets[1] = -1 * (2 * circleRadius + circleSpacing);
    offsets[2] = 0;
    offsets[3] = 1 * (2 * circleRadius + circleSpacing);
    offsets[4] = 2 * (2 * circleRadius + circleSpacing);
  }

  public synchronized void setListener(WaitingAnimationListener listener) {
    this.listener = listener;
  }
}
