/*
 * Forwards the two notification actions that WearFromHandheldService builds into messages sent
 * through MessageTransmitter. A dismiss action sends only its path. An open-on-phone action
 * serializes the network extras into a byte payload and attaches an OpenOnPhoneCallback.
 * IntentService queues the intents and runs onHandleIntent for them one after another on a worker
 * thread.
 */
package me.dorrera.androidApp.wear;

import android.app.IntentService;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import logging.Logger;
import wa.MessageTransmitter;
import wa.OpenOnPhoneCallback;

public class WearActionForwardService extends IntentService {

    public WearActionForwardService() {
        super(WearActionForwardService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Any other action is ignored by the default branch, as is one spelled differently from
        // the strings set in WearFromHandheldService.
        switch (intent.getAction()) {
            case "me.dorrera.androidApp.DISMISS_CONNECT": {
                final MessageTransmitter messageTransmitter = new MessageTransmitter(this);
                messageTransmitter.send("wear:/dorrera/w/connected/dismiss", null, null);
                break;
            }
            case "me.dorrera.androidApp.OPEN_ON_PHONE": {
                try {
                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // ObjectOutputStream writes its own stream header ahead of the fields, so the
                    // receiver must read these bytes with an ObjectInputStream, in the same field
                    // order.
                    final ObjectOutputStream out = new ObjectOutputStream(bos);
                    // Both extras must be present, since writeUTF throws NullPointerException on
                    // null and the IOException handler below does not catch it. The payload order
                    // is ssid, bssid, the security ordinal, then the timestamp.
                    out.writeUTF(intent.getStringExtra("oopSsid"));
                    out.writeUTF(intent.getStringExtra("oopBssid"));
                    // A missing security extra is sent as 0.
                    out.writeInt(intent.getIntExtra("oopSecurity", 0));
                    out.writeLong(System.nanoTime());
                    // Closing flushes the fields ObjectOutputStream has buffered into bos; calling
                    // toByteArray before this could miss them.
                    out.close();

                    final MessageTransmitter messageTransmitter = new MessageTransmitter(this);
                    messageTransmitter.send("wear:/dorrera/w/open_on_phone", bos.toByteArray(), new OpenOnPhoneCallback(this));
                } catch (IOException ex) {
                    Logger.e(ex, "error writing parameters");
                }
                break;
            }
            default:
                break;
        }
    }
}
