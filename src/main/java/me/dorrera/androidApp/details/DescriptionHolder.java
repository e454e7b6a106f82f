/*
 * Section card with a title, a nested vertical list and a collapsible description panel inflated
 * lazily from a ViewStub. The toggle button flips expanded, informs the WifiSectionCard and
 * animates the panel. Before Lollipop this is an alpha fade; on later versions it is a circular
 * reveal run by ShowRevealRunnable or HideRevealRunnable, which read toggleButton and
 * descriptionContainer straight from this holder. While an animation runs the toggle is
 * unclickable, and each path makes it clickable again when done. descriptionTextRes must be set
 * before inflateDescription can build the panel.
 */
package me.dorrera.androidApp.details;

import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.core.view.ViewCompat;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import me.dorrera.androidApp.NetworkListAdapter;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.SectionAdapter;
import me.dorrera.androidApp.WifiSectionCard;
import me.dorrera.util.ContextUtils;

public class DescriptionHolder extends NetworkListAdapter.SectionHolder implements View.OnClickListener {
    public final ImageButton toggleButton;
    public final TextView titleView;
    public final RecyclerView recyclerView;
    /**
     * True while the panel is meant to be shown; onClick flips it before starting the animation.
     */
    public boolean expanded;
    public TextView descriptionText;
    /**
     * String resource for the description text; while it is 0 inflateDescription does nothing.
     */
    public int descriptionTextRes;
    /**
     * Null until the stub is inflated; the reveal runnables read it directly.
     */
    ViewGroup descriptionContainer;
    private ViewStub descriptionStub;
    /**
     * Set from the constructor and forced true on the first toggle click; while true,
     * setToggleColor always picks the disabled color.
     */
    private boolean locked;

    public DescriptionHolder(View view, NetworkListAdapter.Section item, SectionAdapter adapter, boolean lock) {
        super(view, item);
        titleView = (TextView) view.findViewById(R.id.wifi_manager_title);
        descriptionStub = (ViewStub) view.findViewById(R.id.wifi_manager_description_stub);
        toggleButton = (ImageButton) view.findViewById(R.id.wifi_manager_description_button);
        recyclerView = (RecyclerView) view.findViewById(R.id.wifi_manager_wifi_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(adapter);
        toggleButton.setOnClickListener(this);


        locked = lock;
        if (!locked) {
            // Open it
            expanded = true;
            toggleButton.setClickable(true);
            inflateDescription();
        }
    }

    /**
     * res is used directly as a color value, not a resource id. A locked holder or a res of 0
     * falls back to the theme's primary text color for the disabled state.
     */
    public final void setToggleColor(int res) {
        if (locked || res == 0) {
            Context context = itemView.getContext();
            // Unclickable item
            ColorStateList colorStateLists = ContextUtils.getThemeColorStateList(context,
                    android.R.attr.textColorPrimary);
            assert colorStateLists != null;
            // A negated attribute in the state set asks for the not-enabled color; opaque white is
            // returned if the list has no match.
            int color = colorStateLists.getColorForState(new int[]{-android.R.attr.state_enabled},
                    0xFFFFFFFF);
            toggleButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else {
            toggleButton.setColorFilter(res, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wifi_manager_description_button:
                locked = true;
                ((WifiSectionCard) section).setExpanded(!expanded);
                if (expanded) {
                    // Hide description
                    if (!expanded) {
                        break;
                    }

                    expanded = false;

                    // Dimmed and made unclickable until the hide animation finishes, so a second
                    // tap cannot start a competing animation.
                    setToggleColor(0);
                    toggleButton.setClickable(false);

                    // Makes sure the panel exists before it is animated.
                    inflateDescription();

                    // createCircularReveal needs API 21, so older versions fade the panel out and
                    // set it GONE when the fade ends.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ObjectAnimator animator = ObjectAnimator.ofObject(descriptionContainer, "alpha",
                                new FloatEvaluator(), 1f, 0f);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator anim) {
                                toggleButton.setClickable(true);
                                descriptionContainer.setVisibility(View.GONE);
                            }
                        });
                        animator.start();
                    } else {
                        // A reveal needs the panel's measured size; if it has not been laid out
                        // yet, it is hidden at once without animation.
                        if (ViewCompat.isLaidOut(descriptionContainer)) {
                            // Posting defers the reveal to the UI thread's queue, after this click
                            // has been handled.
                            descriptionContainer.post(
                                    new HideRevealRunnable(this));
                        } else {
                            descriptionContainer.setVisibility(View.GONE);
                            toggleButton.setClickable(true);
                        }
                    }
                } else {
                    // Show description
                    if (expanded) {
                        break;
                    }

                    expanded = true;

                    // Unclickable until the show animation ends, mirroring the hide path.
                    toggleButton.setClickable(false);
                    inflateDescription();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ObjectAnimator animator = ObjectAnimator.ofObject(descriptionContainer, "alpha",
                                new FloatEvaluator(), 0f, 1f);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator anim) {
                                toggleButton.setClickable(true);
                            }

                            @Override
                            public void onAnimationStart(Animator anim) {
                                // Alpha is reset to 0 first so the panel does not flash at full
                                // opacity before the fade begins.
                                descriptionContainer.setAlpha(0f);
                                descriptionContainer.setVisibility(View.VISIBLE);
                            }
                        });
                        animator.start();
                    } else {
                        if (ViewCompat.isLaidOut(descriptionContainer)) {
                            // INVISIBLE keeps the panel laid out, so ShowRevealRunnable can read
                            // its size while it stays hidden until the reveal starts.
                            descriptionContainer.setVisibility(View.INVISIBLE);
                            descriptionContainer.post(
                                    new ShowRevealRunnable(this));
                        } else {
                            descriptionContainer.setVisibility(View.VISIBLE);
                            toggleButton.setClickable(true);
                        }
                    }

                }
                break;
        }
    }


    /**
     * Inflates description panel into place. Will not inflate it if already available
     */
    public final void inflateDescription() {
        // A ViewStub can be inflated only once, because it removes itself from the hierarchy. The
        // null check on descriptionContainer keeps this to a single inflation.
        if (descriptionContainer == null && descriptionTextRes != 0) {
            descriptionContainer = (ViewGroup) descriptionStub.inflate();
            descriptionText = (TextView) descriptionContainer.findViewById(R.id.wifi_manager_description);
            descriptionText.setText(descriptionTextRes);
        }
    }
}
