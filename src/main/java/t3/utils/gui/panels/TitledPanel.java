/*
 * A horizontally grabbing panel with one title label in the registration dialog title font;
 * setText replaces that label's text after construction.
 */
package t3.utils.gui.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import app.utils.gui.FontManager;
import app.utils.gui.FontKeys;

public class TitledPanel extends Composite {

	private final Label titleLabel;
	
	public TitledPanel(Composite parent, String title) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0
				, 0, 15).build());
		setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		titleLabel = new Label(this, SWT.NONE);
		// The font is resolved for the display returned by SwtUtils.getDisplay.
		titleLabel.setFont(FontManager.getFontForDisplay(FontKeys.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay()));
		titleLabel.setText(title);
	}

	public void setText(final String title) {
		titleLabel.setText(title);
	}
	
}
