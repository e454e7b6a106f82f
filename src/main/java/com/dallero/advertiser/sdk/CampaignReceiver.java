/*
 * Forwards each received broadcast to CampaignService by copying its action, data and extras into
 * a new service intent, then hands the same broadcast to an optional receiver whose class name
 * comes from manifest meta-data. The service start and the delegate call do not depend on each
 * other: a missing service only logs a warning and the delegate still runs. Any failure while
 * loading or calling the delegate is caught and logged, so that part never throws out of
 * onReceive.
 */
package com.dallero.advertiser.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class CampaignReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger logger = LoggerFactory.getLogger(context, CampaignReceiver.class.getName(), intent);
        // An explicit component intent, so the copy reaches only CampaignService;
        // putExtras(intent) copies every extra of the incoming broadcast.
        Intent intent2 = new Intent(context, CampaignService.class);
        intent2.setAction(intent.getAction());
        intent2.setData(intent.getData());
        intent2.putExtras(intent);
        // startService returns null when no matching service component is found, which is how a
        // missing manifest entry is detected.
        if (context.startService(intent2) == null) {
            logger.warn("Service " + CampaignService.class.getName() + " not definied in manifest. Please add tag <service android:name=\"com.dallero.advertiser.sdk.CampaignService\" android:exported=\"false\"/> inside application tag in AndroidManifest.xml");
        }
        BroadcastEvent event = new BroadcastEvent(context, intent, logger);
        // An optional receiver declared in the manifest meta-data gets the same broadcast
        String delegateClassName = MetaData.getString(event.context, "instal_delegate_receiver", event.logger);
        if (!TextUtils.isEmpty(delegateClassName)) {
            try {
                // The delegate is created through its no-argument constructor; a class without an
                // accessible one ends in the InstantiationException or IllegalAccessException
                // branches below.
                Object newInstance = Class.forName(delegateClassName).newInstance();
                if (newInstance instanceof BroadcastReceiver) {
                    ((BroadcastReceiver) newInstance).onReceive(event.context, event.intent);
                    event.logger.info("Delegate receiver " + delegateClassName + " successfully invoked");
                } else {
                    event.logger.warn("Class " + delegateClassName + " does not implement android.content.BroadcastReceiver");
                }
            } catch (ClassNotFoundException e) {
                event.logger.error("Class " + delegateClassName + " not found", e);
            } catch (InstantiationException e2) {
                event.logger.error("Unable to instantiate class " + delegateClassName, e2);
            } catch (IllegalAccessException e3) {
                event.logger.error("Unable to instantiate class " + delegateClassName, e3);
            } catch (Throwable th) {
                // Catching Throwable also covers exceptions thrown inside the delegate's own
                // onReceive, so they do not escape this receiver.
                event.logger.error("Error invoking delegate receiver " + delegateClassName, th);
            }
        }
    }
}
