/*
 * Shows one tappable action row whose label carries a leading icon tinted with a fixed color
 * resource, plus an optional trailing button icon tinted with the theme's secondary text color.
 * The constructor does all the setup, and a tap anywhere on the row calls the inherited onAction
 * with 0.
 */
package me.dorrera.androidApp.details;

import androidx.core.widget.TextViewCompat;
import androidx.core.content.ContextCompat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.R;
import me.dorrera.util.ContextUtils;

public class ActionCard extends NetworkSectionView.SectionViewHolder implements View.OnClickListener {
    protected TextView actionText;

    /**
     * Passes 0 as buttonIconId, so the trailing button view is never fetched, tinted or made
     * visible here.
     */
    public ActionCard(View itemView, NetworkSectionView view, int layoutId, int tag, int textId, int iconId) {
        this(itemView, view, layoutId, tag, textId, iconId, 0);
    }

    public ActionCard(View itemView, NetworkSectionView view, int layoutId, int tag, int textId, int iconId, int buttonIconId) {
        super(itemView, view, layoutId, tag);
        actionText = (TextView) itemView.findViewById(R.id.details_action_text);

        // A textId of 0 leaves the label text as it already is in the view.
        if (textId != 0) {
            actionText.setText(textId);
        }

        Drawable icon = ContextCompat.getDrawable(itemView.getContext(), iconId);
        int color = ContextCompat.getColor(itemView.getContext(), R.color.dorrera_blue);
        assert icon != null;
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // users of the same resource drawable.
        icon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // The icon goes in the relative start slot, so it sits on the right in right-to-left
        // layouts.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(actionText, icon, null, null, null);

        if (buttonIconId != 0) {
            ImageView buttonIcon = (ImageView) itemView.findViewById(R.id.details_action_button);
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), buttonIconId);
            int tintColor = ContextUtils.getThemeColor(itemView.getContext(), android.R.attr.textColorSecondary);
            assert drawable != null;
            drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            buttonIcon.setImageDrawable(drawable);
            // This constructor only ever sets the button to VISIBLE, and only on this branch.
            buttonIcon.setVisibility(View.VISIBLE);
        }

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every tap on the row reports the same action index, 0.
        this.onAction(0);
    }
}
