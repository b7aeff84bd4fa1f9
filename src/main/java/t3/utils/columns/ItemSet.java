/*
 * Immutable selection: a snapshot of items plus an optional owner column, where withOwner and
 * withItems return new sets rather than changing this one.
 */
package t3.utils.columns;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class ItemSet {
	public ItemSet(Collection<?> items, ColumnModel owner) {
		// A null collection becomes an empty list; Guava's copyOf takes a snapshot and rejects
		// null elements with a NullPointerException.
		this.items = items != null ? ImmutableList.copyOf(items) : ImmutableList.of();
		this.owner = owner;
	}
	private final ImmutableList<?> items;
	private final ColumnModel owner;

	public Optional<ColumnModel> getOwner() {
		return Optional.ofNullable(owner);
	}

	public List<?> getItems() {
		// Returns a fresh mutable copy, so callers may change it without touching this set.
		return Lists.newArrayList(items);
	}

	public ItemSet withOwner(ColumnModel col) {
		return new ItemSet(items, col);
	}

	public static ItemSet empty() {
		return new ItemSet(Lists.newArrayList(), null);
	}

	public static ItemSet of(Object... args) {
		return ofCollection(Arrays.asList(args));
	}

	public static ItemSet ofCollection(Collection<?> gun) {
		return new ItemSet(gun, null);
	}

	public ItemSet withItems(List<?> items) {
		return new ItemSet(items, owner);
	}
}
