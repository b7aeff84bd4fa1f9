/*
 * Error dialog for when the update server cannot be reached. It shows the system error icon beside
 * link text that names the application edition, asks the user to check the connection and gives a
 * support mail address, and it offers only an OK button.
 */
package t3.utils.gui.renewal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.DocLinks;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class UpdateServerFailedDialog extends Dialog {

	public UpdateServerFailedDialog(Shell parentShell) {
		// The parent shell may be null, in which case the dialog is top level.
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Failed to reach update server");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Reuses Dialog's default area as a two-column grid: the icon goes in the first column,
		// the text in the second.
		final Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		// Starts from platform spacing, then sets its own margins and a 10-pixel spacing in both
		// directions.
		area.setLayout(GridLayoutBuilder.withPlatformSpacing()
			.columns(2)
			.margins(20, 20, 20, 10)
			.spacing(10, 10)
			.build());

		Label imgLabel = new Label(area, SWT.NONE);
		// A system image owned by the display, which this dialog must not dispose of.
		imgLabel.setImage(getShell().getDisplay().getSystemImage(SWT.ICON_ERROR));
		imgLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
			.align(SWT.BEGINNING, SWT.CENTER)
			.build());

		addSupportLink(area);

		return area;
	}

	private void addSupportLink(Composite parent) {
		Link errorLink = new Link(parent, SWT.NONE);
		// The edition name, not the plain application name, opens the message.
		errorLink.setText(
				AppInfo.getEditionName() + " failed to reach the update server. " +
						"Please check your connection and try again later.\n\n" +
						"If the issue persists, please contact us at <a href=\"mailto:support@nimbus.example\">" + DocLinks.supportEmail + "</a>.");
		errorLink.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());
		// Clicking the address works only through the selection listener that
		// SwtUtils.addLinkHandler is relied on to add.
		SwtUtils.addLinkHandler(errorLink);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// A single OK button; pressing it closes the dialog with the OK code.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

}
