/*
 * Finds the Application behind a Context: the context itself if it is one, otherwise its
 * application context. It throws a RuntimeException when neither is an Application.
 */
package me.dorrera.util;

import android.app.Application;
import android.content.Context;

public final class AppContexts {
    public static Application getApplication(final Context context) {
        if (Application.class.isInstance(context)) {
            return (Application) context;
        }

        final Context appContext = context.getApplicationContext();

        if (Application.class.isInstance(appContext)) {
            return (Application) appContext;
        }

        throw new RuntimeException("error extracting application context");
    }
}
