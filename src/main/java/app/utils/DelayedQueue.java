/*
 * Holds items until a wall-clock trigger time and hands them out in trigger order, with items due
 * in the same millisecond coming out in the order they were offered. offerAt and offerAfter add an
 * item under one lock and signal a waiting consumer. poll loops: it reads the clock, then sleeps
 * on the condition until either the head becomes due or its own deadline passes. The priority
 * queue and the sequence counter are only read or written while that lock is held.
 */
package app.utils;

import java.time.Instant;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.tuple.Triple;

public final class DelayedQueue
{
	/**
	 * Taken and incremented once per offer, so two items with the same trigger millisecond keep
	 * FIFO order through the comparator's tie-break.
	 */
	private long sequence = 0;

	// ordered by trigger time, then by insertion sequence
	private final PriorityQueue<Triple<Long, Long, Object>> queue =
			new PriorityQueue<>(
					Comparator
					.<Triple<Long, Long, Object>, Long>comparing(Triple::getMiddle)
					.thenComparing(Triple::getLeft)
	);
	private final Lock lock = new ReentrantLock();
	/**
	 * Signalled on every offer so that a sleeping poll wakes and re-reads the head, which may now
	 * be earlier than the one it was waiting for.
	 */
	private final Condition notEmpty = lock.newCondition();

    public void offerAt(Instant instant, Object item) {
        lock.lock();

        try {
            queue.add(Triple.of(sequence++, instant.toEpochMilli(), item));
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    public void offerAfter(long millis, Object item) {
        offerAt(Instant.now().plusMillis(millis), item);
    }

    /**
     * Returns the earliest due item, or null once timeoutMillis has passed or the thread is
     * interrupted; e.g. with timeout 500 and a head due in 200 ms, it waits about 200 ms and then
     * returns that head.
     */
    public Object poll(long timeoutMillis) {
        long start = Instant.now().toEpochMilli();
        long end = start + timeoutMillis;

        while (true) {
            long now = Instant.now().toEpochMilli();

            // The deadline is checked before locking and with a strict greater-than, so a timeout
            // of 0 still gets at least one look at the head.
            if (now > end) {
                return null;
            }

            lock.lock();

            try {
                Triple<Long, Long, Object> head = queue.peek();

                if (head == null) {
                    try {
                        // An offer's signal ends this wait early; a timed-out or spurious wakeup
                        // just loops back to read the clock again.
                        awaitMillis(end - now);
                        continue;
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait and the poll returns null, the same as a
                        // timeout.
                        return null;
                    }
                }

                Long triggerTime = head.getMiddle();

                if (triggerTime <= now) {
                    // The lock has been held since peek, so poll removes that same head; the
                    // identity check asserts this invariant.
                    if (head == queue.poll()) {
                        return head.getRight();
                    } else {
                        throw new IllegalStateException();
                    }
                }

                try {
                    // Sleeps until whichever comes first, the head's trigger time or the deadline;
                    // e.g. head due at now+300 with the deadline at now+100 waits 100 ms, and the
                    // next pass returns null.
                    awaitMillis(Math.min(triggerTime, end) - now);
                    continue;
                } catch (InterruptedException e) {
                }

                // Reached only when the wait above was interrupted.
                return null;
            } finally {
                lock.unlock();
            }
        }
    }

    private void awaitMillis(long millis) throws InterruptedException {
        notEmpty.await(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Drops every pending item; waiting pollers are not signalled and find the queue empty on
     * their next timed wakeup.
     */
    public void clear() {
        lock.lock();

        try {
            queue.clear();
        } finally {
            lock.unlock();
        }
    }
}
