/*
 * Renders two BaseCards side by side in a two-column layout. The first render inflates the
 * container and adds a newly inflated view from each card to its column. Later renders give each
 * card the column's existing child, so the cards update their own views.
 */
package me.dorrera.androidApp.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dorrera.androidApp.R;

/**
 * Shows two cards side by side.
 */
public final class PairedCard extends BaseCard {
    private BaseCard leftCard;
    private BaseCard rightCard;
    private final class ColumnsHolder {
        public ViewGroup left;
        public ViewGroup right;
    }

    ColumnsHolder holder;

    /**
     * The two cards are stored as given and rendered into the left and right columns.
     */
    public PairedCard(BaseCard left, BaseCard right) {
        this.leftCard = left;
        this.rightCard = right;
    }

    @Override
    public final View render(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_dashboard_two_columns, parent, false);
            holder = new ColumnsHolder();
            holder.left = (ViewGroup) convertView.findViewById(R.id.dashboard_card_two_columns_left);
            holder.right = (ViewGroup) convertView.findViewById(R.id.dashboard_card_two_columns_right);

            // Each column holds exactly one child after this, which the recycle branch relies on.
            holder.left.addView(leftCard.render(inflater, null, null));
            holder.right.addView(rightCard.render(inflater, null, null));

            convertView.setTag(holder);
        }
        else {
            holder = (ColumnsHolder) convertView.getTag();
            // The returned views are ignored here because each card updates the child that is
            // already attached.
            leftCard.render(inflater, holder.left.getChildAt(0), holder.left);
            rightCard.render(inflater, holder.right.getChildAt(0), holder.right);
        }

        return convertView;
    }
}
