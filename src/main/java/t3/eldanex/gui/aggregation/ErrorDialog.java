/*
 * Message dialog that lays out an icon and message label above a read-only, wrapping message area,
 * and, when a statement is given, inserts a script editor between them. The constructor keeps the
 * statement in a field, and afterCreate writes it into the editor only once createDialogArea has
 * built the widgets.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialog2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 *
 * Error dialog that can also show a statement in a script area.
 */
public class ErrorDialog extends MessageDialog2 {

	/**
	 * Null when the dialog was given no statement, since the editor is then never created.
	 */
	private ContentAssistHelper scriptArea;
	private String text;

	/**
	 * @param parentShell
	 * @param title
	 * @param message
	 * @param statement
	 */
	public ErrorDialog(Shell parentShell, String title, String message,
			String statement) {
		super(parentShell, title, message, builder());
		this.text = statement;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// Both checks are needed: the editor exists only for a non-null statement, and the text
		// can only be set after the dialog area is built.
		if (this.text != null && this.scriptArea != null)
			this.scriptArea.setText(this.text);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL).grab(true, true)
				.minimumSize(600, 0).build());
		// Two columns: the icon and message label share the first row, while the script area and
		// the message text each span both columns.
		container.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2)
				.marginSize(10, 10).build());

		Label iconLabel = new Label(container, SWT.NONE);
		iconLabel.setImage(image);
		iconLabel.setLayoutData(LayoutDataBuilder.createDefault()
				.alignment(SWT.BEGINNING, SWT.CENTER).indent(10, 0).build());

		messageLabel = new Label(container, SWT.NONE);
		messageLabel.setLayoutData(LayoutDataBuilder.createDefault()
				.grab(true, false).alignment(SWT.BEGINNING, SWT.CENTER).build());

		if (this.text != null) {
			// Created only for a statement, so dialogs without one show just the icon, label and
			// message text.
			scriptArea = new ContentAssistHelper(container,
					SWT.MULTI | SWT.SINGLE | SWT.BORDER,
					LogLanguage.MEGASHELL, 1);
			scriptArea.setLayoutData(LayoutDataBuilder.createDefault()
					.grab(true, true).span(2, 1).minimumSize(0, 150).build());
		}

		messageText = new StyledText(container, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		messageText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true)
				.minimumSize(this.computePreferredSize()).span(2, 1).build());
		messageText.setMargins(5, 5, 5, 5);
		return container;
	}

}
