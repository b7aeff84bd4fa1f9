/*
 * Message dialog with a labelled drop-down under the message. The caller supplies the label, the
 * choices and the preselected index. The combo's selection is recorded when any button is pressed
 * and can be read with getSelectedIndex after the dialog closes.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class RenameFieldListener extends ButtonLabelMessageDialog
{

	/**
	 * Stays -1 until a button is pressed, and is also -1 if nothing was selected at that time.
	 */
	private int selectedIndex = -1;
	private String labelText;
	private String[] choices;
	private int initialIndex = -1;
	private Combo combo;

	/**
	 * Create a new Dialog for the given parameters.
	 */
	RenameFieldListener(Shell parentShell, String dialogTitle, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, String labelText,
			String[] choices, int initialIndex)
	{
		// Passes null for the title image; the dialog image type still picks the message icon.
		super(parentShell, dialogTitle, null, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		this.labelText = labelText;
		this.choices = choices;
		this.initialIndex = initialIndex;
	}

	@Override
	protected Control createCustomArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
		// Two columns: the label on the left and the combo on the right.
		composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginsAndSpacing(-1, -1, 5, 20).columns(2).equalWidthColumns(false).build());

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).build());
		label.setText(this.labelText);

		combo = (Combo) WidgetFactory2.comboFactory.createWidget(composite);
		combo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).build());
		for (String choice : this.choices)
		{
			combo.add(choice);
		}
		// An initialIndex of -1 or beyond the choices is ignored by Combo.select, leaving nothing
		// selected.
		combo.select(initialIndex);
		return composite;
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// The index is read before super.buttonPressed, which can close the dialog and dispose the
		// combo.
		this.selectedIndex = combo.getSelectionIndex();
		super.buttonPressed(buttonId);
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}
}
