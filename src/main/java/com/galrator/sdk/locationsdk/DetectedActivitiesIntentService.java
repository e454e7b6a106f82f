/*
 * Turns each activity-recognition result delivered by intent into at most one summary activity
 * posted on the default EventBus. Each probable activity over its confidence threshold sets a
 * category flag, and the highest-preference flag picks the activity posted.
 */
package com.galrator.sdk.locationsdk;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import me.dorrera.logging.Logger;

import org.greenrobot.eventbus.EventBus;

public class DetectedActivitiesIntentService extends IntentService {

    public DetectedActivitiesIntentService() {
        super("GTDetectedActService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The flags start false, so an empty activity list posts nothing.
        boolean isOnFoot = false, isStill = false, isVehicle = false;
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        String logStr = "";
        for (DetectedActivity currentAct : result.getProbableActivities()) {
            logStr += currentAct.toString() + "\n";
            // Activity types not listed, such as running, set no flag.
            switch (currentAct.getType()) {
                case DetectedActivity.STILL:
                    // The check is strictly above 50, so a confidence of exactly 50 does not
                    // count.
                    if (currentAct.getConfidence() > 50)
                        isStill = true;
                    break;
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.WALKING:
                    if (currentAct.getConfidence() > 50)
                        isOnFoot = true;
                    break;
                case DetectedActivity.IN_VEHICLE:
                case DetectedActivity.ON_BICYCLE:
                    // These need a higher threshold, above 90, and a bicycle reading is posted as
                    // IN_VEHICLE.
                    if (currentAct.getConfidence() > 90)
                        isVehicle = true;
                    break;
            }
        }
        Logger.debug("GTDetectedActService", logStr);
        // Post a single summarized activity, preferring on-foot over still over vehicle
        if (isOnFoot)
            EventBus.getDefault().post(new DetectedActivity(DetectedActivity.ON_FOOT, 100));
        else if (isStill)
            EventBus.getDefault().post(new DetectedActivity(DetectedActivity.STILL, 99));
        else if (isVehicle)
            EventBus.getDefault().post(new DetectedActivity(DetectedActivity.IN_VEHICLE, 99));
    }

}
