package app.shared.core.intent

import android.app.PendingIntent
import android.content.Context
import android.os.Bundle

import androidx.annotation.IdRes
import androidx.navigation.NavDeepLinkBuilder

import me.dorrera.androidApp.MainActivity
import me.dorrera.androidApp.R

/**
 * Opens a destination of the main screen's navigation graph with its arguments, from outside the
 * app (a notification).
 */
class IntentRequest(@IdRes val destination: Int, val arguments: Bundle?) {

    /**
     * An immutable PendingIntent that starts MainActivity at the destination, above the graph's
     * start. One PendingIntent per request code; a later one replaces the extras of an earlier one.
     */
    fun pendingIntent(context: Context, requestCode: Int): PendingIntent =
        NavDeepLinkBuilder(context)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.xml.nav_main)
            .setDestination(destination)
            .setArguments(arguments)
            .createTaskStackBuilder()
            .getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)!!
}
