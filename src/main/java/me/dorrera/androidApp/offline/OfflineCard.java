/*
 * Card form of the offline-map state. It hides itself in offline mode and otherwise shows one of
 * three children at a time: an action button, a downloading percentage or an available badge. The
 * constructor builds the visibility delegate and inflates the layout. onFinishInflate then styles
 * the card and binds the three children, which setState and showButtonText need. setFullyVisible
 * writes through the delegate, passing it the property reference built once in the static block.
 */
package me.dorrera.androidApp.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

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
import app.main.core.offline.VisibilityDelegate;
import app.shared.core.extensions.ResourceUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class OfflineCard extends OfflineCardView {
    /**
     * Holds one reference, for isFullyVisible, which the delegate receives on every write.
     */
    public static final KProperty[] $$delegatedProperties;
    /**
     * Both the available badge and the button are reported as action views.
     */
    public final List<Integer> actionViewIds = CollectionsKt.listOf(R.id.offline_card_available, R.id.offline_card_button);
    public TextView button;
    public TextView availableText;
    public TextView downloadingText;

    public final ReadWriteProperty fullyVisibleProperty;
    public HashMap viewCache;

    static {
        MutablePropertyReference1Impl fullyVisibleReference = new MutablePropertyReference1Impl(OfflineCard.class, "isFullyVisible", "isFullyVisible()Z", 0);
        $$delegatedProperties = new KProperty[]{Reflection.mutableProperty1(fullyVisibleReference)};
    }

    public OfflineCard(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        
        this.fullyVisibleProperty = new VisibilityDelegate(false, false, this);
        
        View.inflate(context, R.layout.offline_card, this);
    }


    @Override
    public void setState(OfflineCardState state) {
        if (Intrinsics.areEqual(state, OfflineState.INSTANCE)) {
            // Offline mode removes the whole card from layout, and the children keep whatever
            // visibility they had. The next visible state sets them again.
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            int textRes;

            // Download and manage states only choose the button label here. Both reach
            // showButtonText, which shows the button and hides the other two children.
            if (Intrinsics.areEqual(state, DownloadState.INSTANCE)) {
                textRes = Flavor.free ? R.string.get_it : R.string.buy;
            } else if (Intrinsics.areEqual(state, ManageMapsState.INSTANCE)) {
                textRes = R.string.download;
            } else if (state instanceof DownloadingState) {
                this.button.setVisibility(View.INVISIBLE);
                this.availableText.setVisibility(View.INVISIBLE);
                this.downloadingText.setText(getContext().getString(R.string.downloading_PERCENT, state.progress));
                this.downloadingText.setVisibility(View.VISIBLE);
                return;
            } else if (Intrinsics.areEqual(state, SearchState.INSTANCE)) {
                this.button.setVisibility(View.INVISIBLE);
                this.downloadingText.setVisibility(View.INVISIBLE);
                this.availableText.setVisibility(View.VISIBLE);
                return;
            } else {
                // An unmatched state leaves the card visible with its children unchanged, without
                // throwing.
                return;
            }

            showButtonText(textRes);
        }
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
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Keeps the three children exclusive. The texts become INVISIBLE rather than GONE, so they
     * keep their space and the card's size does not jump between states.
     */
    public final void showButtonText(int textRes) {
        this.downloadingText.setVisibility(View.INVISIBLE);
        this.availableText.setVisibility(View.INVISIBLE);
        this.button.setVisibility(View.VISIBLE);
        this.button.setText(textRes);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        setBackground(ResourceUtils.getDrawableProxy(context, R.color.blue_light, 8));
        // The cast needs a MaterialButton under this id in the layout, even though the field only
        // requires a TextView.
        this.button = (MaterialButton) findCachedViewById(R.id.offline_card_button);
        this.downloadingText = (TextView) findCachedViewById(R.id.offline_card_downloading);
        this.availableText = (TextView) findCachedViewById(R.id.offline_card_available);
        this.availableText.setBackground(ResourceUtils.getDrawableProxy(getContext(), R.color.green, 16));
    }

    /**
     * The write goes through the delegate with $$delegatedProperties[0], the isFullyVisible
     * reference, so any reaction to the change happens inside the delegate.
     */
    public final void setFullyVisible(boolean fullyVisible) {
        this.fullyVisibleProperty.setValue(this, $$delegatedProperties[0], fullyVisible);
    }

}
