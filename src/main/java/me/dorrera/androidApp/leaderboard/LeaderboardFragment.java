/*
 * Hosts the leaderboard screen. On view creation it switches the root switcher to its second child
 * and binds a presenter, passing this fragment as the pull-to-refresh listener. The presenter and
 * its Glide request manager are both created lazily. Neither exists before the first
 * onViewCreated, and the same presenter is reused when the view is recreated.
 */
package me.dorrera.androidApp.leaderboard;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lib.core.data.store.AppState;
import app.lib.core.leaderboard.LeaderboardPresenter;
import app.shared.core.base.BaseFragment;
import app.shared.core.extensions.ResourceUtils;

import com.bumptech.glide.RequestManager;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import me.dorrera.androidApp.R;

public final class LeaderboardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds views by id for the current view only. It is emptied in onDestroyView so a recreated
     * view never gets stale entries.
     */
    public HashMap viewCache;
    public final Lazy presenter;
    public final Lazy glide = ResourceUtils.lazyGlide(this);

    public LeaderboardFragment() {
        super(R.layout.fragment_leaderboard);
        // Builds the presenter with the fragment's lazy Glide manager; reading glide here creates
        // that manager if it does not exist yet.
        final class CreatePresenter extends Lambda<LeaderboardPresenter> implements Function0<LeaderboardPresenter> {
            @Override
            public LeaderboardPresenter invoke() {
                RequestManager value = (RequestManager) LeaderboardFragment.this.glide.getValue();
                return new LeaderboardPresenter(value);
            }

            public CreatePresenter() {
                super(0);
            }
        }
        this.presenter = LazyKt.lazy(new CreatePresenter());
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh only records the current time in AppState; the presenter observes it
        // and loads the leaderboard again.
        AppState.INSTANCE.setLastRefresh(System.currentTimeMillis());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // The switcher lookup is cached by id. Without a view, nothing is searched or stored.
        View switcherView = (View) this.viewCache.get(Integer.valueOf(R.id.leaderboard_root_switcher));
        if (switcherView == null) {
            View rootView = getView();
            if (rootView == null) {
                switcherView = null;
            } else {
                switcherView = rootView.findViewById(R.id.leaderboard_root_switcher);
                this.viewCache.put(Integer.valueOf(R.id.leaderboard_root_switcher), switcherView);
            }
        }
        ViewSwitcher viewSwitcher = (ViewSwitcher) switcherView;
        // Shows the switcher's second child. The presenter is then bound to the view's lifecycle
        // owner, so its work is tied to this view instance rather than to the fragment.
        viewSwitcher.setDisplayedChild(1);
        ((LeaderboardPresenter) this.presenter.getValue()).bind(getViewLifecycleOwner(), view, this);
    }
}
