/*
 * Builds a sample Wi-Fi list screen and loops an animated hand over it when the target network was
 * configured by another app. createView fills four rows from the WifiUpdateManager snapshot, pads
 * them with placeholder rows and adds the action list. It also posts runnables that record touch
 * points and ripple drawables once views are measured. onAttach reads creatorUid by reflection for
 * each matching configured network. A foreign creator makes the dialog cancelable and starts the
 * looping AnimatorSet; otherwise it records success and advances the state. onDetach cancels the
 * loop.
 */
package me.dorrera.androidApp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.RippleDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.androidApp.util.WifiUpdateManager;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.util.ContextUtils;
import timber.log.Timber;

/**
 * Dialog step shown when the target network was configured by another app.
 * It animates a hand over a sample Wi-Fi list to show how to remove the network.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class ConnectRemovePromptDialog extends ConnectDialogActivity.DialogStep {
    /**
     * Icon ids indexed first by lock, row 1 when the network is not OPEN, then by the level from 0
     * to 3 chosen in createWifiRow.
     */
    static final private int[][] signalIconResIds = {
            {
                    R.drawable.wifi_icon_empty,
                    R.drawable.wifi_icon_low,
                    R.drawable.wifi_icon_mid_low,
                    R.drawable.wifi_icon_mid_high,
                    R.drawable.wifi_icon_high
            },
            {
                    R.drawable.wifi_icon_lock_empty,
                    R.drawable.wifi_icon_lock_low,
                    R.drawable.wifi_icon_lock_mid_low,
                    R.drawable.wifi_icon_lock_mid_high,
                    R.drawable.wifi_icon_lock_high
            }
    };

    /**
     * Fingertip offset inside the hand image, 18 dp by 4 dp: it is the scale pivot, and it is
     * subtracted from target points so the tip, not the image's top-left corner, lands on them.
     */
    private final float pivotX, pivotY;

    /**
     * Views bound in createView; the animation built in onAttach drives handImage, overlayView and
     * actionsLayout, and HotspotResetTask also reads handImage.
     */
    ViewGroup contentLayout;
    ViewGroup wifiListLayout;
    ViewGroup actionsLayout;
    View overlayView;
    ImageView handImage;

    /**
     * Looping AnimatorSet, built once on the first onAttach that shows the prompt and reused
     * afterwards; null if the prompt never started.
     */
    private Animator animator;
    /**
     * Set only by runnables posted from createView after layout, so they stay 0 or null until
     * those run. Hand points are values for handImage's x and y; ripple hotspots are local to the
     * row or action view whose ripple they drive.
     */
    int wifiListWidth;
    PointF handStartPoint, handEndPoint, wifiRippleHotspot, connectRippleHotspot;
    RippleDrawable wifiRowRipple, connectRipple;

    protected ConnectRemovePromptDialog(ConnectDialogActivity activity,
                                        MaterialDialog dialog, Bundle args) {
        super(activity, dialog, args);
        pivotX = ContextUtils.dpToPx(activity, 18);
        pivotY = ContextUtils.dpToPx(activity, 4);
    }

    /**
     * Inflates one row without attaching it, so the caller can add rows in order between dividers,
     * then sets the name, a lock or open signal icon and an optional status line.
     */
    private View createWifiRow(
            LayoutInflater inflater,
            String ssid, int frequency,
            boolean isClosed,
            boolean isSaved,
            boolean isCurrent) {

        // Inflate the layout view
        View wifiRowView = inflater.inflate(
                R.layout.list_connect_remove_prompt_wifi,
                wifiListLayout, false);

        // Get data bindings
        final ImageView iconView = (ImageView)
                wifiRowView.findViewById(R.id.remove_prompt_icon);
        final TextView nameView = (TextView)
                wifiRowView.findViewById(R.id.remove_prompt_name);
        final TextView attributeView = (TextView)
                wifiRowView.findViewById(R.id.remove_prompt_info);

        // Update the view
        nameView.setText(NetworkUtils.stripQuotes(ssid));

        final int[] iconIds = signalIconResIds[isClosed ? 1 : 0];
        // Level comes from thresholds on the frequency argument: above -60 gives 3, above -72
        // gives 2, at or below -82 gives 0, and anything else keeps 1. For example -75 fails the
        // first two tests and is above -82, so it shows level 1.
        int signalLevel = 1;
        if (frequency > -60) {
            signalLevel = 3;
        } else if (frequency > -72) {
            signalLevel = 2;
        } else if (frequency <= -82) {
            signalLevel = 0;
        }
        iconView.setImageResource(iconIds[signalLevel]);

        // Connected takes precedence over saved; with neither, GONE removes the status line from
        // layout instead of leaving a blank gap.
        if (isCurrent) {
            attributeView.setText(R.string.connect_remove_prompt_wifi_connected);
            attributeView.setVisibility(View.VISIBLE);
        } else if (isSaved) {
            attributeView.setText(R.string.connect_remove_prompt_wifi_saved);
            attributeView.setVisibility(View.VISIBLE);
        } else {
            attributeView.setVisibility(View.GONE);
        }

        return wifiRowView;
    }

    @Override
    protected final View createView(ViewGroup parent) {
        final Context context = parent.getContext();
        View mainView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_connect_remove_prompt, parent, false);

        contentLayout = (ViewGroup) mainView.findViewById(R.id.connect_remove_prompt_layout);
        wifiListLayout = (ViewGroup) mainView.findViewById(R.id.connect_remove_prompt_wifi);
        overlayView = mainView.findViewById(R.id.connect_remove_prompt_overlay);
        actionsLayout = (ViewGroup) mainView.findViewById(R.id.connect_remove_prompt_actions);
        handImage = (ImageView) mainView.findViewById(R.id.connect_remove_prompt_wifi_hand);
        handImage.setPivotX(pivotX);
        handImage.setPivotY(pivotY);

        // Taken as passed in args; createView tolerates null and then matches no row, while
        // onAttach throws for it.
        final String targetSSID = args.getString("connect_ssid");

        // Add rows for available wifi networks
        final WifiUpdateManager networkManager = WifiUpdateManager.getInstance(activity);
        // May be null, in which case all four rows become placeholders.
        final List<NetworkItem> networks = networkManager.getNetworks();
        // The first network whose ssid equals the target is appended, followed by every network
        // buffered in others before it. Current networks go to the front, and later networks are
        // appended after the target. Example: scan [A, B current, T target, C] gives others [A],
        // items [B], then [B, T, A], then [B, T, A, C]. If nothing matches, others is never copied
        // and items holds only current networks.
        final List<NetworkItem> items = new ArrayList<>(), others = new ArrayList<>();
        if (networks != null) {
            boolean targetFound = false;
            boolean savedFound = false;
            for (int i = 0; i < networks.size(); i++) {
                final NetworkItem network = networks.get(i);

                if (!savedFound && network.getSecurityState() == SecurityState.CLOSED_SAVED) {
                    savedFound = true;
                }

                // The target test comes first, so a current network that is also the target is
                // placed by the target branch, not moved to the front.
                if (!targetFound && targetSSID != null && targetSSID.equals(network.ssid)) {
                    targetFound = true;
                    items.add(network);
                    for (final NetworkItem item : others) {
                        items.add(item);
                    }
                } else if (network.current) {
                    // Index 0 keeps a current network above the target even when it appears later
                    // in the scan.
                    items.add(0, network);
                } else if (targetFound) {
                    items.add(network);
                } else {
                    others.add(network);
                }
            }
        }

        final int dividerHeight = (int) ContextUtils.dpToPx(activity, 1);
        View targetWifiRow = null;

        final LayoutInflater inflater = LayoutInflater.from(wifiListLayout.getContext());
        // Builds exactly four rows, real ones first, with a 1 dp divider before each row after the
        // first.
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                // Divider view between rows
                final View dividerView = new View(activity);
                dividerView.setBackgroundResource(R.color.wm_divider_black);
                wifiListLayout.addView(dividerView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
            }

            final View wifiRowView;
            if (i < items.size()) {
                final NetworkItem network = items.get(i);

                final boolean targetNetwork = targetSSID != null && targetSSID.equals(network.ssid);

                // Any security state other than OPEN gets the lock icon set.
                final boolean isClosed = network.getSecurityState() != SecurityState.OPEN;
                // Saved and connected labels appear only on the first row and the target row; a
                // negative networkId counts as not saved.
                final boolean isSaved = (i == 0 || targetNetwork) && !(network.networkId < 0);
                final boolean isCurrent = (i == 0 || targetNetwork) && network.current;

                wifiRowView = createWifiRow(
                        inflater, NetworkUtils.stripQuotes(network.ssid), network.frequency,
                        isClosed, isSaved, isCurrent);

                if (targetNetwork) {
                    targetWifiRow = wifiRowView;
                }
            } else {
                // Exhausted actual networks, fill in with fake rows
                final String ssid;
                final boolean isClosed, isSaved;
                // The first placeholder is used only when no real network exists and shows as a
                // locked, saved network. The rest are open hotspots numbered by position, such as
                // "Free Hotspot 2" at i = 2.
                if (i == 0) {
                    ssid = "Home Wi-Fi";
                    isClosed = true;
                    isSaved = true;
                } else {
                    ssid = String.format(Locale.US, "Free Hotspot %d", i);
                    isClosed = false;
                    isSaved = false;
                }

                // The fixed 65 passes the above -60 test, so every placeholder shows signal level
                // 3 and no status line.
                wifiRowView = createWifiRow(inflater, ssid, 65, isClosed, isSaved, false);
            }

            wifiListLayout.addView(wifiRowView);
        }

        // Set up the ripple for the background effect
        if (targetWifiRow == null) {
            // Without a target row, the ripple and hand start fall back to the list layout's first
            // child.
            targetWifiRow = wifiListLayout.getChildAt(0);
        }
        // The row background is cast to RippleDrawable, so the row layout must supply a ripple
        // background.
        if (targetWifiRow != null) {
            wifiRowRipple = (RippleDrawable) targetWifiRow.getBackground();

            final View wifiRowReference = targetWifiRow;
            // Posted so width, height and top are measured. The hand start adds the row's top to
            // leave row coordinates, while the ripple hotspot stays row-local. Example: a 300 x 60
            // row at top 61 gives hotspot (213, 36) and hand start (213, 97).
            wifiRowReference.post(() -> {
                final float hotspotX = wifiRowReference.getWidth() * 0.71f;
                final float hotspotY = wifiRowReference.getHeight() * 0.6f;
                handStartPoint = new PointF(hotspotX, hotspotY + wifiRowReference.getTop());
                wifiRippleHotspot = new PointF(hotspotX, hotspotY);
            });
        }

        // After layout, keeps the list width for the hand's start position and sets the content
        // layout's height to the list's measured height; requestLayout applies the changed params.
        wifiListLayout.post(() -> {
            // Save some measurements
            wifiListWidth = wifiListLayout.getWidth();

            // Update container size
            final ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
            layoutParams.height = wifiListLayout.getHeight();
            contentLayout.requestLayout();
        });

        // When the target is the currently connected network, the connect action is left out of
        // the action list.
        boolean isCurrent = false;
        if (networks != null && targetSSID != null) {
            for (final NetworkItem network : networks) {
                if (network.current && targetSSID.equals(network.ssid)) {
                    isCurrent = true;
                }
            }
        }

        // Add text items at the bottom
        final TextView networkNameView = (TextView) actionsLayout.getChildAt(0);
        // Child 0 of the actions layout must be a TextView; it shows the target SSID exactly as
        // passed, without stripping quotes.
        networkNameView.setText(targetSSID);

        final LayoutInflater actionInflater = LayoutInflater.from(actionsLayout.getContext());
        if (!isCurrent) {
            final TextView textView = (TextView) actionInflater.inflate(
                    R.layout.list_connect_remove_prompt_action,
                    actionsLayout, false);
            textView.setText(R.string.connect_remove_prompt_action_connect_to_network);
            actionsLayout.addView(textView);
        }

        // Forget and modify are always added after the optional connect action; the hand's end
        // point targets the forget item.
        final TextView forgetNetworkView = (TextView) actionInflater.inflate(
                R.layout.list_connect_remove_prompt_action,
                actionsLayout, false);
        forgetNetworkView.setText(R.string.connect_remove_prompt_action_forget_network);
        actionsLayout.addView(forgetNetworkView);
        final TextView modifyNetworkView = (TextView) actionInflater.inflate(
                R.layout.list_connect_remove_prompt_action,
                actionsLayout, false);
        modifyNetworkView.setText(R.string.connect_remove_prompt_action_modify_network);
        actionsLayout.addView(modifyNetworkView);

        // After layout, takes the forget item's ripple and a touch point at 45% of its width and
        // 75% of its height. The hand end point adds the actions layout's left and top and the
        // item's top; the ripple hotspot stays item-local.
        forgetNetworkView.post(() -> {
            connectRipple = (RippleDrawable) forgetNetworkView.getBackground();
            float x = forgetNetworkView.getWidth() * 0.45f;
            float y = forgetNetworkView.getHeight() * 0.75f;
            handEndPoint = new PointF(x + actionsLayout.getLeft(),
                    y + actionsLayout.getTop() + forgetNetworkView.getTop());
            connectRippleHotspot = new PointF(x, y);
        });

        return mainView;
    }

    @Override
    protected final ConnectDialogActivity.ButtonConfig getButtons() {
        // Positive button, labelled ok, runs openWifiManager; negative button, labelled with the
        // back string, runs retryOrDismiss.
        return new ConnectDialogActivity.ButtonConfig() {
            @Override
            public int getPositiveText() {
                return android.R.string.ok;
            }

            @Override
            public View.OnClickListener getPositiveListener() {
                return new BackButtonClickListener(ConnectRemovePromptDialog.this);
            }

            @Override
            public int getNegativeText() {
                return R.string.connect_remove_prompt_button_back;
            }

            @Override
            public View.OnClickListener getNegativeListener() {
                return new ConnectButtonClickListener(ConnectRemovePromptDialog.this);
            }
        };
    }

    // Returns to the previous state if possible, otherwise dismisses the dialog
    final void retryOrDismiss() {
        // On true, the connect_rep key is removed from activity.previousState before setupDrawer
        // runs; on false the whole dialog closes.
        if (activity.updateProfileTip()) {
            activity.previousState.remove("connect_rep");
            activity.setupDrawer();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Passes the same args bundle back to setState with connect_rep set to true; onAttach's
     * success path removes that key again.
     */
    final void openWifiManager() {
        activity.trackEvent("connect_remove_prompt", "open_wifi_manager", null);
        args.putBoolean("connect_rep", true);
        activity.setState(args);
    }

    /**
     * Same string used as the event category in this step's trackEvent calls.
     */
    @Override
    protected final String getName() {
        return "connect_remove_prompt";
    }

    @Override
    public final void onAttach() {
        final String targetSSID = this.args.getString("connect_ssid");
        // Throws IllegalStateException when args lack connect_ssid, before any network is checked.
        if (targetSSID == null) {
            throw new IllegalStateException("ssid not available");
        }

        // Show the prompt if a network with the target SSID was configured by another app
        final WifiManager wifiManager = ConnectionManager.getInstance(activity).getWifiManager();
        // May be null; then no check runs and the step goes straight to the success path.
        final List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (final WifiConfiguration conf : networks) {
                // Compares against the configured SSID with quotes stripped; the first match
                // created by another uid starts the prompt and returns.
                if (targetSSID.equals(NetworkUtils.stripQuotes(conf.SSID))) {
                    try {
                        // creatorUid is read by reflection as a public field. If it is missing or
                        // inaccessible, the error is logged and the loop moves on to the next
                        // configuration, so the step can still end in success.
                        final int uid = activity.getApplicationInfo().uid;
                        final Field creatorUid = WifiConfiguration.class.getField("creatorUid");
                        final int creator = (Integer) creatorUid.get(conf);
                        // When the creator uid equals this app's uid, nothing happens and the loop
                        // continues with the next configuration.
                        if (uid != creator) {
                            // Dialog is now cancelable
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);

                            // Delayed 200 ms on the content layout. The runnable reads
                            // wifiListWidth, handStartPoint, handEndPoint and both ripples, which
                            // only the layout runnables posted in createView set.
                            contentLayout.postDelayed(() -> {
                                // Builds the set only on the first run; later attaches restart the
                                // cached set.
                                if (animator == null) {
                                    final FloatEvaluator evaluator = new FloatEvaluator();

                                    // Hand starts 72 dp to the right of the list width and 320 dp
                                    // below the row's touch point.
                                    final PointF handFrom = new PointF(wifiListWidth
                                            + ContextUtils.dpToPx(activity, 72),
                                            handStartPoint.y + ContextUtils.dpToPx(activity, 320));
                                    // x and y position the view's top-left, so subtracting the
                                    // pivot puts the fingertip on the touch point.
                                    final PointF handBend = new PointF(
                                            handStartPoint.x - pivotX,
                                            handStartPoint.y - pivotY);
                                    final PointF handTo = new PointF(
                                            handEndPoint.x - pivotX,
                                            handEndPoint.y - pivotY);

                                    // The control points, at the start and at (start x, bend y),
                                    // make the hand rise almost straight up before curving across
                                    // onto the row.
                                    final Path movePath = new Path();
                                    movePath.moveTo(handFrom.x, handFrom.y);
                                    movePath.cubicTo(
                                            handFrom.x, handFrom.y,
                                            handFrom.x, handBend.y,
                                            handBend.x, handBend.y);
                                    // Given two property names and a Path, ofFloat moves x and y
                                    // together along the path's coordinates.
                                    final ObjectAnimator handMoveAnimator = ObjectAnimator.ofFloat(
                                            handImage, "x", "y", movePath);
                                    handMoveAnimator.setInterpolator(new LinearOutSlowInInterpolator());
                                    handMoveAnimator.setDuration(950);
                                    handMoveAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // startPressed false picks the pressed scale, 0.96 by
                                            // 0.92, shrinking the hand around its pivot as it
                                            // taps.
                                            final boolean startPressed = false;
                                            float handScaleX = startPressed ? 1 : 0.96f;
                                            float handScaleY = startPressed ? 1 : 0.92f;
                                            handImage.animate().setDuration(195)
                                                    .scaleX(handScaleX).scaleY(handScaleY);

                                            // Presses the Wi-Fi row ripple at its row-local
                                            // hotspot; HotspotResetTask, posted 925 ms later,
                                            // restores full scale and clears the ripple state.
                                            wifiRowRipple.setHotspot(
                                                    wifiRippleHotspot.x, wifiRippleHotspot.y);
                                            wifiRowRipple.setState(new int[]{
                                                    android.R.attr.state_pressed,
                                                    android.R.attr.state_enabled});

                                            wifiListLayout.postDelayed(new HotspotResetTask(ConnectRemovePromptDialog.this), 925);
                                        }
                                    });

                                    // Shown only when its fade starts, because the loop hides the
                                    // overlay at the start of every cycle.
                                    final ObjectAnimator overlayAnimator = ObjectAnimator.ofObject(
                                            overlayView, "alpha", evaluator,
                                            0f, 1f);
                                    overlayAnimator.setStartDelay(575);
                                    overlayAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            overlayView.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    final ObjectAnimator modifyNetworkAnimator = ObjectAnimator.ofObject(
                                            actionsLayout, "alpha", evaluator,
                                            0f, 1f);
                                    modifyNetworkAnimator.setInterpolator(new LinearOutSlowInInterpolator());
                                    modifyNetworkAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            actionsLayout.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    // setDuration on the set gives both fades 375 ms. They begin
                                    // 825 ms after the hand move ends, and the overlay waits its
                                    // own 575 ms on top of that.
                                    final AnimatorSet actionsAnimators = new AnimatorSet();
                                    actionsAnimators.setDuration(375);
                                    actionsAnimators.setStartDelay(825);
                                    actionsAnimators.playTogether(overlayAnimator, modifyNetworkAnimator);

                                    // Second leg from the row to the forget item: control point
                                    // (bend x, target y) moves the hand vertically first, then
                                    // across.
                                    final Path returnPath = new Path();
                                    returnPath.moveTo(handBend.x, handBend.y);
                                    returnPath.cubicTo(
                                            handBend.x, handBend.y,
                                            handBend.x, handTo.y,
                                            handTo.x, handTo.y);

                                    final ObjectAnimator handReturnAnimator = ObjectAnimator.ofFloat(
                                            handImage, "x", "y", returnPath);
                                    handReturnAnimator.setInterpolator(new LinearOutSlowInInterpolator());
                                    handReturnAnimator.setDuration(550);
                                    handReturnAnimator.setStartDelay(125);
                                    handReturnAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            final boolean startPressed = false;
                                            float handScaleX = startPressed ? 1 : 0.96f;
                                            float handScaleY = startPressed ? 1 : 0.92f;
                                            handImage.animate().setDuration(195)
                                                    .scaleX(handScaleX).scaleY(handScaleY);

                                            // Presses the forget item's ripple at its item-local
                                            // hotspot; clickAnimator's start releases it.
                                            connectRipple.setHotspot(
                                                    connectRippleHotspot.x, connectRippleHotspot.y);
                                            connectRipple.setState(new int[]{
                                                    android.R.attr.state_pressed,
                                                    android.R.attr.state_enabled});
                                        }
                                    });

                                    // Has no update listener. It only times the release 275 ms
                                    // after the return and then a 950 ms hold before the set ends
                                    // and restarts.
                                    final ValueAnimator clickAnimator = ValueAnimator.ofFloat(0, 1);
                                    clickAnimator.setDuration(950);
                                    clickAnimator.setStartDelay(275);
                                    clickAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            // startPressed true picks scale 1, returning the hand
                                            // to full size, and the empty state array unpresses
                                            // the forget ripple.
                                            final boolean startPressed = true;
                                            float handScaleX = startPressed ? 1 : 0.96f;
                                            float handScaleY = startPressed ? 1 : 0.92f;
                                            handImage.animate().setDuration(195)
                                                    .scaleX(handScaleX).scaleY(handScaleY);

                                            connectRipple.setState(new int[]{});
                                        }
                                    });

                                    final AnimatorSet animators = new AnimatorSet();
                                    animators.playSequentially(
                                            handMoveAnimator,
                                            actionsAnimators, // fade in the overlay and the actions
                                            handReturnAnimator, // move hand to the forget item
                                            clickAnimator); // release the forget item

                                    // Repeat the animation indefinitely
                                    animators.addListener(new AnimatorListenerAdapter() {
                                        // Reset on every start so a cancel during an earlier run
                                        // does not block later restarts.
                                        private boolean cancelled;

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            // Each cycle starts with the overlay and actions
                                            // hidden so their fade-in listeners replay from the
                                            // bare list.
                                            cancelled = false;
                                            handImage.setVisibility(View.VISIBLE);
                                            overlayView.setVisibility(View.GONE);
                                            actionsLayout.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            cancelled = true;
                                        }

                                        @Override
                                        public void onAnimationEnd(final Animator animation) {
                                            // Starting the set again from its end listener makes
                                            // the loop repeat until it is cancelled; cancel also
                                            // ends the set, and that end must not restart it.
                                            if (!cancelled) {
                                                animation.start();
                                            }
                                        }
                                    });

                                    animator = animators;
                                }
                                animator.start();
                            }, 200);
                            // Returning skips the success path, so this step stays shown while the
                            // prompt loops.
                            return;
                        }
                    } catch (IllegalAccessException e) {
                        Timber.e(e, "illegal access to field creatorUid: %s", e.getMessage());
                    } catch (NoSuchFieldException e) {
                        Timber.e(e, "field creatorUid not found: %s", e.getMessage());
                    }
                }
            }
        }
        // Reached when no configured network matches, when every match belongs to this uid, or
        // when reading creatorUid failed. It marks connect_res, clears connect_rep and advances
        // with the same bundle.
        activity.trackEvent("connect_remove_prompt", "success", null);
        args.putBoolean("connect_res", true);
        args.remove("connect_rep");
        activity.setState(args);
    }

    @Override
    public final void onDetach() {
        // Null when onAttach took the success path; the set's cancel listener keeps the loop from
        // restarting.
        if (animator != null) {
            animator.cancel();
        }
    }
}
