/*
 * Shows a notice about updated shell and tool versions in a 500-pixel-wide column. It has three
 * paragraphs separated by 10-pixel spacers. Each one goes through addLink, and the last one
 * carries an HTML anchor that points to the documentation link for the shell updates.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.common.ui.dialog.notice.NoticeDialog;
import app.utils.DocLinks;
import t3.utils.shell2.ShellVersion;
import t3.utils.tool.ToolVersion;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class CollectionNode extends NoticeDialog
{

	public CollectionNode(Shell parentShell)
	{
		super(parentShell, "MongoDB Shell and MongoDB Tools update information");
	}

	@Override
	protected Control createControl(Composite parent)
	{
		Composite messageComp = new Composite(parent, SWT.NONE);
		messageComp.setLayout(GridLayoutBuilder.create().build());
		messageComp.setLayoutData(LayoutDataBuilder.fillDefaults().hint(500, -1).build());

		// The version numbers come from ShellVersion.VSH and ToolVersion.V1009 when the dialog is
		// built, so the text follows those constants.
		String messageText = "Please note that DataBench is now using the new MongoDB Shell, 'mongosh', version "
				+ ShellVersion.VSH.getVersionString()
				+ " We have also updated 'mongodump' and 'mongorestore' to "
				+ ToolVersion.V1009.getVersionString()
				+ ".";
		addLink(messageComp, messageText);

		addSpacer(messageComp, 10);
		messageText = "Should you encounter issues with these updates, other versions of the shell and tools can still be configured in the application preferences or " +
				"connection settings in the IntelliShell and MongoDB tools tabs, or by using IntelliShell's toolbar button 'Use Legacy Shell'.";

		addLink(messageComp, messageText);

		addSpacer(messageComp, 10);
		// htmlAnchor wraps "click here" in an anchor for the mongoShellUpdates link, and addLink
		// shows the paragraph.
		messageText = "To learn more about this change, " + docLinks().htmlAnchor("click here") + ".";
		addLink(messageComp, messageText);
		return messageComp;
	}

	private DocLinks docLinks()
	{
		return DocLinks.mongoShellUpdates;
	}
}
