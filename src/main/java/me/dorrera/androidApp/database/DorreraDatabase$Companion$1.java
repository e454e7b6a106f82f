package me.dorrera.androidApp.database;

import android.content.Context;

import androidx.room.Room;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DorreraDatabase$Companion$1 extends Lambda<DorreraDatabase> implements Function1<Context, DorreraDatabase> {
    public static final DorreraDatabase$Companion$1 INSTANCE = new DorreraDatabase$Companion$1();

    public DorreraDatabase$Companion$1() {
        super(1);
    }

    @Override
    public final DorreraDatabase invoke(Context it) {
        // Only the application context is passed on, so the database never keeps an activity or
        // service alive.
        // Queries may run on the main thread, and a schema version change drops and recreates the
        // tables instead of migrating them.
        return Room.databaseBuilder(it.getApplicationContext(), DorreraDatabase.class, "app.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }
}
