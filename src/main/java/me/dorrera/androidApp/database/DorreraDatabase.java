/*
 * Room database for the app that exposes five DAOs. The Companion singleton holder is given a
 * factory that opens the database from a Context.
 */
package me.dorrera.androidApp.database;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.shared.core.common.SingletonHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class DorreraDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion();

    public abstract PlaceDao placeDao();

    public abstract SuggestionDao suggestionDao();

    public abstract SearchDao searchDao();

    public abstract ReactionDao reactionDao();

    public abstract PendingReactionDao pendingReactionDao();

    /**
     * Hands the block to Room's query executor with this database as its argument, so it runs off
     * the calling thread and gives the caller nothing back.
     */
    public final void runInQueryExecutor(Function1<? super DorreraDatabase, Unit> block) {
        getQueryExecutor().execute(() -> block.invoke(this));
    }

    public static final class Companion extends SingletonHolder<DorreraDatabase, Context> {
        private Companion() {
            super(DorreraDatabase$Companion$1.INSTANCE);
        }
    }
}
