/*
 * Row showing a line chart with a date, a value and its unit. It listens to the chart: a selected
 * point stores its index, and a faded highlight resets the index to -1. Either event notifies the
 * optional update callback. bindValue formats a byte count and splits it into number and unit.
 */
package me.dorrera.androidApp.details;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.view.LineChartView;
import me.dorrera.util.StringUtils;

public final class GraphViewHolder extends RecyclerView.ViewHolder implements LineChartView.PointSelectionListener {
  private final TextView countView;
  private final TextView unitView;
  public final TextView dateView;
  public final LineChartView chartView;
  /**
   * Optional; when it is null, selection changes are only recorded.
   */
  public GraphUpdateCallback selectionListener;
  /**
   * Holds -1 when no chart point is highlighted.
   */
  public int selectedIndex;

  public GraphViewHolder(View itemView) {
    super(itemView);
    dateView = (TextView) itemView.findViewById(R.id.profile_summary_graph_date);
    countView = (TextView) itemView.findViewById(R.id.profile_summary_graph_count);
    unitView = (TextView) itemView.findViewById(R.id.profile_summary_graph_unit);
    chartView = (LineChartView) itemView.findViewById(R.id.profile_summary_graph_chart);
    chartView.setListener(this);
    selectedIndex = -1;
  }

  public final void bindValue(long value) {
    // The formatted text must contain a space between number and unit. Without it, split has only
    // one part and split[1] throws ArrayIndexOutOfBoundsException.
    final String formattedValue = StringUtils.formatBytes(value);
    final String[] split = formattedValue.split(" ");
    countView.setText(split[0]);
    unitView.setText(split[1]);
  }

  @Override
  public final void onPointSelected(int index) {
    selectedIndex = index;
    if (selectionListener != null) {
      selectionListener.onGraphUpdated();
    }
  }

  @Override
  public final void onHighlightFaded() {
    selectedIndex = -1;
    if (selectionListener != null) {
      selectionListener.onGraphUpdated();
    }
  }

  public interface GraphUpdateCallback {
    void onGraphUpdated();
  }
}
