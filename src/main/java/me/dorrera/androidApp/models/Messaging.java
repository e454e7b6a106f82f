package me.dorrera.androidApp.models;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Wrapper for Firebase Messaging.
 */
public final class Messaging {

    /**
     * Name of the topic used to send push notifications to all users.
     */
    public static final String TOPIC_ALL_USERS = "all_users";

    /**
     * Singleton instance.
     */
    public static final Messaging INSTANCE = new Messaging();

    private Messaging() {
        // singleton
    }

    /**
     * Subscribes the device to a topic.
     *
     * @param topic Name of the topic.
     * @return The [Task] component to register listeners, or observe success or failure events
     * raised from the Android SDK.
     */
    @NonNull
    public final Task<Void> subscribeTo(@NonNull String topic) {
        // Looks up the default FirebaseMessaging instance on each call, so the default Firebase
        // app must already be initialized. The task finishes later, so its success only shows once
        // a listener fires.
        return FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * Unsubscribes the device from a topic.
     *
     * @param topic Name of the topic.
     * @return The [Task] component to register listeners, or observe success or failure events
     * raised from the Android SDK.
     */
    @NonNull
    public final Task<Void> unsubscribeFrom(@NonNull String topic) {
        // As with subscribeTo, the result is only known once the returned task completes.
        return FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
