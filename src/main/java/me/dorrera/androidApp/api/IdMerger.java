/*
 * Gathers the union of resource ids from the Table rows passed to combine, so RequestManager can
 * find data rows that the new Table row no longer covers.
 */
package me.dorrera.androidApp.api;

import java.util.HashSet;
import java.util.Set;

import me.dorrera.androidApp.cache.PairMerger;
import me.dorrera.androidApp.data.Table;
import me.dorrera.processing.Cacheable;

final class IdMerger implements PairMerger {

	/**
	 * Stays null until a Table with ids is combined. Duplicates are dropped through a HashSet, and
	 * the array follows the set's iteration order.
	 */
	int combineIds[];
	@Override
	public final void combine(Cacheable rawA, Cacheable rawB) {
		Table lhs = (Table) rawA;
		int lids[] = lhs.resourceIds;
		int rids[] = this.combineIds;
		if(lids != null) {
			if(rids == null) rids = lids;
			else {
				Set<Integer> set = new HashSet<>(lids.length + rids.length);
				for (int i = 0       ; i < rids.length; i++) set.add(rids[i]);
				for (int i = 0       ; i < lids.length; i++) set.add(lids[i]);
				rids = new int[set.size()];
				int index = 0;
				for(int id: set) rids[index++] = id;
			}
		}
		combineIds = rids;
	}
}
