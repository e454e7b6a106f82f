/*
 * Extends FrameLayout to record touch state before children see each event: ACTION_DOWN sets both
 * the public touched flag and pressed, and ACTION_UP clears only pressed. touched therefore stays
 * true after the first touch until outside code resets it.
 */
package me.dorrera.androidApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FrameLayoutTouch extends FrameLayout {
  public boolean touched;
  private boolean pressed;

  public FrameLayoutTouch(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  public FrameLayoutTouch(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public FrameLayoutTouch(final Context context) {
    super(context);
  }

  @Override
  public boolean dispatchTouchEvent(final MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        pressed = true;
        touched = true;
        break;
      }
      case MotionEvent.ACTION_UP: {
        pressed = false;
        break;
      }
    }
    // The flags only observe; dispatch goes on unchanged.
    return super.dispatchTouchEvent(event);
  }

}
