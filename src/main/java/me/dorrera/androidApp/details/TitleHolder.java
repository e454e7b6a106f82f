/*
 * Dialog row holding only a title view; the given listener handles clicks on the whole row, and
 * callers set the text through the public titleView.
 */
package me.dorrera.androidApp.details;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.dorrera.androidApp.R;

public class TitleHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;

    public TitleHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.wifi_manager_dialog_title);
        itemView.setOnClickListener(listener);
    }

}
