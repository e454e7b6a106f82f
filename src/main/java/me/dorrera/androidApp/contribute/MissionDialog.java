/*
 * Shows a three-step dialog for one place read from the fragment arguments. When the view is
 * created, the dialog fills in the place's name, street and category marker. The step one button
 * opens a map app at the place, and the step three button hands the place to AddSuggestionActivity
 * and closes the dialog. A static map preview is built once the image view is laid out:
 * SnapshotSetup creates the MapSnapshotter and a Timer that runs SnapshotRetryTask, and the
 * results come back through onSnapshotReady or onError. The timer and snapshotter are kept as
 * fields so that a ready snapshot or the destruction of the view can cancel them.
 */
package me.dorrera.androidApp.contribute;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.shared.core.extensions.ResourceUtils;
import app.shared.core.fragment.BaseDialogFragment;
import app.shared.core.util.FeedbackUtils;

import com.google.android.material.button.MaterialButton;
import com.mapbox.mapboxsdk.snapshotter.MapSnapshot;
import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.navigation.MissionDialogArgs;

import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Timer;

import me.dorrera.androidApp.models.api.Category;
import me.dorrera.androidApp.suggestion.add.AddSuggestionActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class MissionDialog
        extends BaseDialogFragment
        implements View.OnClickListener, MapSnapshotter.SnapshotReadyCallback, MapSnapshotter.ErrorHandler {

    /**
     * The arguments are parsed only on the first getMission call. If the fragment has no arguments
     * at that point, the call throws IllegalStateException from ArgumentsProvider.
     */
    public final Lazy<MissionDialogArgs> missionViewModel$delegate = LazyKt.lazy(() -> MissionDialogArgs.fromBundle(new ArgumentsProvider(this).invoke()));
    /**
     * Set by SnapshotSetup, and cancelled by onSnapshotReady, by SnapshotRetryTask once the
     * attempts run out, and by onDestroyView.
     */
    public Timer refreshTimer;
    /**
     * Stays null until the image view's first pre-draw, when SnapshotSetup creates it; each
     * SnapshotRetryTask tick starts it again.
     */
    public MapSnapshotter snapshotter;
    /**
     * SnapshotRetryTask reads and decrements this countdown. Starting from 3, the ticks see 3, 2,
     * 1 and 0, which gives four starts before the timer is cancelled.
     */
    public int snapshotAttemptsLeft = 3;
    /**
     * Maps boxed view ids to views found under getView(); findCachedViewById creates it on first
     * use.
     */
    public HashMap viewCache;

    public static final int baseIndex = 0;

    public MissionDialog() {
        super(R.layout.dialog_mission);
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public final MissionDialogArgs getMission() {
        return missionViewModel$delegate.getValue();
    }

    // Looks up views by id once and keeps them until the cache is cleared
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Nothing is cached while there is no view, so a later call can still find the view.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null result from findViewById is stored too, but because get then returns null,
            // the next call searches the view again.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        // One drawable object is shared by the step two and step three number backgrounds, while
        // step one gets its own drawable built with the secondary colors.
        GradientDrawable createStrokedDrawable = ResourceUtils.createStrokedDrawable(context, 24, R.color.color_primary, 1, R.color.gray_light);
        TextView stepOneNumber = (TextView) findCachedViewById(R.id.mission_step_1_number);
        Intrinsics.checkNotNullExpressionValue(stepOneNumber, "mission_step_1_number");
        stepOneNumber.setBackground(ResourceUtils.createStrokedDrawable(context, 32, R.color.color_secondary, 8, R.color.blue_light));
        TextView stepTwoNumber = (TextView) findCachedViewById(R.id.mission_step_2_number);
        Intrinsics.checkNotNullExpressionValue(stepTwoNumber, "mission_step_2_number");
        stepTwoNumber.setBackground(createStrokedDrawable);
        TextView stepThreeNumber = (TextView) findCachedViewById(R.id.mission_step_3_number);
        Intrinsics.checkNotNullExpressionValue(stepThreeNumber, "mission_step_3_number");
        stepThreeNumber.setBackground(createStrokedDrawable);
        TextView missionName = (TextView) findCachedViewById(R.id.mission_name);
        Intrinsics.checkNotNullExpressionValue(missionName, "mission_name");
        // The place name is inserted into the step one string resource.
        missionName.setText(getString(R.string.mission_step_1, getMission().place.getName()));
        TextView missionAddress = (TextView) findCachedViewById(R.id.mission_address);
        Intrinsics.checkNotNullExpressionValue(missionAddress, "mission_address");
        missionAddress.setText(getMission().place.getStreet());
        ImageView mapMarker = (ImageView) findCachedViewById(R.id.mission_map_marker);
        Category categoryEnum = getMission().place.getCategoryEnum();
        mapMarker.setImageBitmap(categoryEnum.getMapMarker(context));
        ((MaterialButton) findCachedViewById(R.id.mission_step_1_button)).setOnClickListener(this);
        ((MaterialButton) findCachedViewById(R.id.mission_step_3_button)).setOnClickListener(this);
        ImageView mapImage = (ImageView) findCachedViewById(R.id.mission_map_image);
        Intrinsics.checkNotNullExpressionValue(mapImage, "mission_map_image");
        // Snapshot setup waits for the image view's first pre-draw, when the view has been
        // measured, because SnapshotSetup sizes the snapshot from its width and height. The
        // listener removes itself after that one run.
        OneShotPreDrawListener.add(mapImage, new SnapshotSetup(mapImage, this));
    }

    @Override
    public void onClick(View view) {
        // A null view leaves num null, so neither branch runs and the click is ignored.
        Integer num = null;
        if (view != null) num = Integer.valueOf(view.getId());
        if (num != null && num == R.id.mission_step_1_button) {
            FeedbackUtils feedbackUtils = FeedbackUtils.INSTANCE;
            startActivity(FeedbackUtils.createGeoIntent(getMission().place.getLatitude(), getMission().place.getLongitude()));
        } else if (num != null && num == R.id.mission_step_3_button) {
            FragmentActivity requireActivity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            // dismiss runs only after the activity has been started with the place.
            AddSuggestionActivity.start(requireActivity, getMission().place);
            dismiss();
        }
    }

    @Override
    public void onError(String error) {
        // This only logs and leaves the retry timer running, so the next scheduled tick starts the
        // snapshotter again until the attempts run out.
        Timber.e("MapSnapshotter error: " + error);
    }

    @Override
    public void onDestroyView() {
        // Stopping the timer and any snapshot request before super stops further retry ticks from
        // working against a view that is being torn down.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (snapshotter != null) {
            snapshotter.cancel();
        }
        super.onDestroyView();
        // Dropping the cache makes later lookups search the view again instead of returning views found
        // earlier.
        clearViewCache();
    }

    @Override
    public void onSnapshotReady(MapSnapshot mapSnapshot) {
        // The lookup goes through the cache, which onDestroyView clears. A callback that arrives
        // after the view is gone therefore gets null and changes nothing.
        ImageView imageView = (ImageView) findCachedViewById(R.id.mission_map_image);
        if (imageView != null) {
            Timer timer = this.refreshTimer;
            if (timer != null) {
                // The first snapshot that arrives stops the retry timer, so no further attempts
                // are scheduled.
                timer.cancel();
            }
            imageView.setImageBitmap(mapSnapshot != null ? mapSnapshot.getBitmap() : null);
            // The alpha is animated to fully opaque once the bitmap is set.
            imageView.animate().alpha(1.0f).start();
        }
    }
}
