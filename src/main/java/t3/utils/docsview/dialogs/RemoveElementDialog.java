/*
 * Confirmation dialog for removing an element: a message with a system icon, a Remove element
 * button and a Cancel button. When the capture flags are enabled it adds a history checkbox and a
 * warning under the message, and clicks on the box go to a SettingToggleSelectionAdapter given
 * this dialog. The flags come in through the constructor and are read while the dialog area is
 * built.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class RemoveElementDialog
	extends Dialog
{
	private final String message;
	private final int imageId;

	public RemoveElementDialog(Shell parentShell, String message, int imageId, CaptureFlags options)
	{
		super(parentShell);
		this.message = message;
		// imageId is passed to Display.getSystemImage, so it must be an SWT icon constant such as
		// SWT.ICON_WARNING.
		this.imageId = imageId;
		this.options = options;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Remove element");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Remove element is the default button, so pressing Enter confirms the removal.
		createButton(parent, IDialogConstants.OK_ID, "Remove element", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite)super.createDialogArea(parent);

		CLabel messageLabel = new CLabel(area, SWT.NONE);
		messageLabel.setText(message);

		// The image comes from the display's system images, which SWT owns, so this dialog does
		// not dispose it.
		Image image = getShell().getDisplay().getSystemImage(imageId);
		messageLabel.setImage(image);

		// With capture disabled no options section is built, and the dialog shows only the
		// message.
		if (options.getEnabled())
		{
			Composite optionsComposite = new Composite(area, SWT.NONE);
			optionsComposite.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).
				spacing(10, 10).marginSize(10, 10).build());

			Button optionsButton = new Button(optionsComposite, SWT.CHECK);
			optionsButton.setLayoutData(LayoutDataBuilder.create().
				alignment(GridData.FILL, GridData.FILL).grab(true, false).build());
			optionsButton.setText("Add documents updated through this operation to Collection History.");
			// The box is editable only if read-only, verbose and sorted are all set, and it starts
			// from sorted. So an editable box always starts checked. With sorted false, the box
			// shows unchecked and disabled.
			optionsButton.setEnabled(options.getReadOnly() && options.getVerbose() && options.getSorted());
			optionsButton.setSelection(options.getSorted());
			optionsButton.addSelectionListener(new SettingToggleSelectionAdapter(this, optionsButton));

			Text warning = new Text(optionsComposite, SWT.WRAP);
			warning.setLayoutData(LayoutDataBuilder.create().
				alignment(GridData.FILL, GridData.FILL).grab(true, false).build());
			warning.setEditable(false);
			// The parent's background is copied so the read-only warning reads like a label.
			warning.setBackground(parent.getBackground());
			warning.setText("This may increase the time necessary to complete this operation.");
			// The same condition as the checkbox greys the warning out whenever the box cannot be
			// changed.
			warning.setEnabled(options.getReadOnly() && options.getVerbose() && options.getSorted());

		}

		return area;
	}

	final CaptureFlags options;
}
