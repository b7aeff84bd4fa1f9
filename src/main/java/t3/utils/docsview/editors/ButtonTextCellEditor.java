/*
 * Text cell editor whose typed text passes through a value editor: doSetValue formats the value
 * into the text, doGetValue parses it back, and a change hook recolors the text while its content
 * does not parse. createControl is reached from the JFace CellEditor constructor. It builds a
 * two-column composite holding the text and a hidden button, then creates and attaches the value
 * editor, so valueEditor is set by the time construction ends.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.docsview.editors2.StringValueEditor;
import t3.utils.docsview.editors2.ValueEditor;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A {@link TextCellEditor} that also has an adjacent button that allows
 * the editor to pop up a dialog where the edited value can be easily
 * edited or browsed. It also has subclass-specific value editor that defines
 * a validation logic for a value.
 * 
 */
public class ButtonTextCellEditor extends TextCellEditor {

	/**
	 * Subclass-specific value editor for a value.
	 */
	protected ValueEditor valueEditor;

	protected Button browseButton;
	private Object value;

	public ButtonTextCellEditor(final Composite parent) {
		super(parent);
	}

	/**
	 * Called from createControl while the superclass constructor is still running, so an override
	 * runs before subclass field initializers and must not depend on subclass fields.
	 */
	protected ValueEditor createValueEditor() {
		return new StringValueEditor();
	}
	
	@Override
	protected Object doGetValue() {
		final String rawInputString = super.doGetValue().toString();
		// When the parsed result carries no value, the value last given to doSetValue is returned
		// instead; the extra message set in createControl says the original value will be kept.
		Object resultValue = valueEditor.parse(rawInputString).getValue();
		if (resultValue == null)
			resultValue = value;
		return resultValue;
	}

	@Override
	protected void doSetValue(Object val) {
		// Kept as the fallback that doGetValue returns when the text yields no value.
		this.value = val;
		super.doSetValue(valueEditor.format(val));
	}
	
	@Override
	protected Control createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create()
				.columns(2).equalWidthColumns(false)
				.marginSize(0, 0).margins(0, 0, 0, 0)
				.spacing(0, 5)
				.build());
        composite.setFont(parent.getFont());
		composite.setBackground(parent.getBackground());

		super.createControl(composite);
		text.setLayoutData(LayoutDataBuilder.create()
				.grab(true, false)
				.alignment(SWT.FILL, SWT.CENTER)
				.hint(SWT.DEFAULT, SwtUtils.unscaleY(text.getLineHeight()))
				.build());
		// Hidden, with a zero width hint, so the text takes the whole row; a subclass that uses
		// the button has to show it and replace this layout data.
		browseButton = new Button(composite, SWT.DOWN);
		browseButton.setText("...");
		browseButton.setVisible(false);
		browseButton.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(false, true)
				.hint(0, SWT.DEFAULT)
				.build());

		valueEditor = createValueEditor();
		// Resolved once, from the text's initial background, so a valid entry restores that color
		// and not the error color set by the hook.
		final Color color = Theme.resolveColorFrom("primary-background", text.getBackground());
		valueEditor.setExtraMessage("The original value will be kept");
		valueEditor.setOnChange(() -> {
			final String rawInputString = super.doGetValue().toString();
			if (valueEditor.parse(rawInputString).getErrorMessage() != null) {
				text.setBackground(app.utils.gui.ColorUtil.searchNoMatchBackground());
			} else {
				text.setBackground(color);
			}
		});
		valueEditor.attach(text);
		return composite;
	}

	@Override
	public void deactivate() {
		super.deactivate();
		// valueEditor stays null until createControl has run.
		if (valueEditor != null) {
			valueEditor.deactivate();
		}
	}
}
