package wa;

import android.content.Context;
import android.content.Intent;
import android.support.wearable.activity.ConfirmationActivity;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

import logging.Logger;

/**
 * Shows the "open on phone" confirmation once the handheld got the message.
 */
public final class OpenOnPhoneCallback implements ResultCallback<MessageApi.SendMessageResult> {
    private final Context context;

    public OpenOnPhoneCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(MessageApi.SendMessageResult result) {
        if (!result.getStatus().isSuccess()) {
            Logger.e("open on phone not sent: %s", result.getStatus());
            return;
        }

        final Intent intent = new Intent(context, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
