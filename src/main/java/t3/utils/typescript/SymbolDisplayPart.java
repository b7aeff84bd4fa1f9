/*
 * Immutable text fragment with its kind, as used in completion details and documentation; either
 * value may be null.
 */
package t3.utils.typescript;

public class SymbolDisplayPart {

	private final String text;
	private final String kind;

	public SymbolDisplayPart(String text, String kind) {
		this.text = text;
		this.kind = kind;
	}

	public String getText() {
		return text;
	}

	public String getKind() {
		return kind;
	}

	@Override
	public String toString() {
		return "SymbolDisplayPart{" +
				"text='" + text + '\'' +
				", kind='" + kind + '\'' +
				'}';
	}

}
