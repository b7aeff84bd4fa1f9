/*
 * Handle that RateLimiter creates for each task it lets through. It takes a number from the
 * limiter's shared counter and hands itself back to its owner on release.
 */
package t3.utils.ops;

import org.pmw.tinylog.Logger;

class ThrottleHandle implements TaskHandle {
	public String description;
	final RateLimiter owner;
	private long sequenceNumber;

	ThrottleHandle(RateLimiter owner) {
		this.owner = owner;
		// The shared counter starts at 0 and is incremented before it is read, so the first handle
		// gets 1.
		sequenceNumber = RateLimiter.nextSequence.incrementAndGet();
	}

	@Override
	public void onAcquired() {
	}

	@Override
	public void release() {
		// A second release makes the owner throw, because the handle is no longer active; the
		// exception is logged rather than passed on.
		try {
			owner.release(this);
		} catch (IllegalStateException e) {
			Logger.error(e);
		}
	}

	@Override
	public void setDescription(String s) {
		description = s;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public long getSequenceNumber() {
		return sequenceNumber;
	}
}
