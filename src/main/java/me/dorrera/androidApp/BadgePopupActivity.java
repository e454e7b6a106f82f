/*
 * Shows queued gamification popups one at a time as dialogs, over an activity that has no content
 * view of its own. showBadge reads the head of the popup store, looks up its objective through
 * GamificationManager, fills the badge layout with icon, text and colours, and shows it in a
 * cancelable MaterialDialog. Cancelling the dialog calls onCancel, which removes the head with
 * consumePopup and calls showBadge again. Popups therefore appear in queue order until the store
 * returns null and the activity finishes. Popups whose objective cannot be found are consumed and
 * skipped without being shown.
 */
package me.dorrera.androidApp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.data.GamificationPopup;
import me.dorrera.androidApp.requests.data.GamificationObjective;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.system.NotificationHelper;
import me.dorrera.androidApp.util.GamificationUtils;
import me.dorrera.util.ContextUtils;
import androidx.core.content.ContextCompat;
import com.squareup.picasso.Picasso;

public class BadgePopupActivity
    extends NavigationDrawerActivity
    implements DialogInterface.OnCancelListener {

    @Override
    protected final boolean allowsOnboarding() {
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        consumePopup();

        showBadge();
    }

    /**
     * The loop exists only to skip popups whose objective is missing. Every other path either
     * finishes the activity or shows one dialog and breaks, so at most one dialog is opened per
     * call.
     */
    private void showBadge() {
        //noinspection ConstantConditions
        while (true) {
            // getting active popup
            GamificationPopup popup = (GamificationPopup) CacheManager.getInstance(this).getStore(GamificationPopup.class).removeFirst();
            if (popup == null) {
                // Nothing to show.
                finish();
                break;
            }

            // getting objective
            GamificationManager g = GamificationManager.getInstance(this);
            GamificationObjective obj = g.getObjective(popup.objectiveId);
            if (obj == null) {
                // Objective not found.
                (new Object[1])[0] = popup.objectiveId;
                // The unresolvable popup is consumed before retrying; otherwise the loop would
                // read the same head entry forever.
                consumePopup();
                continue;
            }

            // inflating layout
            View layout = getLayoutInflater().inflate(R.layout.dialog_badge, null, false);
            // The dialog content is 60% of the display width, so a 1080 px wide screen gives 648
            // px; the height follows the content.
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    (int) ((float) ContextUtils.getDisplayMetrics(this).widthPixels * 0.6f), ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            ImageView background = (ImageView)layout.findViewById(R.id.dialog_badge_cover);
            ImageView icon = (ImageView)layout.findViewById(R.id.dialog_badge_icon);
            TextView title = (TextView)layout.findViewById(R.id.dialog_badge_title);
            TextView text = (TextView)layout.findViewById(R.id.dialog_badge_content);

            // loading icon placeholder
            Resources r = getResources();
            // Objectives with kind 0 get the trophy placeholder, and every other kind gets the
            // badge placeholder.
            Drawable placeholder = ContextCompat.getDrawable(this,
                    obj.kind == 0 ? R.drawable.profile_trophy_placeholder : R.drawable.profile_badge_placeholder
            );
            int size = r.getDimensionPixelSize(R.dimen.profile_dialog_badge_size);
            placeholder = GamificationUtils.tintDrawable(this, placeholder, true, size, false);

            // loading icon
            File iconFile = g.getObjectiveIcon(obj.name, false);
            // Without a local icon file, the tinted placeholder stays as the final image. With
            // one, Picasso shows the placeholder while it loads the file scaled to the same square
            // size.
            if (iconFile == null) {
                // showing placeholder
                icon.setImageDrawable(placeholder);
            } else {
                Picasso.with(this)
                       .load(iconFile)
                       .placeholder(placeholder)
                       .resize(size, size)
                       .into(icon, null);
            }

            // setting text content
            title.setText(popup.title);
            text.setText(popup.description);

            // setting color theme
            if (Color.alpha(popup.backgroundColor) > 0) {
                int bgDarkerColor = popup.backgroundColor;
                // Each channel is scaled to 70% and the result is made fully opaque. For example,
                // red 200, green 100, blue 50 becomes 140, 70, 35.
                layout.setBackgroundColor(Color.argb(255,
                    (int) (0.7f * (float) Color.red(bgDarkerColor)),
                    (int) (0.7f * (float) Color.green(bgDarkerColor)),
                    (int) (0.7f * (float) Color.blue(bgDarkerColor))
                ));
            } else {
                layout.setBackgroundColor(ContextCompat.getColor(this, R.color.dorrera_blue));
            }

            int backgroundImg;
            // Only the codes 'r', 's' and 'p' select a background image; any other value leaves
            // the cover image untouched.
            switch (popup.backgroundImage) {
                default: {
                    backgroundImg = 0;
                } break;
                case 'r': {
                    backgroundImg = R.drawable.dialog_badge_background_rays;
                } break;
                case 's': {
                    backgroundImg = R.drawable.dialog_badge_background_stars;
                } break;
                case 'p': {
                    backgroundImg = R.drawable.dialog_badge_background_points;
                } break;
            }
            if (backgroundImg != 0) {
                Drawable backgroundDrawable = ContextCompat.getDrawable(this, backgroundImg);
                if (backgroundDrawable != null) {
                    // Mutating first keeps the colour filter and alpha from changing other
                    // drawables loaded from the same resource.
                    backgroundDrawable.mutate();
                    if (Color.alpha(popup.foregroundColor) > 0) {
                        backgroundDrawable.setColorFilter(popup.foregroundColor, PorterDuff.Mode.MULTIPLY);
                    }
                    // 0x80 is 128 of 255, so the pattern is drawn at about half opacity over the
                    // background colour.
                    backgroundDrawable.setAlpha(0x80);
                }
                background.setImageDrawable(backgroundDrawable);
            }

            // showing popup
            new MaterialDialog.Builder(this)
                .customView(layout, false)
                .cancelable(true)
                .cancelListener(this)
                .show();

            break;
        }
    }

    /**
     * Drops one popup from the head of the store. If removeUpTo does not report exactly one
     * removal, the whole popup store is deleted instead.
     */
    private void consumePopup() {
        boolean deleted =
                CacheManager.getInstance(this).getStore(GamificationPopup.class).removeUpTo(1) == 1;
        if (!deleted) {
            // purging queue
            CacheManager.getInstance(this).getStore(GamificationPopup.class).delete();
        }
    }

    /**
     * The transition is overridden before super.onCreate so the screen opens without animation.
     * The first popup is shown at once, then pending badge reminders are cancelled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // disabling animations
        overridePendingTransition(0, 0);

        // activity has no content view (see showBadge)
        super.onCreate(savedInstanceState);

        showBadge();

        // removing pending badge reminders
        NotificationHelper.getInstance(this).cancelReminder();
    }

    /**
     * A new intent only cancels reminders. It does not call showBadge, so the open dialog and the
     * queue are left as they are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // removing pending badge reminders
        NotificationHelper.getInstance(this).cancelReminder();
    }
}
