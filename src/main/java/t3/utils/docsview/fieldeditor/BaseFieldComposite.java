/*
 * Base for field editor composites that keeps the FieldValueHandler for subclasses and declares
 * the value, text and focus hooks. Focus-lost commit and the deferred change listener do nothing
 * here unless a subclass overrides them.
 */
package t3.utils.docsview.fieldeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.ValidationResult;
import app.utils.FieldValueHandler;

public abstract class BaseFieldComposite extends Composite {
	protected FieldValueHandler context;

	public BaseFieldComposite(Composite parent, FieldValueHandler context) {
		super(parent, SWT.NONE);
		this.context = context;
	}

	public abstract ValidationResult currentValue();

	public abstract void setValue(Object value);

	public abstract Text getText();

	public void setFocusLostCommit(boolean b) {
	}

	public void executeLater(Runnable listener) {
	}

	/**
	 * The disposed check means a disposed composite is skipped; setFocus here runs the subclass
	 * override.
	 */
	public void restoreFocus() {
		if (!isDisposed()) {
			setFocus();
		}
	}
}
