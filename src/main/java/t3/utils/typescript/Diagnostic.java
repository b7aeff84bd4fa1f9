/*
 * Immutable diagnostic with a category, a character start and length in the file, and a message;
 * category is null when the script's number has no matching constant.
 */
package t3.utils.typescript;

public class Diagnostic {

	/**
	 * Package-private; start and length are 0 when the source object had no numeric value for
	 * them.
	 */
	Diagnostic(DiagnosticCategory category, int start, int length, String messageText) {
		this.category = category;
		this.start = start;
		this.length = length;
		this.messageText = messageText;
	}

	private final DiagnosticCategory category;
	private final int start;
	private final int length;
	private final String messageText;

	public DiagnosticCategory getCategory() {
		return category;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public String getMessageText() {
		return messageText;
	}

	@Override
	public String toString() {
		return "Diagnostic{" +
				"category='" + category + '\'' +
				", start=" + start +
				", length=" + length +
				", messageText='" + messageText + '\'' +
				'}';
	}

}
