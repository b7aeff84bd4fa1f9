/*
 * A piece of text with its start and end offsets, set once in the constructor.
 */
package app.utils.schema;

public class TextSpan {
	String text;
	int start;
	int end;

	public TextSpan(String text, int start, int end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}

	public String getText() {
		return text;
	}

	public int getStart() {
		return start;
	}
	
	public int getEnd() {
		return end;
	}

}
