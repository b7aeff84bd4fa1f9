/*
 * Read-only field that keeps its value as an object and shows it formatted by the context's
 * formatForDisplay. The value is changed only through a "..." button that opens a type-specific
 * editor dialog. currentValue wraps the stored object without parsing it, and each non-null
 * setValue notifies the registered modify listeners.
 */
package t3.utils.docsview.fieldeditor;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.docsview.editors.ValidationResult;
import app.utils.document.FieldType;
import app.utils.FieldValueHandler;

public class ValueSelectorField extends BaseFieldComposite {
	protected Text valueText;
	protected Button selectButton;
	protected final FieldType fieldType;
	/**
	 * Stays null until the first non-null setValue, so currentValue wraps null before then.
	 */
	private Object value = null;
	/**
	 * Raw list of ModifyListener objects in the order they were added; a listener added twice is
	 * called twice.
	 */
	protected ArrayList listeners = new ArrayList();

	public ValueSelectorField(Composite parent, FieldType fieldType, FieldValueHandler context) {
		super(parent, context);
		this.fieldType = fieldType;

		setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(0, 0).build());

		valueText = (Text) WidgetFactory2.textFactory.createWidget(this);
		valueText.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false)
						.hint(-1, SwtUtils.unscaleY(valueText.getLineHeight())).build());
		// Typing cannot change the text; the stored value comes only from setValue.
		valueText.setEditable(false);
		valueText.setText("");

		selectButton = new Button(this, SWT.FLAT | SWT.CENTER);
		selectButton.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
		selectButton.setText("...");
		selectButton.setEnabled(fieldType != FieldType.NULL);
		selectButton.addSelectionListener(new FieldSelectionListener(this, fieldType));
	}

	@Override
	public ValidationResult currentValue() {
		return new ValidationResult(value, null);
	}

	@Override
	public void setValue(Object value) {
		if (null == value)
			return;

		this.value = value;
		valueText.setText(context.formatForDisplay(this.value));

		// Each listener gets a null event, so it must not read the event.
		for (Object listener : listeners) {
			((ModifyListener) listener).modifyText(null);
		}
	}

	public void addModifyListener(ModifyListener listener) {
		listeners.add(listener);
	}

	@Override
	public Text getText() {
		return valueText;
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the button because the text cannot be edited.
		return selectButton.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!SwtUtils.isWidgetDisposedOrNull(selectButton)) {
			selectButton.setEnabled(enabled);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(valueText)) {
			valueText.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}
}
