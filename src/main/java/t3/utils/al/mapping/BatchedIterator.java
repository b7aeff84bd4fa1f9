package t3.utils.al.mapping;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Supplier;

/**
 * Iterator over elements that are fetched in batches from a supplier.
 */
class BatchedIterator {

	private final Supplier supplier;
	private final Queue queue = new LinkedList();
	private Object current;
	private boolean started = false;

	public BatchedIterator(Supplier supplier) {
		this.supplier = supplier;
	}

	/**
	 * Only returns next element without consuming anything
	 *
	 * @return next element
	 */
	Object peek() {
		// Reads lazily: the supplier is first called on the first peek or next, not in the
		// constructor.
		if (!started) {
			current = fillQueue();
			started = true;
		}
		return current;
	}

	/**
	 * Returns next record and fetches a new batch if necessary.
	 *
	 * @return next record
	 */
	Object next() {
		final Object next = peek();
		// Prefetches the following element at once, so the supplier may be called for a batch
		// before the caller asks for it.
		current = fillQueue();
		return next;
	}

	/**
	 * Empty batches are skipped; a null batch ends the stream and yields null, so a null element
	 * cannot be told apart from the end.
	 */
	private Object fillQueue() {
		while (queue.isEmpty()) {
			final List list = (List) supplier.get();
			if (list == null)
				break;
			queue.addAll(list);
		}
		return queue.isEmpty() ? null : queue.remove();
	}

}
