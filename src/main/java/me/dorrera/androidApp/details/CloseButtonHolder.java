/*
 * Wires the close icon and the text button of a rating card. The icon is tinted with the theme's
 * secondary inverse text color. The two clicks map to dismissing or postponing the rating on the
 * RatingCard passed to the constructor, which registers this holder as the click listener for both
 * views.
 */
package me.dorrera.androidApp.details;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrera.androidApp.NetworkListAdapter;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.RatingCard;
import me.dorrera.util.ContextUtils;

public class CloseButtonHolder extends NetworkListAdapter.SectionHolder implements View.OnClickListener {

    public CloseButtonHolder (View view, RatingCard card) {
        super(view, card);

        ImageView buttonView = (ImageView) view.findViewById(R.id.wifi_manager_close_button);
        TextView clickActionView = (TextView) view.findViewById(R.id.wifi_manager_button);

        Context context = view.getContext();

        ColorStateList textColor = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondaryInverse);
        Drawable buttonDrawable = ContextCompat.getDrawable(context, R.drawable.ic_close);
        assert textColor != null && buttonDrawable != null;
        // Only the list's default color is used, so the icon keeps one tint regardless of pressed
        // or disabled state.
        int defaultColor = textColor.getDefaultColor();
        buttonDrawable.mutate();
        // mutate() above keeps this tint from spreading to other users of the same icon resource.
        buttonDrawable.setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
        buttonView.setImageDrawable(buttonDrawable);
        buttonView.setOnClickListener(this);
        clickActionView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // section is the RatingCard given to the constructor, which is why this cast holds.
        RatingCard card = (RatingCard) section;
        switch (v.getId()) {
            case R.id.wifi_manager_close_button:
                card.dismissRating();
                break;
            case R.id.wifi_manager_button:
                card.postponeRating();
                break;
        }
    }


}
