/*
 * Modal picker for the database or collection an IntelliShell script runs on. The dialog area
 * shows a header and a connection tree, given the initial source's connection when it can be
 * found; each tree selection goes to onSelectionChanged, which records the picked source and
 * enables OK only for a single database or collection node. After open() returns OK, callers read
 * the choice through getSelectedSource.
 */
package t3.eldanex.gui.intellishell.tab;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreePanel;
import app.utils.connman.Connection3;
import t3.utils.export.source2.CollectionSource;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.DatabaseSource;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.source2.ExportSourceRules;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Dialog for selecting the connection or database an IntelliShell script runs on,
 * picked from the connection tree.
 */
public class ConnectionSelectionDialog extends BaseDialog {
  ConnectionTreePanel connectionTree;
  ExportSource initialConnection;
  /**
   * Last source converted from a single-node selection; stays null until one arrives and is what
   * getSelectedSource returns.
   */
  ExportSource selectedSource;
  Button okButton;

  Button cancelButton;

  /**
   * Sizes the dialog to 600 by 516; the initial source may be null.
   */
  public ConnectionSelectionDialog(Shell parentShell, ExportSource connection) {
    super(parentShell, "ConnTreeSelection_", true);
    this.initialConnection = connection;
    this.setPreferredSize(600, 516);
  }

  /**
   * JFace builds the dialog area before the button bar, so a selection reported while the tree is
   * created finds okButton null; this check sets the starting OK state from whether any source was
   * recorded by then.
   */
  protected void createButtonsForButtonBar(Composite parent) {
    this.okButton = this.createButton(parent, 0, "OK", true);
    this.cancelButton = this.createButton(parent, 1, "Cancel", false);
    if (null == this.selectedSource) {
      this.okButton.setEnabled(false);
    }
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("IntelliShell Script");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    this.getShell().setLayout(GridLayoutBuilder.swtDefaults().marginSize(0, 0).build());
    parent.setLayout(GridLayoutBuilder.swtDefaults().marginSize(0, 0).build());
    this.configureShell(parent.getShell());
    this.createHeader(parent,
        "Choose the source connection or database",
        "Select a connection or database that you would like the IntelliShell script to run on.");
    Composite body = new Composite(parent, 0);
    body.setLayout(GridLayoutBuilder.swtDefaults().margins(15, 15, 0, 6)
            .spacing(-1, 15).build());
    body.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true)
            .create());
    // The initial source is resolved to a live connection by its id; when no source was given or
    // the id is unknown, the tree receives null.
    Connection3 initialConnection = null;
    if (null != this.initialConnection) {
      initialConnection =
              AppWindow.getInstance().getConnectionManager().findConnection(this.initialConnection.getConnectionId());
    }

    this.connectionTree =
      new JobUnitDialog(this, body, true, 16,
          (Consumer<IStructuredSelection>) this::onSelectionChanged,
          initialConnection);
    this.connectionTree.close();
    return parent;
  }

  /**
   * Only a one-node selection updates selectedSource; empty or multiple selections just disable OK
   * and keep the previous value.
   */
  private void onSelectionChanged(IStructuredSelection nodes) {
    if (nodes.size() == 1) {
      Object newTarget = nodes.iterator().next();
      ConnectionTreeSource source =
              ExportSourceRules.toExportSource(newTarget);
      this.selectedSource = source;
      if (null != this.okButton) {
        // A connection-level node is still recorded but leaves OK disabled; a database or
        // collection node enables it.
        if (!(source instanceof DatabaseSource)
              && !(source instanceof CollectionSource)) {
          this.okButton.setEnabled(false);
        }
        else {
          this.okButton.setEnabled(true);
        }
      }
    }
    else if (null != this.okButton) {
      this.okButton.setEnabled(false);
    }

  }

  /**
   * Builds a full-width title bar: a title label in the dialog title font, a subtitle CLabel in
   * the description font, and a separator under both; the bar is returned to the caller.
   */
  protected Control createHeader(Composite composite, String title,
    String subtitle) {
    Composite titlebar = new Composite(composite, 0);
    titlebar.setLayout(GridLayoutBuilder.swtDefaults().columns(1).marginSize(0, 0)
            .margins(0, 0, 0, 9).spacing(0, 0).build());
    titlebar.setLayoutData(
      LayoutDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
    Composite layout = new Composite(titlebar, 0);
    layout.setLayout(GridLayoutBuilder.swtDefaults().columns(1)
            .margins(14, 14, 16, 15).spacing(0, 3).build());
    layout.setLayoutData(
      LayoutDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
    Label t = new Label(layout, 16384);
    t.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT,
        Display.getDefault()));
    t.setText(title);
    t.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
    CLabel s = new CLabel(layout, 0);
    s.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_DESCRIPTION_FONT,
        Display.getDefault()));
    s.setText(subtitle);
    s.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
    SwtUtils.createSeparator(titlebar);
    return titlebar;
  }

  public ExportSource getSelectedSource() {
    return this.selectedSource;
  }
}
