package t3.utils.editor.validation;

import java.util.Collections;
import java.util.List;

import t3.utils.editor2.ScriptError;

/**
 * Result of parsing a script: the syntax errors found, in document order.
 */
public class BodyContext {

	private final List<ScriptError> errors;

	public BodyContext(List errors) {
		this.errors = errors == null ? Collections.emptyList() : errors;
	}

	public List<ScriptError> getErrors() {
		return errors;
	}
}
