/*
 * Receives push messages and routes them by their "topic" extra. Only "progress" is handled, by
 * showing a gamification popup built from the message bundle.
 */
package me.dorrera.androidApp.system;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class PushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(final String senderId, final Bundle bundle) {

        final String recipientId = bundle.getString("topic");

        if(recipientId != null){

            // Topics other than "progress" fall through to default and are ignored, as are
            // messages without a "topic" extra.
            switch (recipientId){
                case "progress":
                    final GamificationManager manager = GamificationManager.getInstance(this);
                    if(bundle != null){
                        GamificationNotifier.showPopup(manager.context, bundle);
                    }
                    break;

                default:
                    break;
            }

        }
    }
}
