/*
 * Pairs a Runnable with an int priority and orders tasks so that the higher priority sorts first,
 * e.g. at the head of a PriorityQueue.
 */
package app.utils;

class PrioritizedTask implements Comparable<PrioritizedTask> {
	final Runnable task;
	final int priority;

	public PrioritizedTask(Runnable task, int priority) {
		this.task = task;
		this.priority = priority;
	}

	public int compareByPriority(PrioritizedTask other) {
		// Operands are swapped: priorities 5 and 2 compare as negative, so the 5 comes first.
		return Integer.compare(other.priority, this.priority); // Higher priority first
	}

    @Override
    public int compareTo(PrioritizedTask o) {
        return compareByPriority(o);
    }
}
