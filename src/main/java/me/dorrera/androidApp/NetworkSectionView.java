package me.dorrera.androidApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dorrera.androidApp.requests.data.WimapNetwork;

/**
 * A column of sections for one network, each section a holder whose view is added to the parent
 * in the order createViewHolders returns them. Holders report their actions to the
 * SectionActionListener.
 */
public abstract class NetworkSectionView {
	public final Context context;
	private final SectionActionListener listener;
	private final SectionViewHolder[] holders;
	public WimapNetwork network;

	public NetworkSectionView(Context context, ViewGroup parent, SectionActionListener listener) {
		this.context = context;
		this.listener = listener;
		holders = createViewHolders(parent, LayoutInflater.from(context));
		for (SectionViewHolder holder : holders) {
			parent.addView(holder.view);
		}
	}

	protected abstract SectionViewHolder[] createViewHolders(ViewGroup parent, LayoutInflater inflater);

	public void setNetwork(WimapNetwork network) {
		this.network = network;
	}

	/**
	 * Stores the network and binds every section to it.
	 */
	public final void bindNetwork(WimapNetwork network) {
		setNetwork(network);
		updateSections();
	}

	public final void updateSections() {
		for (SectionViewHolder holder : holders) {
			holder.bind();
			holder.refresh();
		}
	}

	public final void refresh() {
		for (SectionViewHolder holder : holders) {
			holder.refresh();
		}
	}

	public interface SectionActionListener {
		void onAction(int action, int section, Object... data);
	}

	public static class SectionViewHolder {
		public final View view;
		protected final NetworkSectionView sectionView;
		private final int id;
		private final int action;

		public SectionViewHolder(View view, NetworkSectionView sectionView, int id) {
			this(view, sectionView, id, 0);
		}

		public SectionViewHolder(View view, NetworkSectionView sectionView, int id, int action) {
			this.view = view;
			this.sectionView = sectionView;
			this.id = id;
			this.action = action;
		}

		/**
		 * Shows or hides the section for the current network.
		 */
		public void bind() {
		}

		/**
		 * Updates the section's content.
		 */
		public void refresh() {
		}

		protected final void onAction(int index) {
			notifyListener(index);
		}

		/**
		 * Reports the section's action, moved on by index, with its data.
		 */
		protected final void notifyListener(int index, Object... data) {
			sectionView.listener.onAction(action + index, id, data);
		}
	}
}
