package t3.utils.gui.eula;

/**
 * Holds the String values of the EULA.
 */
public class EulaText {

	private final String title;
	private final String text;

	/**
	 * Title and text are stored as given; a null title would break callers that take its length.
	 */
	public EulaText(String title, String text) {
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
