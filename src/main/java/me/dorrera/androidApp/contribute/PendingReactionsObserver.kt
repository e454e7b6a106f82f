package me.dorrera.androidApp.contribute

import android.view.View
import app.core.common.helpers.AppPreferences
import i.p.q_2
import me.dorrera.androidApp.database.PendingReaction

// Logs how many pending reactions arrived since the last visit
class PendingReactionsObserver(val view: View) : q_2<List<PendingReaction>?> {
  override fun onChanged(reactions: List<PendingReaction>?) {
    // Null or empty lists are ignored.
    if (!reactions.isNullOrEmpty()) {
      AppPreferences.getInstance(view.context).getLong("visited.PendingReactions").let {
        // Only reactions strictly newer than the stored visit time count; one with an equal
        // timestamp is not new.
        reactions.filter { reaction ->
          reaction.timestamp > it
        }
      }.let {
        s.a.a.d.a("newPendingReactions = ${it.size}")
      }
    }
  }
}
