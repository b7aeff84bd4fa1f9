/*
 * Checked exception carrying a list of input error messages, and getErrors hands out a copy. The
 * message is a header line followed by one error per line, so errors a and b give three lines.
 */
package app.utils.mongoimport;

import java.util.ArrayList;
import java.util.List;

public class InvalidInputException extends Exception {
	private final List errors;

	InvalidInputException(List errors) {
		super(buildMessage(errors));
		this.errors = errors;
	}

	public List getErrors() {
		return new ArrayList<>(errors);
	}

	private static String buildMessage(List errors) {
		return String.join(System.lineSeparator(),
				"Invalid input detected:",
				String.join(System.lineSeparator(), errors));
	}
}
