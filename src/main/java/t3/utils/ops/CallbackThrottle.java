/*
 * RateLimiter variant that passes each granted handle and its task to a supplied BiConsumer,
 * instead of running the task on the calling thread.
 */
package t3.utils.ops;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

class CallbackThrottle extends RateLimiter {
	final BiConsumer action;

	CallbackThrottle(int maxActive, BiConsumer action) {
		super(maxActive);
		this.action = action;
	}

	@Override
	protected void dispatch(TaskHandle handle, Consumer action) {
		this.action.accept(handle, action);
	}
}
