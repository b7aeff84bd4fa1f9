/*
 * An immutable finding made of the object it concerns, its severity and a message, and toString
 * returns the message alone. The constructor is protected, so issues are created by subclasses or
 * within this package.
 */
package t3.utils.al.validation;

public class Issue {


	private final Object subject;

	private final IssueSeverity severity;

	private final String message;

	public Object getSubject() {
		return this.subject;
	}

	public IssueSeverity getSeverity() {
		return this.severity;
	}

	public String getMessage() {
		return this.message;
	}

	@Override
	public String toString() {
		return this.message;
	}

	protected Issue(Object subject, IssueSeverity severity, String message) {
		this.subject = subject;
		this.severity = severity;
		this.message = message;
	}

}
