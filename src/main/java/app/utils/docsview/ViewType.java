/*
 * Three document views, each with the label shown for it.
 */
package app.utils.docsview;

public enum ViewType {

	TREE("Tree View"),
	TABLE("Table View"),
	JSON("JSON View");

	private final String label;


	ViewType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
