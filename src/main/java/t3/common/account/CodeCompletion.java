package t3.common.account;

import java.util.concurrent.CompletableFuture;

/**
 * A login code the user pasted, handed to whoever can exchange it; that one reports back through
 * {@link #succeed(Object)} or {@link #fail(Throwable)}.
 */
public class CodeCompletion {

	private final String code;
	private final CompletableFuture<Void> result;

	/**
	 * Package-private so that only CodeReceiver creates completions.
	 */
	CodeCompletion(String code, CompletableFuture<Void> result) {
		this.code = code;
		this.result = result;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The value is ignored; the result completes with null. Only the first succeed or fail call
	 * takes effect.
	 */
	public void succeed(Object value) {
		result.complete(null);
	}

	public void fail(Throwable error) {
		result.completeExceptionally(error);
	}
}
