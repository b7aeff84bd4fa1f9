/*
 * Lets the user pick connections from a tree for one SSH credential and hands the choice back to
 * the caller. The caller sets the credential with setCredential before the dialog contents are
 * built, because createDialogArea reads its name for the label. The tree's selection handler keeps
 * the Assign button enabled only while the selection holds connections alone. okPressed copies the
 * chosen connections into selectedConnections, which the caller reads through
 * getSelectedConnections after the dialog closes.
 */
package app.eldanex.gui.ssh;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.credential.SshCredential;
import app.model.ResourceType;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.ConnectionTreePanel;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Dialog allowing the user to assign connections to a credential
 */
public class AssignConnectionsDialog extends BaseDialog {

  ConnectionTreePanel connectionTree;
  SshCredential credential;

  /**
   * Null until Assign is pressed; cancelling leaves it unset, so callers of getSelectedConnections
   * must handle null.
   */
  ArrayList selectedConnections = null;

  /**
   * Creates the dialog with its title.
   *
   * @param parent the parent shell
   */
  protected AssignConnectionsDialog(Shell parent) {
    super(parent);
    setTitle("Assign to Connections");
  }

  /**
   * Creates the main contents of the dialog
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    var container = (Composite) super.createDialogArea(parent);
    container.setLayout(GridLayoutBuilder
        .withPlatformSpacing()
        .build());
    var contents = new Composite(container, SWT.NONE);
    contents.setLayout(GridLayoutBuilder
        .withPlatformSpacing()
        .spacing(10, 15)
        .marginSize(15, 15)
        .build());
    contents.setLayoutData(LayoutDataBuilder
        .create()
        .grab(true, true)
        .build());
    var label = new Label(contents, SWT.NONE);
    label.setText("Choose which connections to assign to " + credential.getName() + ".");

    connectionTree = createConnectionTree(contents);
    // This layout data replaces the grab-only data set inside createConnectionTree and adds a 570
    // by 200 size hint.
    connectionTree.setLayoutData(LayoutDataBuilder
        .create()
        .size(570, 200)
        .grab(true, true)
        .build());
    configureTreeActions();
    return container;
  }

  private ConnectionTreePanel createConnectionTree(Composite parent) {
    var connTree = new ConnectionPicker(this, parent, false, ResourceType.MONGODB_CONNECTION, true);
    connTree.setLayoutData(LayoutDataBuilder
        .create()
        .grab(true, true)
        .build());
    // No tooltips in the picker.
    connTree.setTooltipProvider(x -> null);
    connTree.setSelectionHandler(unused -> {
      // The Assign button is disabled whenever the number of selected items differs from the number
      // of selected connections, so it is enabled only when every selected item is a connection. For
      // example 3 selected items but 2 connections disables it.
      boolean denyAutoAssign = connTree.getSelectedItems().length != connTree.getSelectedResults2().size();
      getButton(IDialogConstants.OK_ID).setEnabled(!denyAutoAssign);
    });
    return connTree;
  }

  public ArrayList getSelectedConnections() {
    return selectedConnections;
  }

  public void setCredential(SshCredential cred) {
    this.credential = cred;
  }

  /**
   * Binds the expand-all and collapse-all shortcuts to the tree viewer, reacting to key presses on
   * the tree widget.
   */
  private void configureTreeActions() {
    var table = new ShortcutTable();
    var viewer = connectionTree.getTreeViewer();
    var tree = connectionTree.getTree();
    table.forBinding(ShortcutAction2.GENERAL_EXPAND_ALL).setAction(viewer::expandAll);
    table.forBinding(ShortcutAction2.GENERAL_COLLAPSE_ALL).setAction(viewer::collapseAll);
    ShortcutListeners.attachKeyListeners(tree, table);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, "Assign", true);
    // Starts disabled; only the tree's selection handler enables it, so nothing can be assigned
    // before the user selects something.
    getButton(IDialogConstants.OK_ID).setEnabled(false);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void okPressed() {
    // Copied into a fresh list before super.okPressed, so the result does not depend on the tree
    // once the dialog is done.
    selectedConnections = new ArrayList(connectionTree.getSelectedResults2());
    super.okPressed();
  }
}
