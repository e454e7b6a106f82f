/*
 * Wraps one pending reaction as a one-argument function that, given the DAO, deletes the stored
 * rows for that reaction's suggestion id; the activity runs it through BlockRunnable on the
 * database's query executor.
 */
package me.dorrera.androidApp.reaction;

import me.dorrera.androidApp.database.PendingReaction;
import me.dorrera.androidApp.database.PendingReactionDao;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DeleteBySuggestionBlock extends Lambda implements Function1 {
    public final PendingReaction pendingReaction;

    public DeleteBySuggestionBlock(PendingReaction pendingReaction) {
        super(1);
        this.pendingReaction = pendingReaction;
    }

    public final void invoke(PendingReactionDao dao) {
        dao.deleteBySuggestionId(this.pendingReaction.getSuggestion_id());
    }

    /**
     * Generic Function1 entry point: it casts the argument to the DAO and returns Unit.
     */
    @Override
    public Object invoke(Object dao) {
        this.invoke((PendingReactionDao) dao);
        return Unit.INSTANCE;
    }
}
