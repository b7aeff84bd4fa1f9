/*
 * Asks the user to choose a MongoDB server version from a fixed list when it could not be
 * determined, and returns the choice as a three-part version string. The combo is built in
 * createDialogArea, afterCreate sets the message text, and okPressed stores the value that
 * getSelectedVersion returns.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.FormLayouts;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class MongoVersionDialog extends BaseDialog2 {

  private Label messageLabel;
  private static final String[] MONGO_VERSIONS = {"3.0", "3.2", "3.4", "3.6", "4.0", "4.2", "4.4", "5.0"};
  /**
   * An index into MONGO_VERSIONS; it must stay below the array length of eight, because SWT
   * ignores an out-of-range select.
   */
  private static final int DEFAULT_VERSION_INDEX = 6; // Default to 4.4
  private Combo versionCombo;
  /**
   * Stays empty unless OK succeeds, so a caller that cancelled gets an empty string.
   */
  private String selectedVersion = "";

  public MongoVersionDialog(Shell parent, String title) {
    super(parent);
    setTitle(title);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite areaComposite = (Composite) super.createDialogArea(parent);
    areaComposite.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, SWT.FILL).hint(500, 150).grab(true, true).create());
    messageLabel = new Label(areaComposite, SWT.WRAP);
    messageLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());
    Composite comboComposite = new Composite(areaComposite, SWT.NONE);
    comboComposite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
    comboComposite.setLayout(FormLayouts.createGridLayout(2));
    Label l = new Label(comboComposite, SWT.NONE);
    l.setText("MongoDB Version:");
    versionCombo = (Combo) WidgetFactory2.comboFactory.createWidget(comboComposite);
    versionCombo.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
    
    for (String version : MONGO_VERSIONS) {
      versionCombo.add(version);
    }
    versionCombo.select(DEFAULT_VERSION_INDEX);
    return areaComposite;
  }
  
  @Override
  protected void afterCreate() {
    messageLabel.setText("We could not determine the version of the MongoDB server you are connected to.\nPlease select your server version.");
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, "Add", true);
    createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
  }

  @Override
  protected void okPressed() {
    // With no selection, OK does nothing and the dialog stays open.
    if(versionCombo.getSelectionIndex() < 0) return;
    // Appends a patch part, so the default choice 4.4 becomes 4.4.0.
    selectedVersion = versionCombo.getText() + ".0";
    super.okPressed();
  }

  public String getSelectedVersion(){
    return selectedVersion;
  }
}
