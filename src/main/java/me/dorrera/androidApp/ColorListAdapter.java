package me.dorrera.androidApp;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The rows of the map's "about colors" dialog: a pin in each network color with its name and
 * what it means. The three arrays run in parallel.
 */
final class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {
	private final LayoutInflater inflater;
	private final int[] items;
	private final int[] info;
	private final int[] colors;

	ColorListAdapter(Context context, int[] items, int[] info, int[] colors) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.info = info;
		this.colors = colors;
	}

	@Override
	public int getItemCount() {
		return items.length;
	}

	@Override
	public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ColorViewHolder(inflater.inflate(R.layout.list_item_color_info, parent, false));
	}

	@Override
	public void onBindViewHolder(ColorViewHolder holder, int position) {
		holder.icon.setColorFilter(colors[position], PorterDuff.Mode.SRC_IN);
		holder.title.setText(items[position]);
		holder.info.setText(info[position]);
	}

	static final class ColorViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView title;
		final TextView info;

		ColorViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.list_item_icon);
			title = (TextView) itemView.findViewById(R.id.list_item_title);
			info = (TextView) itemView.findViewById(R.id.list_item_info);
		}
	}
}
