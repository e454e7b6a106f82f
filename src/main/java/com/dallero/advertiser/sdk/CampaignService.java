package com.dallero.advertiser.sdk;

import android.app.IntentService;
import android.content.Intent;

/**
 * Handles the install-referrer broadcasts that CampaignReceiver forwards: the campaign referrer
 * is logged.
 */
public class CampaignService extends IntentService {

    public CampaignService() {
        super("CampaignService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            new Logger(CampaignService.class.getName()).info("Campaign referrer: " + intent.getStringExtra("referrer"));
        }
    }
}
