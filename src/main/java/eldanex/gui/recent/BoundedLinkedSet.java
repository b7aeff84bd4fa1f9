package eldanex.gui.recent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An ordered set of at most a given number of entries, newest first. Offering an entry that is
 * already present moves it to the front; the oldest entries drop off the end.
 */
class BoundedLinkedSet {

	private final int maxSize;
	private final LinkedList entries = new LinkedList();

	BoundedLinkedSet(int maxSize, List initial) {
		this.maxSize = maxSize;
		if (initial != null) {
			for (Object entry : initial) {
				// Duplicates are dropped, and only the first maxSize distinct entries are kept, in
				// their given order.
				if (!entries.contains(entry) && entries.size() < maxSize) {
					entries.addLast(entry);
				}
			}
		}
	}

	void offer(Object entry) {
		// Removing first keeps entries unique. With maxSize 3 and [a, b, c], offering d gives [d,
		// a, b].
		entries.remove(entry);
		entries.addFirst(entry);
		while (entries.size() > maxSize) {
			entries.removeLast();
		}
	}

	List toList() {
		return new ArrayList(entries);
	}
}
