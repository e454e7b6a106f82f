/*
 * RecyclerView adapter over a fixed, ordered array of sections, each of which shows at most one
 * row. Only sections marked visible count toward itemCount and positions. A section's viewType
 * doubles as its lookup key: onCreateViewHolder indexes the array by view type, and positionOf
 * turns a view type into a row position by counting the visible sections before it. Sections show
 * and hide themselves through markVisible and markHidden, which keep itemCount in step and send
 * matching insert or remove notifications. Network lists, status refreshes and connection-progress
 * events go out to the WifiSectionCard sections.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.connect.CaptivePortalCheck;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.dorrera.androidApp.data.NetworkStatus;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.connect.CaptivePortalCheck.ProgressState;
import me.dorrera.androidApp.util.NetworkStatusCache;
import me.dorrera.connection.util.SecurityType;

public final class NetworkListAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Array order is display order. Each section's viewType must equal its index here, because
     * onCreateViewHolder looks sections up by view type.
     */
    public final Section[] sections;
    /**
     * Number of visible sections, changed here by markVisible and markHidden. It starts at 0, so
     * no row shows until a section marks itself visible.
     */
    int itemCount;
    public final Listener listener;
    public final LayoutInflater inflater;
    /**
     * Bound to the main looper, so dispatchEvent can be called from any thread and still update
     * sections on the UI thread.
     */
    public final Handler handler;
    /**
     * One shared instance, set on each row while it is attached, that forwards gestures to the
     * swipe listener.
     */
    public final View.OnTouchListener touchListener;

    public NetworkListAdapter(Context context, FirebaseRemoteConfig firebaseRemoteConfig, Listener listener, SwipeTouchListener swipeTouchListener) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.touchListener = new TouchForwarder(swipeTouchListener);
        // The two ad sections' explicit view types, 4 and 7, equal their indices in this array, as
        // onCreateViewHolder requires; moving an entry breaks that match.
        this.sections = new Section[]{
                new WifiCityImageHolder(this, firebaseRemoteConfig),
                new ToggleCard.LocationToggleCard(this),
                new RatingCard(this),
                new SuggestedNetworksSection2(this, firebaseRemoteConfig),
                new FacebookAdSection(this, 4, firebaseRemoteConfig, "YOUR_FB_PLACEMENT_ID_1"),
                new CaptiveCard(this),
                new UneligibleNetworksSection(this),
                new FacebookAdSection(this, 7, firebaseRemoteConfig, "YOUR_FB_PLACEMENT_ID_2")
        };
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the view type from getItemViewType, used directly as an array index.
        return this.sections[i].createViewHolder(viewGroup);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SectionHolder sectionHolder = (SectionHolder) viewHolder;
        // Binding goes to the section stored in the holder rather than one found by position, so
        // the holder binds for the section it was built with.
        sectionHolder.section.bindViewHolder(sectionHolder);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        SectionHolder sectionHolder = (SectionHolder) viewHolder;
        // Attach and detach go through the section, so the default Section hooks can set and clear
        // the shared touch listener.
        sectionHolder.section.onViewAttached(sectionHolder);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        SectionHolder sectionHolder = (SectionHolder) viewHolder;
        sectionHolder.section.onViewDetached(sectionHolder);
    }

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        // Walks the sections in order, counting only visible ones, until the count reaches
        // position. Example: sections 0 and 2 visible, 1 hidden; position 1 skips section 1 and
        // returns viewType 2.
        int visibleIndex = 0;
        for (Section section : this.sections) {
            if (section.visible) {
                if (visibleIndex == position) {
                    return section.viewType;
                }
                visibleIndex++;
            }
        }
        return visibleIndex;
    }

    /**
     * Counts the visible sections before the one with this viewType; the loop stops at that
     * section, so its own visibility is never counted. Example: sections 0 and 2 visible, 1
     * hidden, asking for type 3 gives 2. If no section has the type, the result is the total
     * visible count.
     */
    public final int positionOf(int viewType) {
        int i = 0;
        for (Section section : this.sections) {
            if (section.viewType == viewType) {
                break;
            }
            if (section.visible) {
                i++;
            }
        }
        return i;
    }

    /**
     * Passes the index to each WifiSectionCard's refreshItem; other section kinds are not called.
     */
    final void notifyStatus(int i) {
        for (Section section : this.sections) {
            if (section instanceof WifiSectionCard) {
                ((WifiSectionCard) section).refreshItem(i);
            }
        }
    }

    final void updateNetworks(List list) {
        // A null list empties every WifiSectionCard rather than leaving stale items in place.
        if (list == null) {
            for (Section section : this.sections) {
                if (section instanceof WifiSectionCard) {
                    ((WifiSectionCard) section).setItems(Collections.emptyList());
                }
            }
            return;
        }
        // Fills gaps from the status cache, changing the items in place. The cached redirect
        // replaces only a null hash, and the cached state replaces only NOT_TESTED, so values
        // already set on an item are kept.
        for (NetworkItem networkItem : (List<NetworkItem>) list) {
            NetworkStatus lookupStatus = NetworkStatusCache.lookupStatus(this.context, networkItem);
            if (lookupStatus != null) {
                if (networkItem.hash == null) {
                    networkItem.hash = lookupStatus.redirect;
                }
                if (networkItem.status == NetworkStatus2.NOT_TESTED) {
                    networkItem.status = lookupStatus.state;
                }
            }
        }
        // Each section takes the networks it accepts from what is left over
        List remaining = new ArrayList<>(list);
        // Accepted items are removed from remaining, so array order sets priority. Example: if
        // cards A and then B both accept network N, only A lists it, and B never sees it.
        for (Section section : this.sections) {
            if (section instanceof WifiSectionCard) {
                WifiSectionCard wifiSectionCard = (WifiSectionCard) section;
                List<NetworkItem> accepted = new ArrayList<>(remaining.size());
                Iterator it = remaining.iterator();
                while (it.hasNext()) {
                    NetworkItem networkItem = (NetworkItem) it.next();
                    if (wifiSectionCard.accepts(networkItem)) {
                        accepted.add(networkItem);
                        // Iterator.remove lets the list shrink while it is being walked without a
                        // ConcurrentModificationException.
                        it.remove();
                    }
                }
                Object[] logArgs = {wifiSectionCard.titleRes, wifiSectionCard.sectionName, accepted.size(), accepted};
                wifiSectionCard.setItems(accepted);
            }
        }
    }

    /**
     * Calls onAttached on every section, hidden ones included, so a hidden section can bring
     * itself back.
     */
    public final void refreshSections() {
        for (Section section : this.sections) {
            section.onAttached();
        }
    }

    /**
     * The loop is posted to the main-thread handler, so setQuery runs later on the UI thread, in
     * posting order, even when this is called from a worker thread.
     */
    public final void dispatchEvent(String networkKey, SecurityType securityType, ProgressState progressState) {
        this.handler.post(() -> {
            for (Section section : this.sections) {
                if (section instanceof WifiSectionCard) {
                    ((WifiSectionCard) section).setQuery(networkKey, securityType, progressState);
                }
            }
        });
    }

    /**
     * Receives events that sections raise through notifyOwner; viewType tells which section sent
     * the event.
     */
    public interface Listener {
        void onItemEvent(int viewType, int event, Object... extra);
    }

    /**
     * Base for one row of the list. visible records whether the row is counted in the adapter.
     * Change it only through markVisible and markHidden, so itemCount and the RecyclerView
     * notifications stay consistent.
     */
    public abstract static class Section {
        protected final NetworkListAdapter owner;
        boolean visible;
        /**
         * One zero rect shared by every section's default getMargin and getOffsets, so callers
         * must not modify it.
         */
        private static final Rect EMPTY_RECT = new Rect();
        public final int viewType;

        public Section(NetworkListAdapter adapter, int type) {
            owner = adapter;
            viewType = type;
        }

        /**
         * Does nothing if the section is already visible, so repeated calls cannot count it twice.
         * Setting visible before positionOf does no harm, because positionOf stops at this section
         * without counting it.
         */
        protected final void markVisible() {
            if (!visible) {
                visible = true;
                int index = owner.positionOf(viewType);
                Object[] logArgs = {getClass().getSimpleName(), index};
                // itemCount rises before the insert notification, so the adapter's count already
                // includes the new row when RecyclerView asks for it.
                owner.itemCount++;
                owner.notifyItemRangeInserted(index, 1);
            }
        }

        /**
         * Mirrors markVisible. The index is the number of visible sections before this one, which
         * is the row being removed.
         */
        protected final void markHidden() {
            if (visible) {
                visible = false;
                int index = owner.positionOf(this.viewType);
                Object[] logArgs = {getClass().getSimpleName(), index};
                owner.itemCount--;
                owner.notifyItemRemoved(index);
            }
        }

        /**
         * A hidden section has no row, so there is nothing to rebind.
         */
        protected final void refresh() {
            if (!visible) {
                return;
            }
            int pos = owner.positionOf(viewType);
            Object[] logArgs = {getClass().getSimpleName(), pos};
            owner.notifyItemChanged(pos);
        }

        public void onAttached() {
        }

        /**
         * Forwards to the adapter's listener, tagged with this section's viewType; with no
         * listener set, the event is dropped.
         */
        protected final void notifyOwner(int event, Object... args) {
            NetworkListAdapter adapter = owner;
            int i = viewType;
            if (adapter.listener != null) {
                adapter.listener.onItemEvent(i, event, args);
            }
        }

        public View createHeaderView() {
            return null;
        }

        public abstract void bindViewHolder(SectionHolder sectionHolder);

        public abstract SectionHolder createViewHolder(ViewGroup viewGroup);

        public boolean isInteractive() {
            return false;
        }

        /**
         * The default hooks attach the shared touch forwarder while the row is on screen and clear
         * it on detach. An override that skips super loses swipe forwarding for that row.
         */
        public void onViewAttached(SectionHolder holder) {
            holder.itemView.setOnTouchListener(owner.touchListener);
        }

        public void onViewDetached(SectionHolder holder) {
            holder.itemView.setOnTouchListener(null);
        }

        public Rect getMargin() {
            return EMPTY_RECT;
        }

        public Rect getOffsets() {
            return EMPTY_RECT;
        }

        public float getWidthRatio() {
            return 1.0f;
        }
    }

    /**
     * Holder that keeps its section, so the adapter's bind and attach callbacks can dispatch
     * without a position lookup.
     */
    public abstract static class SectionHolder extends RecyclerView.ViewHolder {
        public final Section section;

        public SectionHolder(View view, Section section) {
            super(view);
            this.section = section;
        }
    }
}
