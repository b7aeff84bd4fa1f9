package t3.common.account;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Carries login codes the user pastes by hand (when the browser cannot call back) to the login
 * flows listening for them.
 */
public class CodeReceiver {

	/**
	 * Copy-on-write lets listeners be added while submitCode iterates. Listeners are never
	 * removed.
	 */
	private final List<Consumer<CodeCompletion>> listeners = new CopyOnWriteArrayList<>();

	public void addCodeListener(Consumer<CodeCompletion> listener) {
		listeners.add(listener);
	}

	/**
	 * Hands the code to the listeners; the result completes when one of them has exchanged it, and
	 * fails at once when no login is waiting for a code.
	 */
	public CompletableFuture<Void> submitCode(String code) {
		CompletableFuture<Void> result = new CompletableFuture<>();
		if (listeners.isEmpty()) {
			result.completeExceptionally(new IllegalStateException("No login is in progress"));
			return result;
		}
		CodeCompletion completion = new CodeCompletion(code, result);
		// Every listener gets the same completion, so the first one to succeed or fail decides the
		// result.
		for (Consumer<CodeCompletion> listener : listeners) {
			listener.accept(completion);
		}
		return result;
	}
}
