/*
 * Fills a card with a Facebook native ad: headline, star rating, body text, call-to-action button
 * and the AdChoices icon. The headline, rating and body are each hidden when the ad has no value
 * for them. Binding ends by registering the button and icon view with the ad for interaction.
 */
package me.dorrera.androidApp.details;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import me.dorrera.androidApp.R;

/**
 * Native ad view holder.
 */
public final class NativeAdViewHolder extends RecyclerView.ViewHolder {
  private ViewGroup container;
  private ImageView icon;
  private TextView title;
  private RatingBar ratingBar;
  private TextView body;
  private Button callToAction;
  private LinearLayout adChoices;
  private Context context;

  public NativeAdViewHolder(View itemView) {
    super(itemView);
    container = (ViewGroup) itemView.findViewById(R.id.wifi_manager_container);
    icon = (ImageView) itemView.findViewById(R.id.wifi_manager_native_ad_icon);
    title = (TextView) itemView.findViewById(R.id.wifi_manager_title);
    ratingBar = (RatingBar) itemView.findViewById(R.id.wifi_manager_native_ad_rating);
    body = (TextView) itemView.findViewById(R.id.wifi_manager_native_ad_body);
    callToAction = (Button) itemView.findViewById(R.id.wifi_manager_native_ad_button);
    adChoices = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
    context = itemView.getContext();
  }

  /**
   * Setup the ads view holder contents.
   *
   * @param nativeAd the native ad to render
   */
  public final synchronized void bindNativeAd(NativeAd nativeAd) {
    // nativeAd is dereferenced here, so it must be non-null when this method is called.
    final String title_ = nativeAd.getAdHeadline();
    if (title_ != null) {
      title.setText(title_);
      title.setVisibility(View.VISIBLE);
    } else {
      title.setVisibility(View.GONE);
    }

    final NativeAd.Rating adRating = nativeAd.getAdStarRating();
    if (adRating != null) {
      // The scale sets the number of stars and the value how many are filled; for example, scale 5
      // and value 4.5 show four and a half of five stars.
      ratingBar.setNumStars((int) adRating.getScale());
      ratingBar.setRating((float) adRating.getValue());
      ratingBar.setVisibility(View.VISIBLE);
    } else {
      ratingBar.setVisibility(View.GONE);
    }

    final String body_ = nativeAd.getAdBodyText();
    if (body_ != null) {
      body.setText(body_);
      body.setVisibility(View.VISIBLE);
    } else {
      body.setVisibility(View.GONE);
    }

    final String callToAction_ = nativeAd.getAdCallToAction();
    // Set even when null, in which case the button shows no text.
    callToAction.setText(callToAction_);

    // Removes the AdChoicesView from an earlier binding, so a recycled holder shows only one.
    adChoices.removeAllViews();
    AdChoicesView adChoice = new AdChoicesView(context, nativeAd);
    adChoices.addView(adChoice);

    if (nativeAd != null) {
      // Only the call-to-action button is registered, so only taps on it go to the ad SDK as
      // interactions. The ad draws its icon into icon.
      nativeAd.registerViewForInteraction(callToAction, (MediaView) null, icon);
    }
  }
}
