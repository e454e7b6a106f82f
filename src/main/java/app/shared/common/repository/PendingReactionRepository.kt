package app.shared.common.repository

import android.content.Context

import androidx.lifecycle.LiveData

import app.shared.core.common.SingletonHolder

import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.database.PendingReaction

/**
 * The reactions waiting for the user: suggestions whose network the user used near its place.
 */
class PendingReactionRepository private constructor(context: Context) {

    @JvmField
    val database: DorreraDatabase = (DorreraDatabase.Companion).getInstance(context.applicationContext)

    /**
     * Every pending reaction, updated as rows come and go.
     */
    val pendingReactions: LiveData<List<PendingReaction>> = database.pendingReactionDao().getAll()

    companion object : SingletonHolder<PendingReactionRepository, Context>(::PendingReactionRepository)
}
