/*
 * A titled text description; newlines in the title become spaces, so a null title throws
 * NullPointerException.
 */
package t3.utils.explain.model;

public class TextDescription extends Description {
	private String title;
	private String text;
	
	public TextDescription(String title, String text) {
		super();
		this.title = title.replace('\n', ' ');
		this.text = text;
	}
	public String getTitle() {
		return title;
	}
	public String getText() {
		return text;
	}
	
}
