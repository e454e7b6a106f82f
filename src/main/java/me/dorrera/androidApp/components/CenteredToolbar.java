package me.dorrera.androidApp.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.OneShotPreDrawListener;

import me.dorrera.androidApp.R;

/**
 * Toolbar that horizontally centers its title text.
 */
public final class CenteredToolbar extends Toolbar {

    public CenteredToolbar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.toolbarStyle);
    }

    @Override
    public void setTitle(CharSequence sequence) {
        super.setTitle(sequence);

        // Center the title once the toolbar is about to be drawn
        if ((sequence != null && sequence.length() != 0 ? 0 : 1) == 0) {
            // Child widths are known only after layout. The listener fires once, so each setTitle
            // schedules its own pass. A null or empty title keeps the previous margin.
            OneShotPreDrawListener.add(this, new TitleCenterer(this, this, sequence));
        }

    }
}
