/*
 * RecyclerView adapter that flattens an array of Section objects into one list. Each section
 * reports its own row count, and a global position becomes a section-local one by subtracting the
 * counts of the sections before it. The items, query, security filter and sorter are held here and
 * shared by all sections. setQuery and setItems store them and then call refresh on every section
 * in array order. Sections report their changes back through notify helpers that add their own
 * section's offset.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.connect.CaptivePortalCheck;
import android.content.Context;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import me.dorrera.androidApp.connect.NetworkTester;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.connection.util.SecurityType;
import timber.log.Timber;

public final class SectionAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	protected final Context context;
	protected final Handler handler;
	protected final LayoutInflater inflater;
	/**
	 * Array order is display order; the view-type packing leaves room for at most 16 sections.
	 */
	protected Section[] sections; // how the content looks
	protected List<NetworkItem> items; // content

	protected CaptivePortalCheck.ProgressState sorter;
	protected String query;
	protected SecurityType filter;

	public SectionAdapter(Context c, Handler h, LayoutInflater i, Section[] s)
	{
		context = c;
		handler = h;
		inflater = i;
		sections = s;
		items = Collections.emptyList();
	}

	@Override
	public final int getItemCount()
	{
		int count = 0;
		for (final Section section : sections)
			count += section.getItemCount();
		return count;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// Subtracts section counts until the position falls inside one section, then packs that
		// section's index above bit 20 with its item type below. For example, counts [2,3] and
		// position 3 give section 1 and the type (1<<20)|itemType. A position past the end gives
		// 0.
		for (int s = 0; s < sections.length; s++)
		{
			final int count = sections[s].getItemCount();
			if (position < count)
				return (s << 20) | (sections[s].getItemType());
			else
				position -= count;
		}
		return 0;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// the section index is packed into bits 20-23 of the view type
		final int sid = (viewType & 0x00f00000) >>> 20;
		// Clears the section bits, leaving only the section's own item type.
		final int realViewType = ~0x00f00000 & viewType;
		return sections[sid].createViewHolder(parent, realViewType);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Same walk as getItemViewType; the section receives the position relative to its first
		// row, so counts [2,3] and position 3 bind local row 1.
		for (Section section : sections)
		{
			final int realItemCount = section.getItemCount();
			if (position < realItemCount)
			{
				section.bindViewHolder(holder, position);
				break;
			}
			position -= realItemCount;
		}
	}

	public abstract static class Section
	{
		protected final WifiSectionCard owner;
		public final int sectionIndex;

		public Section(WifiSectionCard o, int sectionIndex)
		{
			owner = o;
			this.sectionIndex = sectionIndex;
		}

		public abstract int getItemCount();

		public abstract int getItemType();

		public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int realItemType);

		public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int realItemPosition);

		public abstract void refresh();

		/**
		 * Always reports from the section's first row at its current offset; a count of zero or
		 * less sends nothing.
		 */
		protected final void notifyChanged(int realItemCount)
		{
			if (realItemCount <= 0)
				return;

			final SectionAdapter adapter = owner.adapter;
			// The offset comes from the current counts of the sections before this one, so those
			// counts must already reflect their new state.
			final int offset = adapter.getSectionOffset(sectionIndex);
			Timber.tag(getClass().getSimpleName()).d("notifyItemRangeChanged(%d+%d=%d, %d) %s",
					offset, 0, offset + 0, realItemCount, owner.sectionName);
			adapter.notifyItemRangeChanged(offset + 0, realItemCount);
		}

		protected final void notifyInserted(int realPosition, int realItemCount)
		{
			if (realItemCount <= 0)
				return;

			final SectionAdapter adapter = owner.adapter;
			final int offset = adapter.getSectionOffset(sectionIndex);
			Timber.tag(getClass().getSimpleName()).d("notifyItemRangeInserted(%d+%d=%d, %d) %s",
					offset, realPosition, offset + realPosition, realItemCount, owner.sectionName);
			adapter.notifyItemRangeInserted(offset + realPosition, realItemCount);
		}

		protected final void notifyRemoved(int realPosition, int realItemCount)
		{
			if (realItemCount <= 0)
				return;

			final SectionAdapter adapter = owner.adapter;
			final int offset = adapter.getSectionOffset(sectionIndex);
			Timber.tag(getClass().getSimpleName()).d("notifyItemRangeRemoved(%d+%d=%d, %d) %s",
					offset, realPosition, offset + realPosition, realItemCount, owner.sectionName);
			adapter.notifyItemRangeRemoved(offset + realPosition, realItemCount);
		}
	}

	/**
	 * Re-applies the current item list so that every section refreshes against the new query,
	 * filter and sorter.
	 */
	protected final void setQuery(String q, SecurityType f, CaptivePortalCheck.ProgressState s)
	{
		query = q;
		filter = f;
		sorter = s;
		setItems(items);
	}

	protected final void setItems(List<NetworkItem> i)
	{
		items = i;
		refreshSections();
	}

	protected final void refreshSections()
	{
		for (Section section : sections)
		{
			section.refresh();
		}
	}

	public final List<NetworkItem> getItems()
	{
		return items;
	}

	public final String getQuery()
	{
		return query;
	}

	public final SecurityType getFilter()
	{
		return filter;
	}

	/**
	 * Takes the first item with this network id and narrows the query to its SSID and security
	 * type with no sorter; if no item matches, nothing changes.
	 */
	protected final void selectItem(int id)
	{
		final List<NetworkItem> items = this.items;
		for (NetworkItem item : items)
		{
			if (item.networkId == id)
			{
				setQuery(item.ssid, item.security.securityType, null);
				break;
			}
		}
	}


	/**
	 * Sum of the item counts of all sections before the given index, so index 0 gives 0.
	 */
	public final int getSectionOffset(int section)
	{
		int offset = 0;
		for (int s = 0; s < section; s++)
		{
			offset += sections[s].getItemCount();
		}
		return offset;
	}

	public final CaptivePortalCheck.ProgressState getSorter()
	{
		return sorter;
	}
}
