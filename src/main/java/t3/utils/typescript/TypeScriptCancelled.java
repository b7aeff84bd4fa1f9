/*
 * Thrown when a call waiting on the engine thread is interrupted.
 */
package t3.utils.typescript;

public class TypeScriptCancelled extends TypeScriptException {

	public TypeScriptCancelled(String msg, Throwable t) {
		super(msg, t);
	}

}
