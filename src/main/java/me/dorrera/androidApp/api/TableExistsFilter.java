/*
 * Index filter over Table rows that records whether any row has a given class hash; once a match
 * is seen, accept returns true for that item and all later ones.
 */
package me.dorrera.androidApp.api;

import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.Table;
import me.dorrera.processing.Cacheable;

final class TableExistsFilter implements IndexedFilter {

	private final long tableId;
	public TableExistsFilter(long tableId) { this.tableId = tableId; }

	boolean found;
	@Override
	public final boolean accept(int index, Cacheable item) {
		Table table = (Table)item;
		if(table.classHash == tableId) found = true;
		return found;
	}
}
