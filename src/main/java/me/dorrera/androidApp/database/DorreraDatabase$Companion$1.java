package me.dorrera.androidApp.database;

import android.content.Context;

import i.p.i0.a;
import i.w.i_2;

import n.p.b.l_2;
import n.p.c.j_2;

public final class DorreraDatabase$Companion$1 extends j_2 implements l_2<Context, DorreraDatabase> {
    public static final DorreraDatabase$Companion$1 INSTANCE = new DorreraDatabase$Companion$1();

    public DorreraDatabase$Companion$1() {
        super(1);
    }

    @Override
    public final DorreraDatabase invoke(Context it) {
        // Only the application context is passed on, so the database never keeps an activity or
        // service alive.
        i_2.a builder = a.h(it.getApplicationContext(), DorreraDatabase.class, "app.db");
        // Builder options are set directly on the builder's fields before building.
        builder.h = true;
        builder.i_4 = false;
        builder.j_3 = true;
        i_2 database = builder.b();
        return (DorreraDatabase) database;
    }
}
