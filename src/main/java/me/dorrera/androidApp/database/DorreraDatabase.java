package me.dorrera.androidApp.database;

import android.content.Context;

import e.a.a.t.h_2;

import i.w.i_2;

import n.p.b.l_2;

public abstract class DorreraDatabase extends i_2 {
    public static final Companion Companion = new Companion();

    public abstract PlaceDao placeDao();

    public abstract SuggestionDao suggestionDao();

    public abstract SearchDao searchDao();

    public abstract ReactionDao reactionDao();

    public abstract PendingReactionDao pendingReactionDao();

    /**
     * Hands block to the database's query executor, which decides the thread it runs on; block
     * receives this database instance.
     */
    public final void runInQueryExecutor(l_2<? super DorreraDatabase, n.l_2> block) {
        getQueryExecutor().execute(() -> block.invoke(this));
    }

    public static final class Companion extends h_2<DorreraDatabase, Context> {
        private Companion() {
            super(DorreraDatabase$Companion$1.INSTANCE);
        }
    }
}
