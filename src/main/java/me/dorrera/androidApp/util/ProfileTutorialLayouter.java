/*
 * Runnable that ProfileTutorialStarter posts after the dialog is shown. It reads spacing
 * dimensions and view sizes, stores computed positions in the shared ProfileTutorial fields, and
 * places the icons, rays, text and crown. It also sets tinted placeholder and crown drawables. The
 * size reads depend on the views having been laid out, because getWidth and getHeight return 0
 * before that. The stored values, such as centerX, meIconStartY, textStartY, textEndY and
 * crownBaseY, are left on the tutorial for later use.
 */
package me.dorrera.androidApp.util;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import me.dorrera.androidApp.R;
import me.dorrera.util.ContextUtils;

/**
 * Runnable that lays out and initializes the Profile Tutorial dialog
 */
final class ProfileTutorialLayouter implements Runnable {

    private final ProfileTutorial profileTutorial;

    ProfileTutorialLayouter(ProfileTutorial profileTutorial) {
        this.profileTutorial = profileTutorial;
    }

    @Override
    public final void run() {
        ProfileTutorial tutorial = profileTutorial;

        // read dimensions
        Resources res = tutorial.context.getResources();
        tutorial.itemTranslation = res.getDimension(R.dimen.vertical_spacing_medium);
        tutorial.iconShift = res.getDimension(R.dimen.vertical_spacing_large);
        tutorial.crownShift = res.getDimension(R.dimen.vertical_spacing_xlarge);
        tutorial.rightOffset = res.getDimension(R.dimen.profile_tutorial_icon_big_size_with_border);
        tutorial.iconWidth = res.getDimension(R.dimen.profile_tutorial_icon_small_size_with_border);

        // The rays size uses the measured height, while the dialog and text sizes use the laid-out
        // values.
        float raysSize = tutorial.raysIcon.getMeasuredHeight();
        float textHeight = tutorial.textLayout.getHeight();
        float dialogWidth = tutorial.explainLayout.getWidth();
        float dialogHeight = tutorial.explainLayout.getHeight();

        // adjust start positions
        tutorial.centerX = dialogWidth / 2 - tutorial.rightOffset / 2;
        // The big icon is centred vertically, then shifted down by itemTranslation.
        tutorial.meIconStartY = dialogHeight / 2 + tutorial.itemTranslation - tutorial.rightOffset / 2;

        tutorial.meIcon.setX(tutorial.centerX);
        tutorial.meIcon.setY(tutorial.meIconStartY);

        // The left icon overlaps the big one: with iconWidth 60 and centerX 150 it starts at 102
        // and ends at 162, so 12 px sit behind the big icon.
        tutorial.leftIcon.setX(tutorial.centerX - tutorial.iconWidth * 4 / 5);
        tutorial.leftIcon.setY(dialogHeight / 2 + tutorial.itemTranslation - tutorial.iconWidth / 2);

        // The right icon starts a fifth of its width before the big icon's right edge: 150 + 100 −
        // 12 = 238.
        tutorial.rightIcon.setX(tutorial.centerX + tutorial.rightOffset - tutorial.iconWidth / 5);
        tutorial.rightIcon.setY(dialogHeight / 2 + tutorial.itemTranslation - tutorial.iconWidth / 2);

        tutorial.raysIcon.setX(dialogWidth / 2 - raysSize / 2);
        tutorial.raysIcon.setY(dialogHeight / 2 + tutorial.itemTranslation - raysSize / 2);

        // The text starts at the dialog's bottom edge; that position and crownShift are stored as
        // the text's start and end Y.
        tutorial.textLayout.setY(tutorial.textStartY = dialogHeight);
        // The explain layout is pushed down by the text height plus crownShift.
        tutorial.explainLayout.setY(textHeight + tutorial.crownShift);
        tutorial.textEndY = tutorial.crownShift;

        // set placeholders for icons
        Drawable placeholder = ContextCompat.getDrawable(tutorial.context, R.drawable.profile_user_placeholder);
        assert placeholder != null;
        int placeholderColor = ContextCompat.getColor(tutorial.context, R.color.dorrera_blue);
        placeholder.mutate().setColorFilter(placeholderColor, PorterDuff.Mode.SRC_ATOP);
        tutorial.meIcon.setImageDrawable(placeholder);
        tutorial.leftIcon.setImageDrawable(placeholder);
        tutorial.rightIcon.setImageDrawable(placeholder);

        // set crown
        Drawable crown = ContextCompat.getDrawable(tutorial.context, R.drawable.profile_leaderboard_crown);
        assert crown != null;
        int tintColor = ContextCompat.getColor(tutorial.context, R.color.dorrera_gold);
        crown.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        tutorial.crownIcon.setImageDrawable(crown);

        // The crown sits 6 dp left of and 14 dp above the big icon and is rotated 36 degrees
        // counterclockwise; its Y is kept as crownBaseY.
        tutorial.crownIcon.setX(tutorial.centerX - ContextUtils.dpToPx(tutorial.context, 6));
        tutorial.crownIcon.setY(tutorial.crownBaseY = tutorial.meIconStartY - ContextUtils.dpToPx(tutorial.context, 14));
        tutorial.crownIcon.setRotation(-36);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With no outline provider, the crown casts no elevation shadow.
            tutorial.crownIcon.setOutlineProvider(null);
        }
    }
}
