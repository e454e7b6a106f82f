/*
 * Renders the dashboard gender card as a pie chart with the share of the larger group. menCount
 * and womenCount are public fields that callers set before render. On first inflation render
 * resolves the theme and palette colors and builds the holder. On reuse it reads the holder from
 * the view tag and turns off chart animation. The larger group is drawn first and its percentage
 * and label are shown.
 */
package me.dorrera.androidApp.cards;

import android.content.Context;
import android.content.res.ColorStateList;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.view.PieChartView;
import me.dorrera.util.ContextUtils;

public class GenderCard implements DashboardCard {
    public int menCount;
    public int womenCount;
    /**
     * Colors are resolved only when a new view is inflated, so a render with a recycled view uses
     * the colors stored by an earlier inflation.
     */
    private int neutralColor;
    private int menColor;
    private int womenColor;
    private final class GenderHolder {
        public PieChartView chart;
        public TextView percentageText;
        public TextView genderText;
    }


    private GenderHolder holder;

    @Override
    public final View render(LayoutInflater inflater, View convertView, ViewGroup parent) {
        Context context = inflater.getContext();

        if (convertView == null) {
            ColorStateList textColorStateList = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
            // The assert only runs when assertions are enabled; otherwise a null list fails on the
            // next line.
            assert textColorStateList != null;
            neutralColor = textColorStateList.getDefaultColor();
            menColor = ContextCompat.getColor(context, R.color.dorrera_blue);
            womenColor = ContextCompat.getColor(context, R.color.dorrera_red);

            convertView = inflater.inflate(R.layout.card_dashboard_gender, parent, false);
            holder = new GenderHolder();
            holder.chart = (PieChartView) convertView.findViewById(R.id.dashboard_gender_chart);
            holder.percentageText = (TextView) convertView.findViewById(R.id.dashboard_gender_percentage);
            holder.genderText = (TextView) convertView.findViewById(R.id.dashboard_gender_gender);

            convertView.setTag(holder);
        }
        else {
            holder = (GenderHolder) convertView.getTag();
            holder.chart.setAnimated(false);
        }

        // An int sum, so counts whose sum exceeds Integer.MAX_VALUE wrap around.
        int total = menCount + womenCount;

        // With no counts the chart gets a single zero slice in the neutral color.
        if (total == 0) {
            holder.chart.setColors(new int[]{neutralColor});
            holder.chart.setValues(new int[]{0});
            holder.percentageText.setText("--%");
            holder.genderText.setText(R.string.dashboard_card_gender_no_data);
        }
        else {
            int percentage;

            // Ties go to the women branch, e.g. 50 and 50 show 50% with the women label.
            if (menCount > womenCount) {
                // The float result is truncated, not rounded: 2 men of 3 gives 66.66, shown as
                // 66%.
                percentage = (int) ((menCount * 100.0f) / total);

                holder.chart.setColors(new int[]{menColor, womenColor});
                holder.chart.setValues(new int[]{menCount, womenCount});

                holder.genderText.setText(R.string.dashboard_card_gender_men);
            }
            else {
                percentage = (int) ((womenCount * 100.0f) / total);

                holder.chart.setColors(new int[]{womenColor, menColor});
                holder.chart.setValues(new int[]{womenCount, menCount});

                holder.genderText.setText(R.string.dashboard_card_gender_women);
            }

            holder.percentageText.setText(String.format(Locale.getDefault(), "%d%%", percentage));
        }

        return convertView;
    }

}
