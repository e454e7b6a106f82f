/*
 * Shows a swipeable carousel of native ads loaded through NativeAdsManager, requesting 7 ads.
 * bind() works as a small state machine. The card is hidden while not visible, after a failure, or
 * when loading finished with no ads. The first visible bind starts the load and shows the spinner.
 * A bind after loading collects the ads and posts a FacebookAdsUpdater to the adapter's
 * main-looper handler, which swaps in the list and refreshes the pager. The manager callbacks
 * onAdsLoaded and onAdError both re-enter bind(). As pages become primary, the adapter unregisters
 * the previous page's ad and registers the new page's button and icon for interaction.
 */
package me.dorrera.androidApp.details;

import android.content.Context;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.R;
import timber.log.Timber;

public final class FacebookAdsCard extends NetworkSectionView.SectionViewHolder implements NativeAdsManager.Listener {
    protected ViewPager viewPager;
    protected ProgressBar loader;

    private NativeAdsManager adManager;
    private FacebookAdsAdapter adapter;

    private boolean requested;
    private boolean failed;
    /**
     * The owner sets this flag. While it is false, bind() hides the card and never starts a
     * request.
     */
    public boolean visible;

    public FacebookAdsCard(View itemView, NetworkSectionView view) {
        super(itemView, view, 0, 0);

        Context context = itemView.getContext();

        viewPager = (ViewPager) itemView.findViewById(R.id.details_ads_carousel_viewpager);

        adapter = new FacebookAdsAdapter(context);

        viewPager.setAdapter(adapter);

        loader = (ProgressBar) itemView.findViewById(R.id.details_ads_carousel_loader);

        // Asks for 7 ads. Setting the listener routes load results back into onAdsLoaded and
        // onAdError, and from there into bind().
        adManager = new NativeAdsManager(view.context, "YOUR_FACEBOOK_PLACEMENT_ID", 7);
        adManager.setListener(this);
    }

    @Override
    public final void onAdError(AdError adError) {
        Timber.e("facebook ad request failed (%d): %s", adError.getErrorCode(), adError.getErrorMessage());
        // failed is never cleared here, so after one error every later bind() keeps the card
        // hidden.
        failed = true;
        bind();
    }

    @Override
    public final void onAdsLoaded() {
        bind();
    }

    @Override
    public final void bind() {
        if (!visible || failed) {
            this.view.setVisibility(View.GONE);

            return;
        }

        // A finished load that produced no unique ads hides the card.
        if (adManager.isLoaded() && adManager.getUniqueNativeAdCount() == 0) {
            this.view.setVisibility(View.GONE);

            return;
        }

        // requested makes loadAds run only once. Binds between the request and its completion take
        // neither branch and just keep the card visible with the spinner.
        if (!requested) {
            requested = true;

            loader.setVisibility(View.VISIBLE);

            adManager.loadAds(NativeAdBase.MediaCacheFlag.NONE);
        } else if (adManager.isLoaded()) {
            // The capacity of 7 matches the number of ads requested from the manager.
            List<NativeAd> ads = new ArrayList<>(7);

            // takes ads in rotation until the manager's ad count is reached
            for (int i = 0; i < adManager.getUniqueNativeAdCount(); ++i) {
                NativeAd ad = adManager.nextNativeAd();

                // A null from nextNativeAd ends collection early, so the list can hold fewer ads
                // than the count.
                if (ad == null) break;

                ads.add(ad);
            }

            loader.setVisibility(View.GONE);

            // The list swap is posted instead of applied directly, so the adapter change and
            // notifyDataSetChanged run on the main looper.
            adapter.handler.post(new FacebookAdsUpdater(adapter, ads));
        }

        // This is reached on the request branch, the loaded branch, and while a load is still
        // pending.
        this.view.setVisibility(View.VISIBLE);
    }

    final class FacebookAdsAdapter extends PagerAdapter {
        Handler handler;
        List<NativeAd> ads;
        private LayoutInflater inflater;
        /**
         * -1 means no page has been primary yet, so the first setPrimaryItem call releases
         * nothing.
         */
        private int currentPosition = -1;
        private FacebookAdHolder currentHolder;

        public FacebookAdsAdapter(Context context) {
            handler = new Handler(context.getMainLooper());
            ads = Collections.emptyList();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View adLayout = inflater.inflate(R.layout.card_ads_carousel_facebook, container, false);
            FacebookAdHolder holder = new FacebookAdHolder(adLayout);

            // Positions beyond the current list get an empty holder. The holder itself is the page
            // key that isViewFromObject matches.
            if (position < ads.size()) {
                holder.bindAd(ads.get(position));
            }

            container.addView(adLayout);
            adLayout.requestLayout();

            return holder;
        }

        @Override
        public final void setPrimaryItem(ViewGroup container, int newPosition, Object object) {
            // ViewPager can call this repeatedly for the same page. Each call unregisters the ad
            // at the previous position and then registers the ad at the new position, so a repeat
            // on the same page re-registers that ad.
            if (object != null) {
                if (currentHolder != null) {
                    int oldPosition = currentPosition;

                    if (oldPosition >= 0 && oldPosition < ads.size()) {
                        currentHolder.release(ads.get(oldPosition));
                    }
                }

                FacebookAdHolder newHolder = (FacebookAdHolder) object;

                currentHolder = newHolder;
                currentPosition = newPosition;

                if (newPosition < ads.size()) {
                    // bindAd returns at once when this holder already shows the same ad, so
                    // repeated primary calls do not rebuild the views.
                    newHolder.bindAd(ads.get(newPosition));
                }

                if (newPosition >= 0 && newPosition < ads.size()) {
                    NativeAd ad = ads.get(newPosition);

                    if (ad != null) {
                        // Only the call-to-action button and the icon are registered, with no
                        // media view, so taps on those two views are handled by the ad SDK.
                        ad.registerViewForInteraction(newHolder.callToAction, (MediaView) null, newHolder.icon);
                    }
                }
            }
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((FacebookAdHolder) object).itemView);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // A page view matches when it is the holder's itemView.
            return view == ((FacebookAdHolder) object).itemView;
        }

        @Override
        public final int getCount() {
            // The count starts at 0 from the empty list, so the pager shows no pages until an
            // updater runs.
            return ads.size();
        }

        /**
         * Holds one page's views and the ad last bound to it. Of the SDK listener callbacks, only
         * errors do anything, and they are only logged.
         */
        private final class FacebookAdHolder extends RecyclerView.ViewHolder implements NativeAdListener {
            private Context context;
            private ViewGroup layout;
            private ImageView icon;
            private TextView title;
            private TextView body;

            Button callToAction;
            private LinearLayout adChoicesContainer;

            /**
             * Compared by reference in bindAd to skip rebinding the same ad instance.
             */
            private NativeAd ad;

            public FacebookAdHolder(View itemView) {
                super(itemView);

                layout = (ViewGroup) itemView.findViewById(R.id.ads_carousel_layout);
                icon = (ImageView) itemView.findViewById(R.id.ads_carousel_icon);
                title = (TextView) itemView.findViewById(R.id.ads_carousel_title);
                body = (TextView) itemView.findViewById(R.id.ads_carousel_body);
                callToAction = (Button) itemView.findViewById(R.id.ads_carousel_button);
                adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);

                context = itemView.getContext();
            }

            @Override
            public final void onAdLoaded(Ad ad) {
            }

            @Override
            public final void onAdClicked(Ad ad) {
            }

            @Override
            public final void onLoggingImpression(Ad ad) {
            }

            @Override
            public final void onMediaDownloaded(Ad ad) {
            }

            @Override
            public final void onError(Ad adData, AdError error) {
                Timber.e("facebook ad error (%d): %s", error.getErrorCode(), error.getErrorMessage());
            }

            /**
             * Binding the same instance again returns early. Otherwise the new ad's listener is
             * this holder.
             */
            public final synchronized void bindAd(NativeAd newAd) {
                if (ad == newAd) {
                    return;
                }

                ad = newAd;
                newAd.setAdListener(this);

                String titleStr = newAd.getAdHeadline();

                // A null headline hides the title view instead of showing empty text.
                if (titleStr != null) {
                    title.setText(titleStr);
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }

                String bodyStr = newAd.getAdBodyText();

                if (bodyStr != null) {
                    body.setText(bodyStr);
                    body.setVisibility(View.VISIBLE);
                } else {
                    body.setVisibility(View.GONE);
                }

                String callToActionStr = newAd.getAdCallToAction();

                // The call-to-action text is set even when it is null.
                callToAction.setText(callToActionStr);

                // The old AdChoices view is removed first, so when the holder is rebound to
                // another ad the container keeps only the new ad's view.
                adChoicesContainer.removeAllViews();

                AdChoicesView adChoicesView = new AdChoicesView(context, newAd, true);

                adChoicesContainer.addView(adChoicesView);
            }

            /**
             * Unregisters the ad passed in, which the caller looks up by its old position, not
             * this holder's own field. A null ad is ignored.
             */
            public void release(NativeAd ad) {
                if (ad != null) {
                    ad.unregisterView();
                }
            }
        }
    }
}
