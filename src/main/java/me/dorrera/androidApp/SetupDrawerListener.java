package me.dorrera.androidApp;

/**
 * Both callbacks run setupDrawer, so the enter transition starts whichever one fires.
 */
final class SetupDrawerListener implements com.e.b.e_2 {
  final ProfileTrophyDetailsActivity activity;

  SetupDrawerListener(ProfileTrophyDetailsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a() {
    activity.setupDrawer();
  }

  @Override
  public void b() {
    activity.setupDrawer();
  }

}
