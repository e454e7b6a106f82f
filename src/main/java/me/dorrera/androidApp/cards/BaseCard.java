/*
 * Base for dashboard cards that keeps the adapter, venue and loading listener from bind and
 * cross-fades a card between its panels. A double tap sets needsRefresh and notifies the adapter,
 * and subclasses read and clear that flag in their next render.
 */
package me.dorrera.androidApp.cards;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

import logging.Logger;

import me.dorrera.androidApp.requests.data.MyVenue;

public abstract class BaseCard implements DashboardCard {
    /**
     * The panel that switchView currently shows, or null; the touch listeners compare it with the
     * loading panel.
     */
    View view;

    protected BaseAdapter adapter;
    protected MyVenue venue;
    protected LoadingListener listener;
    protected boolean needsRefresh;

    public final void requestRefresh() {
        needsRefresh = true;
        adapter.notifyDataSetChanged();
    }

    protected final void switchView(View view) {
        if (this.view != view) {
            // The old panel is only faded to zero alpha and stays VISIBLE, so switching back to it
            // later fades it in from its current alpha without the reset below.
            if (this.view != null && this.view.getVisibility() == View.VISIBLE) {
                this.view.animate().alpha(0f);
            }

            this.view = view;

            if (view != null) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setAlpha(0f);
                    view.setVisibility(View.VISIBLE);
                }

                view.animate().alpha(1f);
            }
        }
    }

    public void bind(BaseAdapter adapter, MyVenue venue, LoadingListener listener) {
        this.adapter = adapter;
        this.venue = venue;
        this.listener = listener;
    }

    public static class RefreshGestureListener extends GestureDetector.SimpleOnGestureListener {
        private BaseCard card;

        public RefreshGestureListener(BaseCard card) {
            this.card = card;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Logger.tag(RefreshGestureListener.class.getSimpleName()).e("asked refresh on %s", this.card.getClass());
            this.card.requestRefresh();
            return true;
        }
    }

    public interface LoadingListener {
        void setLoading(boolean loading);
    }
}
