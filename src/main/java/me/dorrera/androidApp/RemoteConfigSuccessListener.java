/*
 * After a successful remote config fetch, activates the fetched values and then shows at most one
 * ad carousel in the result header, chosen by two config keys.
 */
package me.dorrera.androidApp;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import me.dorrera.androidApp.details.FacebookAdsCard;
import me.dorrera.androidApp.details.InstalAdsCard;

final class RemoteConfigSuccessListener implements OnSuccessListener {
    private final ResultActivity activity;

    RemoteConfigSuccessListener(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final Object ignored) {
        final ResultActivity activity = this.activity;
        final FirebaseRemoteConfig remoteConfig = activity.remoteConfig;
        // Values are read once activation completes, so the getters see the fetched values.
        remoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(final Task<Boolean> task) {
                // Runs whether or not activation succeeded, so the header is set from whatever
                // values are active at that point.
                applyConfig(activity, remoteConfig);
            }
        });
    }

    private void applyConfig(final ResultActivity activity, final FirebaseRemoteConfig remoteConfig) {

        final boolean show = remoteConfig.getBoolean("result_ad_show");
        final String type = remoteConfig.getString("result_ad_type");

        // Both cards are bound on every call, so a card that the config turns off is hidden as
        // well.
        final ResultListAdapter adapter = activity.header;
        final FacebookAdsCard facebook = adapter.adsCarouselFacebook;

        boolean useFb = false,
            useInstal = false;

        // With show true, type "instal" picks the Instal card and any other type picks Facebook;
        // with show false, both cards stay hidden.
        if (show) {
            useInstal = "instal".equals(type);
            useFb = !useInstal;
        }

        facebook.visible = useFb;
        facebook.bind();

        final InstalAdsCard instal = adapter.adsCarouselInstal;
        instal.visible = useInstal;
        instal.bind();
    }
}
