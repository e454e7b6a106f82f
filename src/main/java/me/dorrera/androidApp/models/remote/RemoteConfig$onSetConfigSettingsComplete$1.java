package me.dorrera.androidApp.models.remote;

import j.e.b.c.m.e_2;
import j.e.b.c.m.j_2;

import n.p.c.i_2;

import s.a.a;

/**
 * Logs the outcome of applying the settings. A failure is logged with its exception and is not
 * retried.
 */
public final class RemoteConfig$onSetConfigSettingsComplete$1<TResult> implements e_2<Void> {
    public static final RemoteConfig$onSetConfigSettingsComplete$1 INSTANCE = new RemoteConfig$onSetConfigSettingsComplete$1();

    public final void onComplete(j_2<Void> it) {
        i_2.e(it, "it");
        if (it.q()) {
            a.d.a("setConfigSettingsAsync: ok", new Object[0]);
        } else {
            a.d.d(it.l(), "setConfigSettingsAsync: failed", new Object[0]);
        }
    }
}
