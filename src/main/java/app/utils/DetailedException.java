/*
 * Checked exception that carries an extra detail string alongside its message and cause.
 */
package app.utils;

public class DetailedException extends Exception {
	protected String detail;
	public DetailedException(String message, Throwable cause, String detail) {
		super(message,cause);
		this.detail = detail;
	}			
	public String getDetail() { return detail;	}		
}
