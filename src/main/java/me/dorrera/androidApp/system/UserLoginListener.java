package me.dorrera.androidApp.system;

import me.dorrera.androidApp.data.DorreraUser;

/**
 * Sends the refreshed user's details to the game profile the server did not have yet.
 */
final class UserLoginListener implements DorreraUser.UserCallback {
    private final GamificationManager manager;

    UserLoginListener(GamificationManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResult(DorreraUser user) {
        GamificationManager.addGamificationProfile(user);
    }
}
