/*
 * A text field with a small icon label to its right, laid out as one row so the two look like a
 * single input. The icon sits in its own panel, so the whole panel can be hidden and its grid cell
 * given back to the text field. setColors paints the field and, off Linux, the icon area with one
 * background. applyTheme takes its colours from the theme and touches only the field.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class IconTextInput extends Composite {

	private Label iconLabel;
	private Text textField;

	private Composite iconPanel;

	public IconTextInput(Composite parent) {
		super(parent, SWT.NONE);

		setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		// There are two columns: the text field first, then the icon panel. Spacing and margins
		// are zero, so there is no gap between them.
		setLayout(GridLayoutBuilder.create().columns(2).spacing(0, 0).marginSize(0, 0).margins(0, 0, 0, 0).build());

		textField = new Text(this, SWT.BORDER);
		textField.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		iconPanel = new Composite(this, SWT.NONE);
		// Both platforms get a 21-pixel-wide icon cell. Linux gets a 25-pixel height hint instead
		// of 19.
		if (Platform2.isLinux()) {
			iconPanel.setLayoutData(LayoutDataBuilder.create().grab(false, true).hint(21, 25).build());
		} else {
			iconPanel.setLayoutData(LayoutDataBuilder.create().grab(false, true).hint(21, 19).build());
		}
		iconPanel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(0, 0, 0, 0).build());

		iconLabel = new Label(iconPanel, SWT.NONE);
		// The 2-pixel horizontal indent keeps the icon off the text field's border.
		iconLabel.setLayoutData(LayoutDataBuilder.create().grab(false, true).indent(2, 0).build());
	}

	public void setIcon(GuiIcon icon) {
		iconLabel.setImage(IconRegistry2.getIcon(icon));
	}

	public void setIconVisible(boolean visible) {
		((GridData)iconPanel.getLayoutData()).exclude = !visible;
		iconPanel.setVisible(visible);
		// Both flags true re-lay out all descendants, so the changed exclude takes effect at once.
		layout(true, true);
	}

	public void setIconTooltip(String tooltip) {
		iconLabel.setToolTipText(tooltip);
	}

	/**
	 * The text is always black on the given background. The icon panel and label are recoloured
	 * only off Linux. The call also moves keyboard focus into the text field.
	 */
	public void setColors(Color bg) {
		textField.setEnabled(false);
		textField.setBackground(bg);
        textField.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		textField.setEnabled(true);
		textField.setFocus();
		if (!Platform2.isLinux()) {
			iconPanel.setBackground(bg);
			iconLabel.setBackground(bg);
		}
			
	}

	public void applyTheme() {
		textField.setEnabled(false);
		// Each colour falls back to a system colour when the theme key does not resolve. The icon
		// panel keeps its current background here.
		textField.setBackground(Theme.resolveColorFrom("primary-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));
		textField.setForeground(Theme.resolveColorFrom("text", getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND)));
		textField.setEnabled(true);
		textField.setFocus();
	}
	
	public Text getTextField() {
		return textField;
	}

}
