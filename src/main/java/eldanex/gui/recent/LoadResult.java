package eldanex.gui.recent;

import java.util.List;

/**
 * The items read by a store, and whether they had to be repaired while loading, in which case
 * the store writes them back.
 */
public class LoadResult {
	private final List items;
	private final boolean saveNeeded;

	/**
	 * The list is stored as given, not copied.
	 */
	public LoadResult(List items, boolean saveNeeded) {
		this.items = items;
		this.saveNeeded = saveNeeded;
	}

	public List getItems() {
		return items;
	}

	public boolean isSaveNeeded() {
		return saveNeeded;
	}
}
