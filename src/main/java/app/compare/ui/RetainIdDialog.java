/*
 * Message dialog that adds a checkbox for keeping the original document _id and shares the choice
 * through the static SyncViewContainer.retainId, so the last confirmed choice is the default the
 * next time. The constructor seeds the instance value from that static and the checkbox starts
 * from it too. Only an OK press reads the checkbox and writes both values; Cancel leaves them
 * unchanged, so isRetainId then returns the value from construction.
 */
package app.compare.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.endpoint.Endpoint;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Message dialog with an option to retain the original document _id.
 */
public class RetainIdDialog extends MessageDialog {

	private Button retainIdButton;
	private boolean retainId;
	/**
	 * Chooses only the checkbox wording; the retained value is the same static for either side.
	 */
	private final Endpoint side;

	/**
	 * Initializes the dialog
	 */
	public RetainIdDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex, Endpoint side) {
		// MessageDialog.NONE is passed as the image kind, so no standard icon is shown.
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.NONE, dialogButtonLabels, defaultIndex);
		this.retainId = SyncViewContainer.retainId;
		this.side = side;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes the checkbox along
		// with its shell.
		this.retainId = this.retainIdButton.getSelection();
		SyncViewContainer.retainId = this.retainId;
		super.okPressed();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// MessageDialog gives each button its label index as ID, so the first label maps to OK_ID
		// (0) and the second to CANCEL_ID (1); any other button does nothing and the dialog stays
		// open.
		if (buttonId == IDialogConstants.OK_ID) {
			okPressed();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			cancelPressed();
		}
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		container.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).build());

		this.retainIdButton = new Button(container, SWT.CHECK);
		// Only Endpoint.TARGET reads "target"; any other side, null included, reads "source".
		this.retainIdButton.setText("Retain original " + (this.side == Endpoint.TARGET ? "target" : "source") + " document _id");
		this.retainIdButton.setLayoutData(LayoutDataBuilder.create().indent(0, 15).build());
		this.retainIdButton.setSelection(SyncViewContainer.retainId);
		return container;
	}

	/**
	 * Indicates if the user chose to retain the original document _id
	 * 
	 * @return "original id should be retained" user preference
	 */
	public boolean isRetainId() {
		// Equals the value from construction unless OK was pressed.
		return this.retainId;
	}
}
