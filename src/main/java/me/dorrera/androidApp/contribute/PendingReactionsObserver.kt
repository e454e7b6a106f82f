/*
 * Counts pending reactions newer than the last-visit time stored in AppPreferences and logs the
 * count.
 */
package me.dorrera.androidApp.contribute

import android.view.View
import app.core.common.helpers.AppPreferences
import androidx.lifecycle.Observer
import me.dorrera.androidApp.database.PendingReaction
import timber.log.Timber

// Logs how many pending reactions arrived since the last visit
class PendingReactionsObserver(val view: View) : Observer<List<PendingReaction>?> {
  override fun onChanged(reactions: List<PendingReaction>?) {
    if (!reactions.isNullOrEmpty()) {
      // A reaction counts only when its timestamp is strictly greater; with 1000 stored,
      // timestamps 900, 1000 and 1200 give 1.
      AppPreferences.getInstance(view.context).getLong("visited.PendingReactions").let {
        reactions.filter { reaction ->
          reaction.timestamp > it
        }
      }.let {
        Timber.d("newPendingReactions = ${it.size}")
      }
    }
  }
}
