/*
 * Holds the outcome of parsing one input, a value and an error message, both set only through the
 * constructor and read through getters.
 */
package t3.utils.docsview.editors;

public class ValidationResult {
	Object value;
	String errorMessage;
	
	public ValidationResult(Object value, String errorMessage) {
		this.value = value;
		this.errorMessage = errorMessage;
	}
	
	public Object getValue() {
		return value;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	
}
