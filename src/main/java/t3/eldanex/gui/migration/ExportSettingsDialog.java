package t3.eldanex.gui.migration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Dialog with the incremental execution options of a migration.
 */
public class ExportSettingsDialog extends Dialog {

  /** Flag which tells whether incremental execution is enabled */
  boolean showIncremental;

  boolean hasIncrementalUnits;

  /**
   * Constructor
   *
   * @param parentShell Parent shell
   * @param showIncremental whether to show the incremental execution parts
   * @param hasIncrementalUnits whether some export units have incremental execution configured
   */
  public ExportSettingsDialog(Shell parentShell, boolean showIncremental, boolean hasIncrementalUnits) {
    // The initial showIncremental value may still be forced false when the dialog area is built.
    super(parentShell);

    this.showIncremental = showIncremental;
    this.hasIncrementalUnits = hasIncrementalUnits;
  }

  /**
   * Show incremental execution panel
   *
   * @return Visibility of incremental execution panel
   */
  public boolean isShowIncremental() {
    return showIncremental;
  }

  @Override
  protected Control createContents(Composite parent) {
    // The shell exists at this point, so the title is set before the default contents are created.
    getShell().setText("Migration options");

    return super.createContents(parent);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = GridLayoutBuilder.create().margins(15, 15, 5, 25).spacing(-1, 10).build();
    composite.setLayout(layout);
    GridData layoutData = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).size(400, -1).build();
    composite.setLayoutData(layoutData);

    // Show title 'incremental execution feature'
    Label dialogTitleLabel = new Label(composite, SWT.NONE);
    dialogTitleLabel.setText("Incremental Execution");
    dialogTitleLabel.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    // Is incremental execution allowed in plan?
    boolean allowed = AppInfo.hasFeature(AppFeature.PYLO);
    if (!allowed) {
      // Show information group about inactivated feature
      Group infoGroup = new Group(composite, SWT.NONE);
      infoGroup.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).build());
      infoGroup.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

      // Show icon
      Label iconLabel = new Label(infoGroup, SWT.NONE);
      iconLabel.setText("");
      iconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));
      iconLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).build());

      // Show support description
      Link infoLabel = new Link(infoGroup, SWT.WRAP);
      infoLabel.setText("Incremental execution is an Ultimate-only feature. To learn more about our Ultimate license, get in touch with our Sales team at "
          + DocLinks.salesEmail.getValue() + ".");
      SwtUtils.addLinkHandler(infoLabel);
      GridData defaultLayoutData = LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.BEGINNING).grab(true, false).build();
      infoLabel.setLayoutData(defaultLayoutData);

      // Disallow
      showIncremental = false;
    }

    // Show information about what this dialog does
    Label messageLabel = new Label(composite, SWT.WRAP);
    messageLabel.setText("Show Incremental Execution panel for each export unit. Having it hidden will disable the feature.");
    messageLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

    // Show two radio buttons
    Button showButton = new Button(composite, SWT.RADIO);
    showButton.setText("Show Incremental Execution");
    showButton.setSelection(showIncremental);

    Button hideButton = new Button(composite, SWT.RADIO);
    hideButton.setText("Hide Incremental Execution");
    hideButton.setSelection(!showIncremental);

    // Enable incremental execution on click
    showButton.addSelectionListener(new ShowIncrementalSelectionAdapter(this));
    hideButton.addSelectionListener(new IncrementalExecutionListener(this, hideButton, showButton));

    return composite;
  }

  @Override
  protected boolean isResizable() {
    // The wrapping labels reflow when the user resizes the dialog.
    return true;
  }
}
