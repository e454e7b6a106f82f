/*
 * Picasso load callback that calls the activity's setupDrawer on both success and error, so the
 * postponed enter transition starts either way.
 */
package me.dorrera.androidApp;

import com.squareup.picasso.Callback;

final class SetupDrawerListener implements Callback {
  final ProfileTrophyDetailsActivity activity;

  SetupDrawerListener(ProfileTrophyDetailsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess() {
    activity.setupDrawer();
  }

  @Override
  public void onError() {
    activity.setupDrawer();
  }

}
