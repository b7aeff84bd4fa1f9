/*
 * Checked exception for a value that could not be converted, carrying its message.
 */
package app.utils;

public class ConversionException extends Exception {
	public static final String STRENGTH_ERROR = "Collation's \"strength\" option value must be an integer value between 1 and 5";

	public ConversionException(String message) {
		super(message);
	}
}
