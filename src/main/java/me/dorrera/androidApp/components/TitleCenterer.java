package me.dorrera.androidApp.components;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewGroupKt;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sets the toolbar's title start margin so the title TextView sits in the horizontal middle.
 */
public final class TitleCenterer implements Runnable {
    public final View anchorView;
    public final CenteredToolbar toolbar;
    public final CharSequence title;

    @Override
    public final void run() {
        CenteredToolbar toolbar = this.toolbar;
        Iterator<View> iterator = ViewGroupKt.iterator(toolbar);
        Object next;
        View element;
        // Find the child TextView that shows the title
        do {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }
            next = iterator.next();
            element = (View) next;
        } while ((element instanceof TextView && Intrinsics.areEqual(((TextView) element).getText(), title) ? 1 : 0) == 0);
        View match = (View) next;
        if (match != null) {
            CenteredToolbar t = this.toolbar;
            // Example: a 360px toolbar with a 120px title gives a start margin of 120px. With no
            // match, the margin is left as it was.
            t.setTitleMarginStart((t.getWidth() - match.getWidth()) / 2);
        }
    }

    public TitleCenterer(View anchorView, CenteredToolbar toolbar, CharSequence title) {
        this.anchorView = anchorView;
        this.toolbar = toolbar;
        this.title = title;
    }
}
