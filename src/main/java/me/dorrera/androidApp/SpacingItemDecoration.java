/*
 * Item decoration that reads a small vertical spacing dimension once, at construction, and adds it
 * as a bottom offset under list rows.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(Context context) {
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing_small);
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // A view with no adapter position gets no offset here, so its rect keeps whatever values
        // it came in with.
        if (recyclerView.getChildViewHolder(view).getAdapterPosition() != RecyclerView.NO_POSITION) {
            rect.set(0, 0, 0, this.spacing);
        }
    }
}
