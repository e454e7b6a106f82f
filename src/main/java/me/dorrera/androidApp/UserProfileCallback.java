/*
 * Handles a loaded DorreraUser by calling GamificationManager.getInstance with the profile
 * activity and then passing the user to the static addGamificationProfile, in that order.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.system.GamificationManager;

final class UserProfileCallback implements DorreraUser.UserCallback {
  private final ProfileActivity activity;

  UserProfileCallback(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onResult(DorreraUser loaded) {
    (new Object[1])[0] = loaded;

    GamificationManager.getInstance(this.activity);
    GamificationManager.addGamificationProfile(loaded);
  }
}
