/*
 * Extends the JFace message dialog so buttons can be looked up by their label text, question-style
 * dialog types show the question icon, the shell takes the parent's icons, and callers can supply
 * their own message area. Each button built by createButton is stored in a label-keyed map, which
 * getButtonByLabel reads once the button bar exists. createButtonsForButtonBar creates the default
 * button last for tab order and then moves the buttons after it so the visual order follows the
 * label order. An optional factory receives a content composite and returns the control shown in
 * place of the plain message label.
 */
package t3.utils.gui.dialogs;

import java.util.HashMap;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.widgets.SwtUtils;

public class ButtonLabelMessageDialog extends MessageDialog {

  /**
   * Optional; when null, createMessageArea falls back to the standard message label. It is applied
   * to the content composite, and its result is cast to Control.
   */
  private final Function messageAreaFactory;
  private final int dialogType;
  /**
   * Filled by createButton; a duplicate label overwrites the earlier entry, so only the last
   * button with that text can be looked up.
   */
  private final HashMap buttonsByLabel = new HashMap();

  public ButtonLabelMessageDialog(Shell parentShell,
                                  String dialogTitle,
                                  Image dialogTitleImage,
                                  String dialogMessage,
                                  int dialogImageType,
                                  String[] dialogButtonLabels, int defaultIndex) {

    this(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex, null);
  }

  public ButtonLabelMessageDialog(Shell parentShell,
                                  String dialogTitle,
                                  Image dialogTitleImage,
                                  String dialogMessage,
                                  int dialogImageType,
                                  String[] dialogButtonLabels, int defaultIndex,
                                  Function messageAreaFactory) {
    super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
    this.messageAreaFactory = messageAreaFactory;
    this.dialogType = dialogImageType;
  }


  @Override
  public Image getImage() {
    // QUESTION_WITH_CANCEL and CONFIRM also get the question icon here; every other type keeps the
    // image chosen by the superclass.
    if (dialogType == QUESTION || dialogType == QUESTION_WITH_CANCEL || dialogType == CONFIRM)
      return getQuestionImage();

    return super.getImage();
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    SwtUtils.copyShellImages(getParentShell(), shell);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {

    String[] buttonLabels = getButtonLabels();
    int defaultButtonIndex = getDefaultButtonIndex();
    // On Windows buttons are created from the first label to the last; on other platforms from the
    // last to the first.
    boolean leftToRight = Platform2.isWindows();
    Button[] buttons = new Button[buttonLabels.length];

    // Create all the non-default buttons first, this gives them
    // the tab order.
    for (int i = leftToRight ? 0 : buttonLabels.length - 1;
         leftToRight ? i < buttonLabels.length : i >= 0;
         i = i + (leftToRight ? 1 : -1)) {
      // Skipping the default index leaves its slot in buttons null; the default button is never
      // stored in the array, and the repositioning loop below never reaches that slot.
      if (i != defaultButtonIndex) {
        buttons[i] = createButton(parent, i, buttonLabels[i], false);
      }
    }

    // Create the default button last so its tab order is last
    if (defaultButtonIndex >= 0) {
      createButton(parent, defaultButtonIndex,
        buttonLabels[defaultButtonIndex], true);
      if (defaultButtonIndex >= 0) {

        // properly re-position default button
        for (int i = leftToRight ? defaultButtonIndex + 1 : defaultButtonIndex - 1;
             leftToRight ? i < buttonLabels.length : i >= 0;
             i = i + (leftToRight ? 1 : -1)) {
          // Moving a control below null sends it to the end of the parent's children. Example on
          // Windows with three labels and default index 1: buttons 0 and 2 are created, then 1;
          // moving 2 to the end restores the order 0, 1, 2. On other platforms the order becomes
          // 2, 0, 1, and moving 0 to the end gives 2, 1, 0.
          buttons[i].moveBelow(null);
        }
      }
    }
  }

  @Override
  protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
    Button button = super.createButton(parent, id, label, defaultButton);
    // Every button passes through this override, including the ones created by the superclass, so
    // the map covers all labels.
    buttonsByLabel.put(label, button);
    return button;
  }

  public Button getButtonByLabel(String label) {
    return (Button) buttonsByLabel.get(label);
  }

  /**
   * Builds the icon and content columns in the way the standard message area does, but puts the
   * factory's control where the message label would be.
   */
  protected Control createMessageArea(Composite composite) {
    if (messageAreaFactory == null) {
      return super.createMessageArea(composite);
    }

    // icon image
    Image image = getImage();
    if (image != null) {
      imageLabel = new Label(composite, SWT.NULL);
      // The image background is matched to the label so that transparent areas blend in.
      image.setBackground(imageLabel.getBackground());
      imageLabel.setImage(image);
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
    }

    // message
    Composite contentArea = new Composite(composite, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(contentArea);
    GridData contentAreaGridData = GridDataFactory.fillDefaults().create();
    if (image == null)
      contentAreaGridData.horizontalSpan++;
    contentArea.setLayoutData(contentAreaGridData);
    Control control = (Control) messageAreaFactory.apply(contentArea);
    // The width hint gives the supplied control the standard minimum message width, converted from
    // dialog units to pixels.
    GridDataFactory.fillDefaults()
      .align(SWT.FILL, SWT.BEGINNING) // aligned to the top
      .grab(true, false)
      .hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), SWT.DEFAULT)
      .applyTo(control);
    // Returns the outer composite, not the control from the factory.
    return composite;
  }
}
