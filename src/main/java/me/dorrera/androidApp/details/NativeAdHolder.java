package me.dorrera.androidApp.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.m;

import me.dorrera.androidApp.FacebookAdSection;
import me.dorrera.androidApp.NetworkListAdapter;
import me.dorrera.androidApp.R;

/**
 * Row for a native ad in the network list. The ad object is passed to bindAd rather than kept
 * here.
 */
public final class NativeAdHolder extends NetworkListAdapter.ListViewHolder {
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
     * Accepts null, so callers can release a slot that never received an ad.
     */
    public static void destroyNativeAd(m nativeAd) {
        if (nativeAd != null) {
            nativeAd.s();
        }
    }

    /**
     * Every optional field is either filled and shown or set to GONE, so a recycled holder never
     * shows the previous ad's text.
     */
    public final synchronized void bindAd(m nativeAd) {
        m.a(nativeAd.d(), iconView);

        String adTitle = nativeAd.f();
        if (adTitle != null) {
            titleView.setText(adTitle);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // When present, the star count comes from b and the filled amount from a.
        m.c_2 rating = nativeAd.i();
        if (rating != null) {
            ratingBar.setNumStars((int) rating.b);
            ratingBar.setRating((float) rating.a);
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        String adBody = nativeAd.g();
        if (adBody != null) {
            bodyView.setText(adBody);
            bodyView.setVisibility(View.VISIBLE);
        } else {
            bodyView.setVisibility(View.GONE);
        }

        final String adButtonText = nativeAd.h();
        actionButton.setText(adButtonText);

        // Cleared first so that binding again leaves exactly one ad-choices view in the container.
        adChoicesContainer.removeAllViews();
        com.facebook.ads.b_2 adChoicesView = new com.facebook.ads.b_2(context, nativeAd);
        adChoicesContainer.addView(adChoicesView);

    }

}
