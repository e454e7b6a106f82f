/*
 * Interface for dashboard cards that build or recycle their own view.
 */
package me.dorrera.androidApp.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface DashboardCard {
    View render(LayoutInflater inflater, View convertView, ViewGroup parent);
}
