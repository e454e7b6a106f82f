/*
 * Shows a swipeable ad carousel filled from an ApiInstalServeAdNative request that is sized by the
 * display density. bind() follows the same pattern as the other ad card: hidden while not visible,
 * after failure, or for an empty result; the first visible bind submits the request, and a later
 * bind posts an InstalAdsUpdater that swaps the adapter's list on the main looper. onResult stores
 * the AdList or marks failure, then re-enters bind(). Pages show a Picasso-loaded icon, a title, a
 * rating, body text and a button. Clicks resolve the destination URL through manual redirects on a
 * background thread and then open it, while the impression URL is requested once, without opening
 * anything.
 */
package me.dorrera.androidApp.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.requests.ApiInstalServeAdNative;
import me.dorrera.androidApp.requests.data.AdList;
import me.dorrera.util.ContextUtils;
import timber.log.Timber;

public final class InstalAdsCard extends NetworkSectionView.SectionViewHolder implements ApiResultCallback {
    protected ViewPager viewPager;
    protected ProgressBar loader;

    private AdList instalAd;
    private InstalAdsAdapter adapter;
    private boolean failed;
    private boolean requested;
    /**
     * Makes the impression URL fire at most once per card instance.
     */
    private boolean impressionTracked;
    public boolean visible;

    public InstalAdsCard(View itemView, NetworkSectionView view) {
        super(itemView, view, 1, 1);

        Context context = itemView.getContext();

        viewPager = (ViewPager) itemView.findViewById(R.id.details_ads_carousel_viewpager);

        adapter = new InstalAdsAdapter(context);

        viewPager.setAdapter(adapter);

        loader = (ProgressBar) itemView.findViewById(R.id.details_ads_carousel_loader);
    }

    /**
     * Network calls run on a new thread each time. The system "http.agent" property is used as the
     * User-Agent, and a null value means no User-Agent header is sent.
     */
    public final void openLink(String url_3, boolean launchIntent) {
        new Thread(() -> {
            String userAgent = System.getProperty("http.agent");

            InstalAdsCard.this.followUrl(url_3, userAgent, launchIntent);
        }).start();
    }

    // follows redirects by hand and opens the final url if asked to
    private void followUrl(String url_3, String userAgent, boolean launchIntent) {
        followUrl(url_3, userAgent, launchIntent, new HashSet<>());
    }

    /**
     * visited stops redirect cycles. For example, for A to B to A, the second add of A returns
     * false, so the loop is logged and the chain ends without opening anything.
     */
    private void followUrl(String url_3, String userAgent, boolean launchIntent, Set<String> visited) {
        if (!visited.add(url_3)) {
            Timber.e("url call redirect loop: %s", url_3);

            return;
        }

        HttpURLConnection connection = null;

        try {
            URL url = new URL(url_3);

            connection = (HttpURLConnection) url.openConnection();

            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }

            // Automatic redirects are off, so every hop passes through this method and its visited
            // check.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);

            int status = connection.getResponseCode();

            // Only 301, 302 and 303 are followed. Any other status, such as 307 or 404, is logged
            // as a bad response and ends the chain.
            switch (status) {
                case 301:
                case 302:
                case 303:
                    String location = connection.getHeaderField("Location");

                    if (location.startsWith("/")) {
                        location = url.getProtocol() + "://" + url.getAuthority() + location;
                    }

                    // The recursion runs inside the try, so this hop's connection stays open until
                    // the whole rest of the chain returns, and the finally block then disconnects
                    // it.
                    followUrl(location, userAgent, launchIntent, visited);

                    break;

                case 200:
                    // The view intent opens the URL that answered 200, which after redirects is
                    // the last hop, not the original URL. Impression calls pass false, so they
                    // only make the requests.
                    if (launchIntent) {
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW);

                        urlIntent.setData(Uri.parse(url_3));

                        sectionView.context.startActivity(urlIntent);
                    }

                    break;

                default:
                    String error = "url call bad response code: " + status;

                    Timber.e(new Exception(error), error);

                    break;
            }
        } catch (Exception e) {
            // Any exception on a hop is logged and ends that chain. Nothing is thrown back to the
            // thread's caller.
            Timber.e(e, "url call exception: %s", e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public final void bind() {
        if (!visible || failed) {
            view.setVisibility(View.GONE);

            return;
        }

        // A result that arrived empty hides the card for good.
        if (instalAd != null && instalAd.isEmpty()) {
            view.setVisibility(View.GONE);

            return;
        }

        if (!requested) {
            requested = true;

            loader.setVisibility(View.VISIBLE);

            // The request gets the screen density, and its response comes back through onResult.
            new ApiInstalServeAdNative(
                    ContextUtils.getDisplayMetrics(sectionView.context).density
            ).submit(this);
        } else {
            // Until a result arrives, bind() keeps the card visible with the spinner showing.
            if (instalAd != null) {
                loader.setVisibility(View.GONE);

                // The AdList itself is handed over as the page list, and the swap runs on the main
                // looper.
                adapter.handler.post(new InstalAdsUpdater(adapter, instalAd));
            }
        }

        view.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResult(ApiResult result) {
        if (result.success) {
            // A success replaces instalAd. A failure sets failed, which is never cleared here, so
            // the card stays hidden after that.
            instalAd = (AdList) result.getData();
        } else {
            Timber.e("instal ad request failed");

            failed = true;
        }

        bind();
    }

    final class InstalAdsAdapter extends PagerAdapter {
        Handler handler;
        List<AdList.Ad> ads;
        private LayoutInflater inflater;

        public InstalAdsAdapter(Context context) {
            handler = new Handler(context.getMainLooper());
            ads = Collections.emptyList();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View adLayout = inflater.inflate(R.layout.card_ads_carousel_instal, container, false);
            InstalAdHolder holder = new InstalAdHolder(adLayout);

            // Positions outside the current list produce a blank holder. The holder is the page
            // key used by destroyItem and isViewFromObject.
            if (position < ads.size()) {
                holder.bindAd(ads.get(position));
            }

            container.addView(adLayout);
            adLayout.requestLayout();

            return holder;
        }

        @Override
        public final void setPrimaryItem(ViewGroup container, int position, Object object) {
            // This adapter uses setPrimaryItem only for the impression. Ad binding happens in
            // instantiateItem. The card must be VISIBLE at that moment, or the impression waits
            // for a later call.
            if (object != null) {
                // calls the impression url once, when the card is shown
                if (!impressionTracked && InstalAdsCard.this.view.getVisibility() == View.VISIBLE && instalAd != null && !TextUtils.isEmpty(instalAd.impressionUrl)) {
                    impressionTracked = true;
                    openLink(instalAd.impressionUrl, false);
                }
            }
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((InstalAdHolder) object).itemView);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == ((InstalAdHolder) object).itemView;
        }

        @Override
        public final int getCount() {
            // Zero until the updater posts the list, so the pager starts with no pages.
            return ads.size();
        }

        private final class InstalAdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ViewGroup layout;
            private ImageView icon;
            private TextView title;
            private TextView body;

            private Button button;
            private RatingBar rating;

            private AdList.Ad data;

            public InstalAdHolder(View itemView) {
                super(itemView);

                layout = (ViewGroup) itemView.findViewById(R.id.ads_carousel_layout);
                icon = (ImageView) itemView.findViewById(R.id.ads_carousel_icon);
                title = (TextView) itemView.findViewById(R.id.ads_carousel_title);
                rating = (RatingBar) itemView.findViewById(R.id.ads_carousel_rating);
                body = (TextView) itemView.findViewById(R.id.ads_carousel_body);
                button = (Button) itemView.findViewById(R.id.ads_carousel_button);
                // Taps on the whole page and on its button go to the same click handler.
                layout.setOnClickListener(this);
                button.setOnClickListener(this);
            }

            /**
             * Unlike the other ad card's holder, this always rebinds, even for the same ad.
             */
            public final synchronized void bindAd(AdList.Ad ad) {
                this.data = ad;

                Context context = itemView.getContext();

                if (ad.iconImage == null) {
                    // With no icon URL, the icon's pending load is cancelled and its image is
                    // set to null.
                    Picasso.with(context).cancelRequest(icon);
                    icon.setImageDrawable(null);
                } else {
                    // load without any placeholder
                    Picasso.with(context).load(ad.iconImage).noPlaceholder().into(icon, null);
                }

                String title_3 = ad.title;

                if (title_3 != null) {
                    title.setText(title_3);
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }

                float stars = ad.rating;

                // A rating of zero or below hides the bar with INVISIBLE, which keeps its space,
                // rather than GONE.
                if (stars > 0f) {
                    rating.setRating(stars);
                    rating.setVisibility(View.VISIBLE);
                } else {
                    rating.setVisibility(View.INVISIBLE);
                }

                String subtitle = ad.text;

                if (subtitle != null) {
                    body.setText(subtitle);
                    body.setVisibility(View.VISIBLE);
                } else {
                    body.setVisibility(View.GONE);
                }

                String buttonText = ad.ctaText;

                // The button text is set directly, even when it is null.
                button.setText(buttonText);
            }

            @Override
            public final void onClick(View view) {
                // Clicks with no bound ad or an empty destinationUrl do nothing. Otherwise the URL is
                // followed and the last one is opened in a view intent.
                if (data != null) {
                    if (!TextUtils.isEmpty(data.destinationUrl)) {
                        openLink(data.destinationUrl, true);
                    }
                }
            }
        }
    }
}
