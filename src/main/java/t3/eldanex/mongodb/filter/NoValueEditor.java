package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField;
import app.utils.state.AppState;
import app.utils.state.KeyValues;

/**
 * Empty value cell of a rule whose operator takes no value, such as "exists" or "is null".
 */
public final class NoValueEditor extends AbstractValueEditor {

	public static NoValueEditor create(Composite parent) {
		NoValueEditor editor = new NoValueEditor(parent);
		editor.activate();
		return editor;
	}

	public NoValueEditor(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
	}

	NoValueEditor(NoValueInput node, KeyValues kv) {
		// Restore path: the stored state holds nothing, so only the parent is taken from the
		// binding context.
		this((Composite) kv.get("parent"));
	}

	/**
	 * There is no value, so there is nothing to return.
	 */
	@Override
	DocumentField getValue3() {
		return null;
	}

	@Override
	void commitValue() {
		// With no value to take over, committing only resets the background to the parent's.
		setBackground(getParent().getBackground());
	}

	@Override
	public AppState captureState() {
		// Always a new, empty node.
		return new NoValueInput();
	}
}
