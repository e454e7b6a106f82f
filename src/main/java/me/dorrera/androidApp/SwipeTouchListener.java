/*
 * Turns horizontal drags on a RecyclerView's interactive sections into swipes. No swipe can start
 * while the list is scrolling. A drag begins once the finger moves past the touch slop over an
 * interactive section. Each later event sets translationX and alpha and invalidates the list's
 * item decorations. On ACTION_UP, a drag longer than half the screen or a fast enough release
 * flings the row off screen, then reports it to SwipeCallback and hides it. Otherwise the row
 * animates back to zero. Starting any new animation cancels the running one.
 */
package me.dorrera.androidApp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import me.dorrera.util.ContextUtils;

/**
 * Lets the user swipe sections of the list away horizontally.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
	public interface SwipeCallback {
		/**
		 * Callback for when the user starts dragging an item.
		 */
		public void onDragStart();

		/**
		 * Callback for when the user releases a dragged item without swiping it away.
		 */
		public void onDragEnd();

		/**
		 * Callback for when the user swipes away a section.
		 */
		public boolean onSwiped(NetworkListAdapter.Section section);
	}

	/**
	 * The display width in pixels, used both as the fling target and as the base of the alpha
	 * fade.
	 */
	private final float screenWidth;
	/**
	 * The velocity in pixels per second above which a release counts as a fling: ten times the
	 * system minimum fling velocity.
	 */
	private final float flingThreshold;
	/**
	 * The horizontal distance, 10 dp converted to pixels, that a finger must move before a drag
	 * begins.
	 */
	private final float touchSlop;
	/**
	 * A release farther than this distance swipes the row away.
	 */
	private final float halfWidth;
	private final float maxFlingVelocity;
	private ValueAnimator flingAnimator;
	private ValueAnimator resetAnimator;
	/**
	 * The current offset and opacity of the dragged row, both written only through
	 * setTranslationX.
	 */
	float translationX;
	float alpha;
	/**
	 * Created on the first event of a gesture and recycled when a drag ends or scrolling
	 * interrupts it.
	 */
	VelocityTracker velocityTracker;

	SwipeCallback listener;
	final RecyclerView recyclerView;

	/**
	 * The finger x at the last ACTION_DOWN, in list coordinates, used as the origin of dX.
	 */
	private float downX;
	boolean dragging;
	/**
	 * The section being dragged; it is cleared when the fling animation ends.
	 */
	NetworkListAdapter.Section swipedItem;
	/**
	 * Limits the reset done during scrolling to the first touch event after a non-scrolling one.
	 */
	private boolean needsReset;

	public SwipeTouchListener(final RecyclerView recyclerView) {
		this.recyclerView = recyclerView;

		final Context context = this.recyclerView.getContext();
		final ViewConfiguration vc = ViewConfiguration.get(context);

		this.screenWidth = ContextUtils.getDisplayMetrics(context).widthPixels;
		this.touchSlop = ContextUtils.dpToPx(context, 10.0F);
		this.halfWidth = this.screenWidth / 2;
		this.flingThreshold = 10.0F * vc.getScaledMinimumFlingVelocity();
		this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

		this.needsReset = true;
	}

	/**
	 * Converts an x local to a view into list coordinates by adding the left of each ancestor
	 * below the list. Example: x 15 in a child at left 40, inside an item at left 0, gives 55.
	 */
	private float accumulateLeft(final View view, final float offset) {
		if (view == this.recyclerView || view == null) {
			return offset;
		}

		return view.getLeft() + this.accumulateLeft((ViewGroup) view.getParent(), offset);
	}

	/**
	 * Walks the same ancestor chain as accumulateLeft, summing tops for y.
	 */
	private float accumulateTop(final View view, final float offset) {
		if (view == this.recyclerView || view == null) {
			return offset;
		}

		return view.getTop() + this.accumulateTop((ViewGroup) view.getParent(), offset);
	}

	/**
	 * Cancelling before a new animation starts keeps two animators from writing the translation at
	 * the same time.
	 */
	private void cancelAnimations() {
		if (this.resetAnimator != null) {
			this.resetAnimator.cancel();
			this.resetAnimator = null;
		}

		if (this.flingAnimator != null) {
			this.flingAnimator.cancel();
			this.flingAnimator = null;
		}
	}

	/**
	 * Alpha stays at 1 up to a quarter of the screen, falls linearly to 0 at three quarters, and
	 * stays 0 beyond that. Example on a 1000 px screen: a translation of 500 gives 1 - (500 - 250)
	 * / 500 = 0.5.
	 */
	void setTranslationX(final float translation) {
		this.translationX = translation;
		float absTranslation = Math.abs(translation);
		float alpha = 1.0F;

		if (absTranslation > this.halfWidth * 3 / 2) {
			alpha = 0;
		} else if (absTranslation > this.halfWidth / 2) {
			alpha = 1 - ((absTranslation - (this.halfWidth / 2)) / (this.screenWidth - this.halfWidth));
		}

		this.alpha = alpha;

		// Invalidate the item decorations so they are redrawn with the new offset
		this.recyclerView.invalidateItemDecorations();
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motion) {
		// The first event during a scroll drops any drag and frees the tracker. Later events
		// during the scroll just pass through.
		if (this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
			if (this.needsReset) {
				this.needsReset = false;
				this.dragging = false;

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}

			return false;
		}

		this.needsReset = true;
		// x is in list coordinates so it matches downX and findChildViewUnder.
		final float x = this.accumulateLeft(view, motion.getX());
		final int action = motion.getActionMasked();

		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}

		this.velocityTracker.addMovement(motion);

		if (action == MotionEvent.ACTION_DOWN) {
			this.downX = x;
		}

		// Example: down at 100 and now at 160 give a dX of 60.
		final float dX = x - this.downX;
		final float absDX = Math.abs(dX);

		// Once dragging, every event of the gesture is consumed until ACTION_UP or ACTION_CANCEL.
		if (this.dragging) {
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
				this.setTranslationX(dX);
			} else {
				this.dragging = false;
				final int pointer = motion.getPointerId(0);
				// Units of 1000 give velocity in pixels per second, capped at the system maximum,
				// read for the first pointer.
				this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
				final float velocity = this.velocityTracker.getXVelocity(pointer);

				// Only ACTION_UP can swipe a row away, and ACTION_CANCEL always resets. Example on
				// a 1080 px screen: a 600 px drag is past 540, so it flings even if slow.
				if (action == MotionEvent.ACTION_UP && (absDX > this.halfWidth || Math.abs(velocity) > this.flingThreshold)) {
					this.cancelAnimations();
					// The fling continues in the drag's direction to a full screen width away.
					this.flingAnimator = ValueAnimator.ofFloat(dX, dX > 0 ? this.screenWidth : -this.screenWidth);
					this.flingAnimator.setDuration(200);
					this.flingAnimator.setInterpolator(new DecelerateInterpolator(0.8F));
					this.flingAnimator.addUpdateListener(new SwipeFlingUpdateListener(this));
					this.flingAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(final Animator animation) {
							// onSwiped, markHidden and the reset to zero run only when a listener
							// is set, but swipedItem is cleared either way.
							if (SwipeTouchListener.this.listener != null) {
								SwipeTouchListener.this.listener.onSwiped(SwipeTouchListener.this.swipedItem);
								SwipeTouchListener.this.swipedItem.markHidden();
								SwipeTouchListener.this.setTranslationX(0F);
							}

							SwipeTouchListener.this.swipedItem = null;
						}
					});
					this.flingAnimator.start();
					this.recyclerView.requestDisallowInterceptTouchEvent(false);
				}
				else {
					this.cancelAnimations();
					this.resetAnimator = ValueAnimator.ofFloat(dX, 0F);
					this.resetAnimator.setDuration(200);
					this.resetAnimator.addUpdateListener(new SwipeResetUpdateListener(this));
					// A reset cancelled by a new drag or fling snaps the row straight to zero.
					this.resetAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationCancel(final Animator animation) {
							SwipeTouchListener.this.setTranslationX(0F);
						}
					});
					this.resetAnimator.start();
					this.recyclerView.requestDisallowInterceptTouchEvent(false);

					if (this.listener != null) {
						this.listener.onDragEnd();
					}
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}

			this.recyclerView.requestDisallowInterceptTouchEvent(true);
			return true;
		}

		// Before a drag, a move past the slop checks the row under the finger, and only an
		// interactive section can start a drag.
		if (absDX > this.touchSlop) {
			final float y = this.accumulateTop(view, motion.getY());
			final View child = this.recyclerView.findChildViewUnder(x, y);
			boolean swipeable = false;

			if (child != null) {
				// The cast requires every child to use a SectionHolder.
				final NetworkListAdapter.SectionHolder holder =
						(NetworkListAdapter.SectionHolder) this.recyclerView.getChildViewHolder(child);

				if (holder.section.isInteractive()) {
					this.cancelAnimations();
					this.setTranslationX(0);
					this.swipedItem = holder.section;
					swipeable = true;
				}
			}

			if (swipeable) {
				this.dragging = true;
				// Sending a copy of the event as ACTION_CANCEL ends the touched view's own
				// handling of the gesture, which this listener now takes over.
				final MotionEvent cancelMotion = MotionEvent.obtain(motion);
				cancelMotion.setAction(MotionEvent.ACTION_CANCEL);
				view.dispatchTouchEvent(cancelMotion);

				if (this.listener != null) {
					this.listener.onDragStart();
				}

				this.recyclerView.requestDisallowInterceptTouchEvent(true);
				return true;
			}
		}

		// Returning false leaves taps and small moves to the view's normal handling.
		return false;
	}
}
