/*
 * Asks which synchronization steps to run from one side to the other, offering a checkbox only for
 * each kind of step whose document count is above zero. The caller passes the counts to the
 * constructor. createDialogArea builds the checkboxes already checked, and okPressed copies their
 * states into plain fields so the is...Checked getters can still be read after the dialog closes.
 * The retain-_id choice is shared through the static SyncViewContainer.retainId, which is read as
 * the starting state and written back only when OK is pressed while that box is shown.
 */
package app.compare.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.TextUtils2;
import t3.utils.endpoint.Endpoint;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class SyncDialog extends BaseDialog2 {
	private final Endpoint side;
	private final int differingCount;
	private final int unmatchedCount;
	private final int removeCount;
	/**
	 * These flags are set only in okPressed, so they stay false after Cancel or when their
	 * checkbox was never created because its count was zero.
	 */
	private boolean copySourceChecked = false;
	private boolean copyTargetChecked = false;
	private boolean removeChecked = false;
	private Button copyDifferingButton = null;
	private Button copyUnmatchedButton = null;
	private Button removeButton = null;
	private Button retainIdButton = null;
	/**
	 * This starts from the shared static value, so when the retain box is not shown the getter
	 * reports the earlier choice unchanged.
	 */
	private boolean retainIdChecked = SyncViewContainer.retainId;

	public SyncDialog(Shell parentShell, Endpoint fromSide, int differingSourceDocuments, int unmatchedTargetDocuments, int removableDocuments) {
		super(parentShell);
		side = fromSide;
		differingCount = differingSourceDocuments;
		unmatchedCount = unmatchedTargetDocuments;
		removeCount = removableDocuments;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button is the default button, so pressing Enter starts the synchronization.
		createButton(parent, IDialogConstants.OK_ID, "&Synchronize", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(GridLayoutBuilder.create().columns(1).spacing(5, 10).build());
		comp.setLayoutData(LayoutDataBuilder.create().grab(true, true).size(450, -1).build());
		Label msg = new Label(comp, SWT.NONE);
		msg.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
		msg.setText("Synchronize from " + ((side == Endpoint.SOURCE) ? "source to target:" : "target to source:"));
		// The retain-_id box is offered only alongside a copy option; a removal count on its own
		// does not show it.
		boolean showExtraOption = false;
		if (differingCount > 0) {
			copyDifferingButton = new Button(comp, SWT.CHECK);
			copyDifferingButton.setLayoutData(LayoutDataBuilder.create().indent(4, 4).grab(true, false).build());
			copyDifferingButton.setSelection(true);
			copyDifferingButton.setText("Copy " + TextUtils2.formatCount(differingCount, "differing document"));
			showExtraOption = true;
		}
		if (unmatchedCount > 0) {
			copyUnmatchedButton = new Button(comp, SWT.CHECK);
			copyUnmatchedButton.setLayoutData(LayoutDataBuilder.create().indent(4, 4).grab(true, false).build());
			copyUnmatchedButton.setSelection(true);
			// For the SOURCE side, copied documents are those with no target match, while removals
			// are worded the other way round, as having no source match.
			copyUnmatchedButton.setText("Copy " + TextUtils2.formatCount(unmatchedCount, "document") + ((side == Endpoint.SOURCE) ? " with no target match" : " with no source match"));
			showExtraOption = true;
		}
		if (removeCount > 0) {
			removeButton = new Button(comp, SWT.CHECK);
			removeButton.setLayoutData(LayoutDataBuilder.create().indent(4, 4).grab(true, false).build());
			removeButton.setSelection(true);
			removeButton.setText("Remove " + TextUtils2.formatCount(removeCount, "document") + ((side == Endpoint.SOURCE) ? " with no source match" : " with no target match"));
		}
		if (showExtraOption) {
			retainIdButton = new Button(comp, SWT.CHECK);
			retainIdButton.setText("Retain original " + ((side == Endpoint.SOURCE) ? "target" : "source") + " document _id");
			retainIdButton.setLayoutData(LayoutDataBuilder.create().indent(0, 15).build());
			retainIdButton.setSelection(SyncViewContainer.retainId);
		}
		comp.getShell().setText("Synchronize Documents");
		comp.pack();
		return comp;
	}

	@Override
	protected void okPressed() {
		// Each button exists only when its count was positive, hence the null checks before
		// reading a selection.
		if (copyDifferingButton != null) copySourceChecked = copyDifferingButton.getSelection();
		if (copyUnmatchedButton != null) copyTargetChecked = copyUnmatchedButton.getSelection();
		if (removeButton != null) removeChecked = removeButton.getSelection();
		if (retainIdButton != null) {
			retainIdChecked = retainIdButton.getSelection();
			// Writing the choice back to the static field makes the next dialog start with it
			// checked or unchecked the same way.
			SyncViewContainer.retainId = retainIdChecked;
		}

		super.okPressed();
	}

	public boolean isCopySourceChecked() {
		return copySourceChecked;
	}

	public boolean isCopyTargetChecked() {
		return copyTargetChecked;
	}

	public boolean isRemoveChecked() {
		return removeChecked;
	}

	public boolean isRetainIdChecked() {
		return retainIdChecked;
	}
}
