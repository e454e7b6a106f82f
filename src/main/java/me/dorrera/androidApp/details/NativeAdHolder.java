/*
 * Fills an ad card from a com.facebook.ads NativeAd. Each text field and the rating bar are shown
 * only when the ad supplies a value, and the AdChoices view is rebuilt on every bind. bindAd
 * registers the container for interaction before filling the views, and destroyNativeAd is the
 * matching step that unregisters them.
 */
package me.dorrera.androidApp.details;

import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.AdChoicesView;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;


import me.dorrera.androidApp.FacebookAdSection;
import me.dorrera.androidApp.NetworkListAdapter;
import me.dorrera.androidApp.R;

public final class NativeAdHolder extends NetworkListAdapter.SectionHolder {
    public Button actionButton;

    private Context context;

    private ViewGroup adContainer;

    private ImageView iconView;

    private TextView titleView;

    private RatingBar ratingBar;

    private TextView bodyView;

    private LinearLayout adChoicesContainer;

    public NativeAdHolder(View view, FacebookAdSection ad) {
        super(view, ad);
        adContainer = (ViewGroup) view.findViewById(R.id.wifi_manager_container);
        iconView = (ImageView) view.findViewById(R.id.wifi_manager_native_ad_icon);
        titleView = (TextView) view.findViewById(R.id.wifi_manager_title);
        ratingBar = (RatingBar) view.findViewById(R.id.wifi_manager_native_ad_rating);
        bodyView = (TextView) view.findViewById(R.id.wifi_manager_native_ad_body);
        actionButton = (Button) view.findViewById(R.id.wifi_manager_native_ad_button);
        adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
        context = view.getContext();
    }


    /**
     * Accepts null so callers can release a slot that never received an ad.
     */
    public static void destroyNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    /**
     * Synchronized on the holder, so two binds on this holder run one after the other.
     */
    public final synchronized void bindAd(NativeAd nativeAd) {
        // The ad draws its icon into iconView once the container is registered with it.
        nativeAd.registerViewForInteraction(adContainer, (MediaView) null, iconView);

        String adTitle = nativeAd.getAdHeadline();
        // Views are hidden rather than left showing text from an earlier ad when this holder is
        // reused.
        if (adTitle != null) {
            titleView.setText(adTitle);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // When present, the star count comes from the scale and the filled amount from the value.
        NativeAdBase.Rating rating = nativeAd.getAdStarRating();
        if (rating != null) {
            // The scale is cast to int, so 5.0 gives five stars while a value such as 4.3 fills
            // part of the fifth.
            ratingBar.setNumStars((int) rating.getScale());
            ratingBar.setRating((float) rating.getValue());
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        String adBody = nativeAd.getAdBodyText();
        if (adBody != null) {
            bodyView.setText(adBody);
            bodyView.setVisibility(View.VISIBLE);
        } else {
            bodyView.setVisibility(View.GONE);
        }

        final String adButtonText = nativeAd.getAdCallToAction();
        // Unlike the other fields, the button is never hidden; a null call to action leaves it
        // with empty text.
        actionButton.setText(adButtonText);

        // Cleared first because the holder is reused; otherwise each bind would add another
        // AdChoices view.
        adChoicesContainer.removeAllViews();
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

    }

}
