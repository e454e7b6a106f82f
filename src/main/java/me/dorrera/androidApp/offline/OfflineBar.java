/*
 * Shows an offline-map state as a tinted progress strip with one label. The constructor inflates
 * the layout, and onFinishInflate then resolves the label and the bar through the view cache.
 * setState writes to both fields, so it can only run after that. Each setState first moves the bar
 * to the state's progress, then picks a colour and a text for the state and applies them.
 */
package me.dorrera.androidApp.offline;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import me.dorrera.androidApp.R;

import app.main.core.Flavor;
import app.main.core.offline.OfflineCardView;
import app.main.core.offline.OfflineCardView.OfflineCardState;
import app.main.core.offline.OfflineCardView.OfflineCardState.DownloadState;
import app.main.core.offline.OfflineCardView.OfflineCardState.DownloadingState;
import app.main.core.offline.OfflineCardView.OfflineCardState.ManageMapsState;
import app.main.core.offline.OfflineCardView.OfflineCardState.OfflineState;
import app.main.core.offline.OfflineCardView.OfflineCardState.SearchState;
import app.shared.core.extensions.ResourceUtils;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class OfflineBar extends OfflineCardView {
    /**
     * The label is the only view this bar reports through getActionViewsIds.
     */
    public final List<Integer> actionViewIds = CollectionsKt.listOf(R.id.offline_bar_text);
    /**
     * Maps a view id to its view. It is created on the first lookup, so a bar that never looks
     * anything up allocates no map.
     */
    public HashMap viewCache;
    public TextView progressText;
    public ProgressBar progressBar;

    public OfflineBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Inflating into this makes the layout's views children of the bar. They can only be found
        // once inflation finishes, which is why the fields are set in onFinishInflate and not
        // here.
        View.inflate(context, R.layout.offline_bar, this);
    }

    @Override
    public void setState(OfflineCardState state) {
        int color;
        String text;
        ProgressBar animatedBar = this.progressBar;
        int i = state.progress;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setProgress with an animate flag exists only from API 24 (N). Older devices jump
            // straight to the new value.
            animatedBar.setProgress(i, true);
        } else {
            animatedBar.setProgress(i);
        }
        if (Intrinsics.areEqual(state, OfflineState.INSTANCE)) {
            color = R.color.red;
            text = getContext().getString(R.string.offline_mode);
        } else if (Intrinsics.areEqual(state, DownloadState.INSTANCE)) {
            color = R.color.blue;
            // Flavor.free chooses between the get and the buy wording of the prompt.
            text = getContext().getString(Flavor.free ? R.string.tap_to_get_map : R.string.tap_to_buy_map);
            // openStore is called each time this state is applied, because the call sits inside
            // the state branch.
            openStore();
        } else if (Intrinsics.areEqual(state, ManageMapsState.INSTANCE)) {
            color = R.color.blue;
            text = getContext().getString(R.string.tap_to_download_map);
        } else if (state instanceof DownloadingState) {
            color = R.color.blue;
            // The same progress that drove the bar fills the percent placeholder. For example,
            // progress 42 produces the downloading text with 42.
            text = getContext().getString(R.string.downloading_PERCENT, state.progress);
        } else if (Intrinsics.areEqual(state, SearchState.INSTANCE)) {
            color = R.color.green;
            text = getContext().getString(R.string.available_offline);
        } else {
            // A state outside the five handled ones throws before the tint or the label changes,
            // although the bar has already taken the new progress.
            throw new NoWhenBranchMatchedException();
        }
        ResourceUtils.tint(this.progressBar, color);
        this.progressText.setText(text);
    }

    @Override
    public List<Integer> getActionViewsIds() {
        return this.actionViewIds;
    }

    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A missing id is stored as null, which reads back as a miss, so the lookup is tried again
        // on the next call.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.progressText = (TextView) findCachedViewById(R.id.offline_bar_text);
        this.progressBar = (ProgressBar) findCachedViewById(R.id.offline_bar_progress);
    }
}
