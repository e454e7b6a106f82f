/*
 * Extends EditText with a slot for one KeyboardDismissListener and an onKeyPreIme override that
 * reads the key code and then defers to the default handling, so key events that reach the view
 * before the input method act as in a plain EditText.
 */
package me.dorrera.androidApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextKeyboardDetection extends EditText {

  private KeyboardDismissListener keyboardDismissListener;

  public EditTextKeyboardDetection(Context context) {
    super(context);
  }

  public EditTextKeyboardDetection(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EditTextKeyboardDetection(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    event.getKeyCode();
    return super.onKeyPreIme(keyCode, event);
  }

  /** Set the keyboard dismiss listener. Only one listener is supported. */
  public void setOnKeyboardDismissListener(KeyboardDismissListener listener) {
    // Null is rejected, so a set listener cannot be cleared this way.
    if (listener == null)
      throw new NullPointerException();

    keyboardDismissListener = listener;
  }

  public interface KeyboardDismissListener {

  }
}
