/*
 * Common base for every update dialog: a resizable tray dialog with no parent shell. Its area
 * stacks a header, the message passed in shown in a read-only scrolling text box, and separators.
 * Subclasses supply the title and header text and their own button bar. The update manager and the
 * message are protected so that the listeners in this package can act on the manager and then
 * close the dialog.
 */
package t3.utils.gui.renewal;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.online.updates.UpdateManager;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class UpdateDialogBase extends TrayDialog {

	/**
	 * The button listeners in this package read this field directly.
	 */
	protected UpdateManager updateManager;
	protected String message;

	public UpdateDialogBase(UpdateManager manager, String message) {
		// A null parent makes the dialog a top-level window that is not owned by another shell.
		super((Shell) null);
		updateManager = manager;
		this.message = message;
	}


	/**
	 * Open to the button listeners of the update dialogs, which set the result before closing.
	 */
	@Override
	protected void setReturnCode(int code) {
		super.setReturnCode(code);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Shell shell = getShell();
		// The same getTitleText value titles the window and the header label.
		shell.setText(getTitleText());

		// Zero margins on the shell and the area let the header and separators span the full
		// width.
		shell.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());

		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		area.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		// The header must be added before the notes because the single-column grid places children
		// in creation order.
		addHeader(area);

		addNotesArea(area);

		return area;
	}

	private void addNotesArea(Composite area) {
		Composite notesArea = new Composite(area, SWT.NONE);
		// The notes container gets its own margins, which keeps the text box inset while the
		// separators reach the edges.
		notesArea.setLayout(GridLayoutBuilder.create().marginSize(15, 0).margins(0, 0, 0, 6).build());
		notesArea.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		// Multi-line, wrapping and vertically scrolled, so a long message stays inside the dialog,
		// which can be resized.
		Text notesLabel = new Text(notesArea, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		notesLabel.setLayoutData(LayoutDataBuilder.
				swtDefaults()
				.grab(true, true)
				.build());
		// A read-only Text, unlike a Label, still lets the user select and scroll the message.
		notesLabel.setEditable(false);
		notesLabel.setText(message);

		SwtUtils.createSeparator(area);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Builds the header: title and header message stacked in one column inside a padded inner
	 * composite, with a separator beneath. It is protected so that subclasses may replace it.
	 */
	protected void addHeader(Composite area) {
		Composite parent = new Composite(area, SWT.NONE);
		parent.setLayout(GridLayoutBuilder.create()
				.marginSize(0, 0)
				.margins(0, 0, 0, 9)
				.spacing(0, 0)
				.build());
		parent.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		Composite innerParent = new Composite(parent, SWT.NONE);
		innerParent.setLayout(GridLayoutBuilder.create()
				.columns(1)
				.margins(14, 14, 16, 15)
				.spacing(0, 3)
				.build());
		innerParent.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		Label titleLabel = new Label(innerParent, SWT.NONE);
		// Fonts are looked up by key for the default display rather than the shell's display.
		titleLabel.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		titleLabel.setText(getTitleText());
		titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

		Label messageLabel = new Label(innerParent, SWT.NONE);
		messageLabel.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
		messageLabel.setText(getMessageText());
		messageLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

		SwtUtils.createSeparator(parent);
	}

	protected abstract String getTitleText();

	protected abstract String getMessageText();

}
