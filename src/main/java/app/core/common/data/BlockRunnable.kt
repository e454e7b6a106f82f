package app.core.common.data

import app.shared.common.repository.PendingReactionRepository

import me.dorrera.androidApp.database.PendingReactionDao

/**
 * Runs the block with the repository's pending reaction DAO, on the thread that runs it.
 */
class BlockRunnable(
    private val repository: PendingReactionRepository,
    private val block: (PendingReactionDao) -> Unit
) : Runnable {

    override fun run() {
        block(repository.database.pendingReactionDao())
    }
}
