/*
 * Header card that shows a city name over a picture, with a height derived from the screen width
 * and an info button that appears only when a city name is set. The constructor tints the info
 * icon, fixes the card height and adds a text shadow to the city text. Both the card and the info
 * button send their clicks to onClick, which hands them to the WifiCityImageHolder section by view
 * id.
 */
package me.dorrera.androidApp.details;

import androidx.core.view.ViewCompat;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import me.dorrera.androidApp.NetworkListAdapter;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.WifiCityImageHolder;
import me.dorrera.util.ContextUtils;

public class CityInfoHolder extends NetworkListAdapter.SectionHolder implements View.OnClickListener {

    private TextView cityView;

    private ImageButton infoButton;


    public CityInfoHolder (View itemView, NetworkListAdapter.Section item) {
        super(itemView, item);
        Context context = itemView.getContext();
        cityView = (TextView) itemView.findViewById(R.id.list_wifi_city);
        infoButton = (ImageButton) itemView.findViewById(R.id.list_wifi_info_button);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.wifi_manager_image_info);
        assert drawable != null;
        // mutate() gives this drawable its own state, so the multiply filter does not tint other
        // views that load the same resource.
        drawable.mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.wm_text_white_primary_disabled), PorterDuff.Mode.MULTIPLY);
        infoButton.setImageDrawable(drawable);
        infoButton.setOnClickListener(this);

        // Scaling the width by 0.4907
        int height = (int) scaleByHalfWidth(ContextUtils.getDisplayMetrics(context).widthPixels) - this.section.getMargin().bottom;
        float minHeight = ContextUtils.dpToPx(context, 128);
        if (height < minHeight) {
            height = (int) minHeight;
        }

        // Width is forced to match the parent while the height is the computed fixed value, and
        // requestLayout applies both.
        this.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.itemView.getLayoutParams().height = height;
        this.itemView.requestLayout();
        itemView.setOnClickListener(this);

        // Shadow radius, horizontal offset and vertical offset in dp
        int start = 4;
        int top = 1;
        int bottom = 1;
        cityView.setShadowLayer(
                ContextUtils.dpToPx(context, start),
                ContextUtils.dpToPx(context, top),
                // In RTL the vertical offset is negated.
                ContextUtils.dpToPx(context, ViewCompat.getLayoutDirection(cityView) == View.LAYOUT_DIRECTION_RTL ? -bottom : bottom),
                ContextCompat.getColor(context, R.color.wm_text_black_secondary));
    }

    /**
     * Truncates the product to a whole number before returning it as a float, so 1080 gives 530.0.
     */
    public static float scaleByHalfWidth(float value) {
        return (int) (value * 0.49074075f);
    }

    public final void setCity(String city) {
        // TextUtils.isEmpty treats null and an empty name alike, hiding the info button for both.
        infoButton.setVisibility(TextUtils.isEmpty(city) ? View.GONE : View.VISIBLE);
        cityView.setText(city);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two cases do nothing. The section is cast to WifiCityImageHolder, so
        // this holder must be built with that section type.
        switch (view.getId()) {
            case R.id.list_wifi_image:
                ((WifiCityImageHolder) section).refresh2();
                break;
            case R.id.list_wifi_info_button:
                ((WifiCityImageHolder) section).notifyImageChanged();
                break;
        }
    }


}
