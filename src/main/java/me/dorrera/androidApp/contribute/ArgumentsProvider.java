package me.dorrera.androidApp.contribute;

import android.os.Bundle;

import i.m.b.m_2;

import n.p.b.a;
import n.p.c.j_2;

/**
 * Supplies the fragment's arguments bundle. A missing bundle is an error, not an empty result.
 */
public final class ArgumentsProvider extends j_2 implements a<Bundle> {
    public final m_2 $fragment;

    public ArgumentsProvider(m_2 fragment) {
        super(0);
        this.$fragment = fragment;
    }

    @Override
    public final Bundle invoke() {
        Bundle bundle = this.$fragment.l_3;
        if (bundle != null) {
            return bundle;
        }
        throw new IllegalStateException(j.a.b.a.a.u("Fragment ").append(this.$fragment).append(" has null arguments").toString());
    }
}
