/*
 * Composite base for panels that keep a ProjectionEditor in context; its hooks return neutral
 * defaults (empty, blank text, editable, no selection) for subclasses to override.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Composite;

public class BasePanel extends Composite {
	protected ProjectionEditor context;

	public BasePanel(Composite parent, int style, ProjectionEditor context) {
		super(parent, style);
		this.context = context;
	}

	void refresh() {
	}

	public boolean isEmpty() { return true; }

	public String getDefaultText() { return ""; }

	public boolean isReadOnly() { return false; }

	public void setSelected(boolean selected) { }
}
