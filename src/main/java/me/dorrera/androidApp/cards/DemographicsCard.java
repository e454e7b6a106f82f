/*
 * Lays out the gender card and the age card side by side in a two-column layout. On first render
 * it inflates the columns and adds each card's freshly inflated view. On later renders it passes
 * each child view back to its card so the card can update it in place.
 */
package me.dorrera.androidApp.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.dorrera.androidApp.R;

/**
 * Shows the gender card and the age card side by side.
 */
public final class DemographicsCard implements DashboardCard {
    public GenderCard genderCard = new GenderCard();
    public AgeCard ageCard = new AgeCard();
    private final class DemographicsHolder {
        public FrameLayout left;
        public FrameLayout right;
    }
    /**
     * Holder of the most recently rendered view, which is also kept as that view's tag.
     */
    DemographicsHolder holder;

    @Override
    public final View render(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_dashboard_two_columns, parent, false);
            holder = new DemographicsHolder();
            holder.left = (FrameLayout) convertView.findViewById(R.id.dashboard_card_two_columns_left);
            holder.right = (FrameLayout) convertView.findViewById(R.id.dashboard_card_two_columns_right);

            // A null convertView makes each inner card inflate its own view, which then becomes
            // the only child of its column.
            holder.left.addView(genderCard.render(inflater, null, null));
            holder.right.addView(ageCard.render(inflater, null, null));

            convertView.setTag(holder);
        }
        else {
            // getChildAt(0) works because the first-render branch put exactly one view in each
            // column.
            holder = (DemographicsHolder) convertView.getTag();
            genderCard.render(inflater, holder.left.getChildAt(0), holder.left);
            ageCard.render(inflater, holder.right.getChildAt(0), holder.right);
        }

        return convertView;
    }
}
