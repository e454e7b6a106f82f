/*
 * Pager adapter that shows one NetworkDetailFragment per entry in items and keeps the live
 * fragments in fragments, matched to pages by their position field. Creating and destroying pages
 * queues fragment adds and removes on one shared transaction; finishUpdate commits it and runs it
 * at once. setItems replaces the data and rebinds each live fragment to the item at its position
 * in the new list.
 */
package me.dorrera.androidApp;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One fragment per network item. Adds and removals are batched into one transaction that
 * finishUpdate commits.
 */
public final class NetworkPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	/**
	 * Open transaction shared by instantiateItem and destroyItem until finishUpdate; it is null
	 * when nothing is queued.
	 */
	private FragmentTransaction transaction;
	public NetworkDetailFragment primaryFragment;
	final List<NetworkDetailFragment> fragments;
	List<MapActivity.NetworkItem> items;

	public NetworkPagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
		fragments = new ArrayList<>();
		items = Collections.emptyList();
	}

	@SuppressLint("CommitTransaction")
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// Reuses a live fragment already bound to this position, so the same page never gets a
		// second fragment added.
		for (NetworkDetailFragment f : fragments) {
			if (f.position == position) {
				Object[] args = new Object[] { position };
				return f;
			}
		}

		NetworkDetailFragment nf = NetworkDetailFragment.newInstance(position);
		nf.setNetwork(items.get(position));
		fragments.add(nf);
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}

		// The add is only queued; it takes effect when finishUpdate commits.
		transaction.add(container.getId(), nf);
		Object[] args = new Object[] { position };
		return nf;
	}

	@Override
	public final void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// The state-loss variant of commit does not throw once state has been saved. Running
			// pending transactions right away attaches the fragments, so their views exist when
			// the pager next calls isViewFromObject.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final void setPrimaryItem(ViewGroup container, int position, Object object) {
		primaryFragment = (NetworkDetailFragment) object;
	}

	@SuppressLint("CommitTransaction")
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		Object[] args = new Object[] { position };
		NetworkDetailFragment fragment = (NetworkDetailFragment) object;
		// Clears the primary reference so setPrimaryVisible does not reach a fragment that is
		// being removed.
		if (fragment == primaryFragment) {
			primaryFragment = null;
		}

		fragments.remove(fragment);
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}

		transaction.remove(fragment);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// A page's view is the fragment's root view; until the fragment is attached, that view is
		// null and matches no page.
		return ((NetworkDetailFragment) object).getView() == view;
	}

	public final synchronized void setItems(List<MapActivity.NetworkItem> newItems) {
		// items is never null, so getCount() returns 0 for a null list.
		items = newItems == null ? Collections.emptyList() : newItems;
		notifyDataSetChanged();
		List<NetworkDetailFragment> copy = fragments;

		for (NetworkDetailFragment f : copy) {
			// Fragments positioned beyond the end of the new list, or every fragment when the list
			// is null, are bound to null here rather than removed.
			f.setNetwork(newItems == null ? null : (f.position < newItems.size() ? newItems.get(f.position) : null));
		}
	}

	/**
	 * When the argument is true, scroll effects are updated on every live fragment; when false,
	 * only on the current primary fragment, if there is one.
	 */
	public final void setPrimaryVisible(boolean all) {
		if (all) {
			for (NetworkDetailFragment fragment : fragments) {
				fragment.updateScrollEffects();
			}
		} else {
			if (primaryFragment != null) {
				primaryFragment.updateScrollEffects();
			}
		}
	}
}
