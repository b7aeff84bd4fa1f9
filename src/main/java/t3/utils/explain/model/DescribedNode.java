package t3.utils.explain.model;

/**
 * Description of a plan element backed by a help page: the title and the page's markdown text.
 * The canvas offers it under "What's this?" and opens the text in a browser panel.
 */
public class DescribedNode extends Description {
	private final String title;
	private final String text;

	/**
	 * Neither value is checked for null here.
	 */
	public DescribedNode(String title, String text) {
		this.title = title;
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
