/*
 * Holder for the card's expand/collapse button row. setTextRes and setText set its label, its text
 * color and an optional trailing icon tinted with the same color. A tap anywhere on the row calls
 * toggleExpanded on the section card.
 */
package me.dorrera.androidApp.details;

import androidx.core.widget.TextViewCompat;
import androidx.core.content.ContextCompat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.WifiSectionCard;

public class WifiManagerButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final WifiSectionCard listener;
    private final TextView button;

    public WifiManagerButtonViewHolder(View view, WifiSectionCard listener) {
        super(view);
        this.listener = listener;
        button = (TextView) view.findViewById(R.id.wifi_manager_button);
        // The listener is on the whole row, not only the text view, so the full row area responds.
        view.setOnClickListener(this);
    }

    public final void setTextRes(int textId, int iconRes, int color) {
        // Resolves the string resource, then does the same work as setText.
        setText(itemView.getResources().getString(textId), iconRes, color);
    }

    public final void setText(CharSequence text, int iconRes, int color) {
        button.setText(text);
        button.setTextColor(color);
        // An iconRes of 0 clears all four compound drawables. Any other id is loaded and mutated,
        // so the shared resource keeps its own color, then tinted with MULTIPLY and placed after
        // the text.
        if (iconRes == 0) {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(button, 0, 0, 0, 0);
        } else {
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), iconRes);
            assert drawable != null;
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(button, null, null, drawable, null);
        }
    }

    @Override
    public void onClick(View view) {
        listener.toggleExpanded();
    }
}
