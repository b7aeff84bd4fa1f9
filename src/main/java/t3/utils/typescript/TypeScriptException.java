/*
 * Checked error for engine startup, engine shutdown and failed script calls.
 */
package t3.utils.typescript;

public class TypeScriptException extends Exception {

	public TypeScriptException(String msg) {
		super(msg);
	}

	public TypeScriptException(String msg, Throwable t) {
		super(msg, t);
	}

}
