/*
 * Shows the objectives of one trophy, named by an intent extra, in a list that enters and leaves
 * through shared element transitions. onCreate postpones the enter transition until setupDrawer
 * starts it, and requests the gamification profile if the user is logged in. updateProfileTip
 * finds the matching objective group and posts it to the adapter; it runs when the profile
 * arrives, when GamificationManager reports refreshed data between onStart and onStop, and on a
 * new intent. handleScroll turns drags past scrollThreshold into the closing path in
 * resetUserState, which the closing flag makes run only once.
 */
package me.dorrera.androidApp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import android.view.animation.DecelerateInterpolator;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.List;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiGamificationProfile;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.util.GamificationUtils;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class ProfileTrophyDetailsActivity extends NavigationDrawerActivity implements ApiResultCallback,
    GamificationManager.ObjectivesListener {

  int trophyIndex;
  boolean animateIcon;

  RecyclerView trophyList;
  TrophyDetailsAdapter adapter;
  private GamificationUser gamificationUser;
  private RequestToken profileRequest;

  private int scrollThreshold;
  private boolean closing;
  /** Where the finger went down on the list; TrophyDetailsTouchListener measures drags from it. */
  int touchStartY;

  private String trophyName;

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  final void setupDrawer() {
    // Starts the enter transition postponed in onCreate, then raises the toolbar after the
    // platform's long animation time.
    startPostponedEnterTransition();
    setToolbarElevation(true, getResources().getInteger(android.R.integer.config_longAnimTime));
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  final void setToolbarElevation(boolean show, long delay) {
    // Elevation is set through translationZ, which exists only from API 21.
    if (Build.VERSION.SDK_INT >= 21) {
      Toolbar toolbar = this.toolbar;
      if (show) {
        float elevation = getResources().getDimension(R.dimen.elevation_toolbar);
        if (toolbar.getTranslationZ() != elevation) {
          toolbar.animate()
              .setInterpolator(new DecelerateInterpolator(2.5f))
              .setDuration(300)
              .setStartDelay(delay)
              .translationZ(elevation);
        }
      } else {
        // Hiding cancels any pending rise first; otherwise a delayed animation could lift the
        // toolbar back up.
        toolbar.animate().cancel();
        toolbar.setTranslationZ(0f);
      }
    }
  }

  /**
   * The toolbar is raised only while dy is 0. With scrollThreshold 24 px, dy 30 and
   * isPastScrollThreshold true, the screen closes and false is returned. With dy 30 and false, the
   * icon turns to X and false is returned. With dy 10 and true, it shows ARROW and returns true.
   * Once closing is set, nothing happens and false is returned.
   */
  public boolean handleScroll(int dy, boolean isPastScrollThreshold) {
    boolean handled = false;
    if (!closing) {
      setToolbarElevation(dy == 0, 0);
      if (dy > scrollThreshold && isPastScrollThreshold) {
        resetUserState();
      } else {
        setBurgerState(dy > scrollThreshold ? MaterialMenuDrawable.IconState.X : MaterialMenuDrawable.IconState.ARROW, true);
        handled = isPastScrollThreshold;
      }
    }
    return handled;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    animateIcon = intent.getBooleanExtra("profile_trophy_deatils_animate_icon", true);
    String trophyName = intent.getStringExtra("profile_trophy_deatils_name");

    // trophyList is non-null only if onCreate built the layout, so a new name is ignored on a
    // screen without content.
    if (trophyName != null && trophyList != null) {
      this.trophyName = trophyName;
      updateProfileTip();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The enter transition waits until setupDrawer calls startPostponedEnterTransition.
    ActivityCompat.postponeEnterTransition(this);
    overridePendingTransition(0, 0);

    animateIcon = getIntent().getBooleanExtra("profile_trophy_deatils_animate_icon", true);
    trophyName = getIntent().getStringExtra("profile_trophy_deatils_name");

    // Without a trophy name no layout is set and no request is sent.
    if (trophyName != null) {
      setContentView(R.layout.activity_profile_trophy_details);
      setupToolbar();
      setBurgerState(MaterialMenuDrawable.IconState.BURGER, false);

      scrollThreshold = getResources().getDimensionPixelSize(R.dimen.vertical_spacing_large);

      trophyList = (RecyclerView) findViewById(R.id.profile_trophy_details_list);
      adapter = new TrophyDetailsAdapter(trophyList);
      adapter.setHasStableIds(true);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
      trophyList.setLayoutManager(layoutManager);

      RecyclerView.ItemAnimator itemAnimator = trophyList.getItemAnimator();
      // Change animations are turned off, so updating an item replaces it in place instead of
      // cross-fading.
      if (itemAnimator instanceof SimpleItemAnimator) {
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
      }

      trophyList.setAdapter(adapter);
      // The trophy name is used as the transition name, so the shared element transition matches
      // the list with the view of the same name.
      ViewCompat.setTransitionName(trophyList, trophyName);
      trophyList.setOnTouchListener(new TrophyDetailsTouchListener(this));

      if (DorreraUser.isLoggedIn(this)) {
        DorreraUser me = DorreraUser.getCached(this);
        profileRequest = new ApiGamificationProfile(me.cacheKey()).submit(this);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // The listener registered here is removed in onStop, so refresh callbacks arrive only while
    // the activity is started.
    GamificationManager.getInstance((Context) this).addListener(this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    GamificationManager.getInstance((Context) this).removeListener(this);
  }

  @Override
  public void onBackPressed() {
    resetUserState();
  }

  private void resetUserState() {
    if (!closing) {
      // Setting closing first blocks repeat calls from back presses and from handleScroll during
      // the exit transition.
      closing = true;
      setToolbarElevation(false, 0);

      ActivityCompat.finishAfterTransition(this);
      setBurgerState(MaterialMenuDrawable.IconState.BURGER, true);
    }
  }

  @Override
  public void finish() {
    super.finish();
    // The exit animation is turned off only after super.finish has run.
    overridePendingTransition(0, 0);
  }

  // Shows the objective group of the requested trophy
  private void updateProfileTip() {
    String trophyName = this.trophyName;
    if (trophyName != null) {
      // gamificationUser is still null until a successful profile response arrives, and that null
      // is passed on as is.
      List<GamificationUtils.ObjectiveGroup> groups = GamificationUtils.buildObjectiveGroups(this, gamificationUser, false);

      for (GamificationUtils.ObjectiveGroup group : groups) {
        // Only the first group whose objective name equals the trophy name is shown; if none
        // match, the screen is left as it is.
        if (trophyName.equals(group.objective.name)) {
          TrophyDetailsAdapter adapter = this.adapter;
          if (group != null) {
            trophyList.post(new TrophyDetailsUpdateRunnable(adapter, group));
          }
          setBurgerState(MaterialMenuDrawable.IconState.ARROW, true);

          if (Build.VERSION.SDK_INT >= 21) {
            new Handler(getMainLooper()).post(new TrophyDetailsEnterRunnable(this, group));
          }
          break;
        }
      }
    }
  }

  @Override
  public final void onResult(ApiResult result) {
    if (RequestManager.matches(profileRequest, result)) {
      if (result.success) {
        // On failure the earlier profile is kept, and the groups are rebuilt anyway.
        gamificationUser = (GamificationUser) result.getData();
      }

      updateProfileTip();
    }
  }

  @Override
  protected int getCurrentSection() {
    return -1;
  }

  @Override
  public final void onObjectivesRefreshed() {
    updateProfileTip();
  }

  @Override
  public final void onIconsRefreshed() {
    updateProfileTip();
  }

}
