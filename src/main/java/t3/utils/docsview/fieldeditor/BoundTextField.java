/*
 * Single-line text editor whose text goes through a ValueEditor binding: setValue formats an
 * object into the text, and currentValue parses the text back into a ValidationResult. The binding
 * is attached to the text widget at construction, and a dispose listener deactivates it, guarded
 * by isDisposed. The last value set is kept so FocusLostListener can put it back when focus leaves
 * while committing is false.
 */
package t3.utils.docsview.fieldeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.docsview.editors.ValidationResult;
import t3.utils.docsview.editors2.ValueEditor;
import app.utils.FieldValueHandler;

public class BoundTextField extends BaseFieldComposite {
	private final ValueEditor binding;
	protected Text valueText;
	/**
	 * Stays null until setValue gets a non-null value, so restoring before then does nothing
	 * because setValue ignores null.
	 */
	protected Object lastValue;
	protected boolean committing = true;

	public BoundTextField(Composite parent, ValueEditor binding, FieldValueHandler context) {
		super(parent, context);
		this.binding = binding;
		createWidgets();
		this.binding.attach(valueText);
		valueText.addFocusListener(new FocusLostListener(this));
		this.addDisposeListener(e -> {
			if (!this.isDisposed()) {
				BoundTextField.this.binding.deactivate();
			}
		});
	}

	protected void createWidgets() {
		setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).marginSize(0, 0).build());
		valueText = (Text) WidgetFactory2.textFactory.createWidget(this);
		valueText.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true)
						.hint(-1, SwtUtils.unscaleY(valueText.getLineHeight())).build());
		valueText.setText("");
	}

	@Override
	public void setFocusLostCommit(boolean b) {
		this.committing = b;
	}

	@Override
	public ValidationResult currentValue() {
		return binding.parse(valueText.getText());
	}

	@Override
	public void executeLater(Runnable listener) {
		binding.setOnChange(listener);
	}

	@Override
	public void setValue(Object value) {
		if (null == value)
			return;

		this.lastValue = value;
		if (!SwtUtils.isWidgetDisposedOrNull(valueText)) {
			// Suppression is on only while the text is rewritten and the caret is moved, and is
			// turned off again right after.
			binding.setSuppressValidation(true);
			valueText.setText(binding.format(value));
			// The caret position is the text length plus one, so a formatted "abc" gives 4.
			int pos = valueText.getText().length();
			pos++;
			valueText.setSelection(pos);
			binding.setSuppressValidation(false);
		}
	}

	@Override
	public Text getText() {
		return valueText;
	}

	@Override
	public boolean setFocus() {
		if (!SwtUtils.isWidgetDisposedOrNull(valueText)) {
			return valueText.setFocus();
		}
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!SwtUtils.isWidgetDisposedOrNull(valueText)) {
			valueText.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}
}
