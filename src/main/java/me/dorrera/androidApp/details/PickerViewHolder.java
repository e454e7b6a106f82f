package me.dorrera.androidApp.details;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.transform.ColorizeTransformation;

/**
 * Holds the views of one picker row and sends clicks on the whole row to the given listener. The
 * constructor prepares a home icon tinted with the given color, and a ColorizeTransformation in
 * the same color, for the code that binds the row.
 */
public final class PickerViewHolder extends RecyclerView.ViewHolder {
  public final int position;
  public final Drawable icon;
  public final ImageView pickerIcon;
  public final TextView pickerName;
  public final TextView pickerInfo;
  public final ColorizeTransformation iconTint;

  public PickerViewHolder(View itemView, int viewType, int color, View.OnClickListener clickListener) {
    super(itemView);
    // Holds the view type the holder was created for, not its adapter position.
    position = viewType;
    iconTint = new ColorizeTransformation(color);
    // mutate() keeps the tint on this icon only, so other uses of the same resource are not
    // recolored.
    icon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_home).mutate();
    icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    pickerIcon = (ImageView) itemView.findViewById(R.id.picker_icon);
    pickerName = (TextView) itemView.findViewById(R.id.picker_name);
    pickerInfo = (TextView) itemView.findViewById(R.id.picker_info);
    itemView.setOnClickListener(clickListener);
  }
}
