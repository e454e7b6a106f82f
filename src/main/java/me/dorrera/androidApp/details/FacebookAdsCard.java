package me.dorrera.androidApp.details;

import android.content.Context;
import android.os.Handler;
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

import com.facebook.ads.internal.h_2;
import com.facebook.ads.internal.m_2;
import com.facebook.ads.p$1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.R;
import timber.log.Timber;

/**
 * Carousel of Facebook native ads. The first bind starts the single request and later binds push
 * the loaded ads to the pager. The card is hidden unless visible is set, after a failure, or once
 * the manager reports zero ads.
 */
public final class FacebookAdsCard extends NetworkSectionView.SectionViewHolder implements com.facebook.ads.p.a_2 {
    protected ViewPager viewPager;
    protected ProgressBar loader;

    private com.facebook.ads.p adManager;
    private FacebookAdsAdapter adapter;

    /**
     * requested is never reset, so each card makes at most one ad request.
     */
    private boolean requested;
    private boolean failed;
    public boolean visible;

    public FacebookAdsCard(View itemView, NetworkSectionView view) {
        super(itemView, view, 0, 0);

        Context context = itemView.getContext();

        viewPager = (ViewPager) itemView.findViewById(R.id.details_ads_carousel_viewpager);

        adapter = new FacebookAdsAdapter(context);

        viewPager.setAdapter(adapter);

        loader = (ProgressBar) itemView.findViewById(R.id.details_ads_carousel_loader);

        adManager = new com.facebook.ads.p(view.context, "YOUR_FACEBOOK_PLACEMENT_ID");
        adManager.g = this;
    }

    @Override
    public final void a(com.facebook.ads.c_2 adError) {
        // Once failed is set, every later bind hides the card.
        Timber.e("facebook ad request failed (%d): %s", adError.i, adError.j);
        failed = true;
        bind();
    }

    @Override
    public final void q_() {
        bind();
    }

    @Override
    public final void bind() {
        if (!visible || failed) {
            a.setVisibility(View.GONE);

            return;
        }

        if (adManager.j && adManager.a() == 0) {
            a.setVisibility(View.GONE);

            return;
        }

        if (!requested) {
            requested = true;

            loader.setVisibility(View.VISIBLE);

            com.facebook.ads.p adManager = this.adManager;
            EnumSet<com.facebook.ads.m.b_2> mediaCacheImages = EnumSet.of(com.facebook.ads.m.b_2.NONE);

            m_2 newAdLoader = new m_2(
                    adManager.b, adManager.c, h_2.NATIVE_UNKNOWN, com.facebook.ads.p.a, adManager.d
            );

            adManager.h = newAdLoader;

            if (adManager.i) {
                // auto refresh is off: cancel the pending refresh
                newAdLoader.b = false;
                newAdLoader.c.removeCallbacks(newAdLoader.d);
            }

            adManager.h.e = new p$1(adManager, mediaCacheImages);

            adManager.h.a();
        } else if (adManager.j) {
            List<com.facebook.ads.m> ads = new ArrayList<>(7);

            // takes ads in rotation until the manager's ad count is reached
            for (int i = 0; ; ++i) {
                com.facebook.ads.p adManager = this.adManager;

                com.facebook.ads.m ad;

                if (adManager.e.size() == 0) {
                    ad = null;
                } else {
                    // f keeps growing across fills, and the index wraps modulo the list size. With
                    // 3 ads and f at 5, the next ad is e.get(2). From the second round on, a new m
                    // is built from the listed ad.
                    int counter = adManager.f;
                    adManager.f++;

                    ad = adManager.e.get(counter % adManager.e.size());

                    if (counter >= adManager.e.size()) {
                        ad = new com.facebook.ads.m(ad);
                    }
                }

                if (ad == null) break;
                // f has already been advanced when this check ends the loop. With a() at 2, one
                // fill moves f from 0 to 3.
                if (i >= this.adManager.a()) break;

                ads.add(ad);
            }

            loader.setVisibility(View.GONE);

            // The list swap is posted to the adapter's main-looper handler and does not run
            // inline.
            adapter.handler.post(new FacebookAdsUpdater(adapter, ads));
        }

        a.setVisibility(View.VISIBLE);
    }

    /**
     * Pager adapter. ads starts empty and is replaced only by FacebookAdsUpdater.
     */
    final class FacebookAdsAdapter extends android.support.v4.view.o {
        Handler handler;
        List<com.facebook.ads.m> ads;
        private LayoutInflater inflater;
        private int currentPosition = -1;
        private FacebookAdHolder currentHolder;

        public FacebookAdsAdapter(Context context) {
            handler = new Handler(context.getMainLooper());
            ads = Collections.emptyList();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final Object a(ViewGroup container, int position) {
            View adLayout = inflater.inflate(R.layout.card_ads_carousel_facebook, container, false);
            FacebookAdHolder holder = new FacebookAdHolder(adLayout);

            if (position < ads.size()) {
                holder.bindAd(ads.get(position));
            }

            container.addView(adLayout);
            adLayout.requestLayout();

            return holder;
        }

        @Override
        public final void a(int newPosition, Object object) {
            if (object != null) {
                if (currentHolder != null) {
                    int oldPosition = currentPosition;

                    if (oldPosition >= 0 && oldPosition < ads.size()) {
                        FacebookAdHolder.release(ads.get(oldPosition));
                    }
                }

                FacebookAdHolder newHolder = (FacebookAdHolder) object;

                currentHolder = newHolder;
                currentPosition = newPosition;

                if (newPosition < ads.size()) {
                    newHolder.bindAd(ads.get(newPosition));
                }

                if (newPosition >= 0 && newPosition < ads.size()) {
                    com.facebook.ads.m ad = ads.get(newPosition);

                    if (ad != null) {
                        ad.a(newHolder.callToAction);
                    }
                }
            }
        }

        @Override
        public final void a(ViewGroup container, int position, Object object) {
            container.removeView(((FacebookAdHolder) object).a);
        }

        @Override
        public final boolean a(View view, Object object) {
            // A page view matches when it is the holder's a.
            return view == ((FacebookAdHolder) object).a;
        }

        @Override
        public final int b() {
            return ads.size();
        }

        private final class FacebookAdHolder extends RecyclerView.w implements com.facebook.ads.d_2 {
            private Context context;
            private ViewGroup layout;
            private ImageView icon;
            private TextView title;
            private TextView body;

            Button callToAction;
            private LinearLayout adChoicesContainer;

            private com.facebook.ads.m ad;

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
            public final void a(com.facebook.ads.a_2 ad) {
            }

            @Override
            public final void a(com.facebook.ads.a_2 adData, com.facebook.ads.c_2 error) {
                Timber.e("facebook ad error (%d): %s", error.i, error.j);
            }

            /**
             * Binding the same instance again returns early. Otherwise the new ad's a is pointed
             * at this holder.
             */
            public final synchronized void bindAd(com.facebook.ads.m newAd) {
                if (ad == newAd) {
                    return;
                }

                ad = newAd;
                newAd.a = this;

                com.facebook.ads.m.a(newAd.d(), icon);

                String titleStr = newAd.f();

                if (titleStr != null) {
                    title.setText(titleStr);
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }

                String bodyStr = newAd.g();

                if (bodyStr != null) {
                    body.setText(bodyStr);
                    body.setVisibility(View.VISIBLE);
                } else {
                    body.setVisibility(View.GONE);
                }

                String callToActionStr = newAd.h();

                callToAction.setText(callToActionStr);

                // Cleared first so repeated binds do not stack views in the container.
                adChoicesContainer.removeAllViews();

                com.facebook.ads.b_2 adChoicesView = new com.facebook.ads.b_2(context, newAd);

                adChoicesContainer.addView(adChoicesView);
            }

            public static void release(com.facebook.ads.m ad) {
                if (ad != null) {
                    ad.s();
                }
            }
        }
    }
}
