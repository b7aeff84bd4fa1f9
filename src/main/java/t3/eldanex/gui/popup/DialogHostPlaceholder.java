package t3.eldanex.gui.popup;

import org.eclipse.swt.widgets.Composite;

/**
 * The sidebar's top area, where the connections tab sits while the connection tree stays in the
 * splitter; it keeps the task bar that owns it.
 */
public class DialogHostPlaceholder extends Composite {

	final ViewHost owner;

	/**
	 * Children added after construction can reach the owning task bar through owner.
	 */
	public DialogHostPlaceholder(ViewHost owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}
}
