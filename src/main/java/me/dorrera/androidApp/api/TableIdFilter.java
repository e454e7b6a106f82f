/*
 * Index filter that finds the Table row for a given class hash and request row id and keeps its
 * resource ids in ids. accept returns true once ids is set, so a match with null resource ids
 * keeps the search going.
 */
package me.dorrera.androidApp.api;

import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.Table;
import me.dorrera.processing.Cacheable;

final class TableIdFilter implements IndexedFilter {

	int ids[];
	private final long tableId;
	private final int rowId;
	public TableIdFilter(long tableId, int rowId) {
		this.tableId = tableId;
		this.rowId = rowId;
	}
	@Override public final boolean accept(int index, Cacheable item) {
		Table table = (Table)item;
		if(table.classHash == tableId && table.requestId == rowId) ids = table.resourceIds;
		return (ids != null) ? true : false;
	}
}
