package app.utils.mongoimport;

/**
 * A problem found in an import configuration: a short title and its description.
 */
public class TitledText {
	public final String title;
	public final String description;

	public TitledText(String title, String description) {
		this.title = title;
		this.description = description;
	}

	@Override
	public String toString() {
		// The result is "title: description", for example "Missing table: orders".
		return title + ": " + description;
	}
}
