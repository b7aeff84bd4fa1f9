/*
 * Shows a modal, resizable message dialog with a severity icon, a heading label, a read-only
 * styled message area, one button per label from a DialogOptionsBuilder and an optional copy
 * button. The constructor copies the options into fields, and createDialogArea builds the widgets.
 * afterCreate, which BaseDialog2.create calls once the shell is sized and placed, fills in the
 * text. A labelled button stores its index as the return code and closes the dialog, so show
 * returns that index, while the copy button leaves the dialog open.
 */
package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.Clipboard2;
import app.utils.Platform2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class MessageDialog2 extends BaseDialog2 {

  private static final int COPY_BUTTON_ID = -1024; //button id of the copy button.

  private final MessageType imageProvider;

  protected Image image;
  protected Label messageLabel;
  protected StyledText messageText;

  private String heading;
  private StyledString message;

  private String[] buttonLabels;
  private boolean defaultButtonLast = true;
  private boolean showCopyButton = true;

  public static DialogOptionsBuilder builder() {
    return new DialogOptionsBuilder();
  }

  /**
   * Displays a modal message dialog and returns the button index clicked.
   * @param shell not null.
   * @param heading text shown above the message. Null is treated as an empty string.
   * @param message text to display. Null or empty string is OK.
   * @param options must be populated with the buttons to show.
   * @return the button index clicked.
   */
  public static int show(Shell shell, String heading, String message, DialogOptionsBuilder options) {
    return new MessageDialog2(shell, heading, message, options).open();
  }

  /**
   * Displays a modal message dialog and returns the button index clicked.
   * @param shell not null.
   * @param heading text shown above the message. Null is treated as an empty string.
   * @param message styled text to display.
   * @param options must be populated with the buttons to show.
   * @return the button index clicked.
   */
  public static int show(Shell shell, String heading, StyledString message, DialogOptionsBuilder options) {
    return new MessageDialog2(shell, heading, message, options).open();
  }

  public MessageDialog2(Shell parentShell, String heading, String message, DialogOptionsBuilder options) {
    this(parentShell, heading, new StyledString(Strings.nullToEmpty(message)), options);
  }

  public MessageDialog2(Shell parentShell, String heading, StyledString message, DialogOptionsBuilder options) {
    super(parentShell);
    setBlockOnOpen(true);
    setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);

    // The window title uses options.helpText when it is non-null and the heading otherwise, and it
    // becomes empty when both are null.
    setTitle(Strings.nullToEmpty(options.helpText != null ? options.helpText : heading));
    this.imageProvider = options.severity;
    this.heading = Strings.nullToEmpty(heading);
    this.message = message;
    this.image = imageProvider.getImage(parentShell);
    // These two options flags decide whether macOS gets a default button and whether the copy
    // button is added.
    this.defaultButtonLast = options.closable;
    this.showCopyButton = options.wrapText;

    // Cloning the array keeps later changes to options.buttons from changing the buttons created
    // here.
    buttonLabels = options.buttons.clone();
  }

  /**
   * The size is estimated from the longest line and the line count. For example, three lines with
   * a longest line of 40 characters give a width of 100+40*5=300 and a height of 60+3*15=105. An
   * empty message splits to one empty line, which gives a width of 100 and a height of 75, raised
   * to 100 by clamp.
   */
  protected Point computePreferredSize() {
    String[]slines = message.getString().split("\\n");
    int maxWide = Stream.of(slines).map(String::length).max(Integer::compareTo).get();
    return new Point(
      clamp(100, 100 + maxWide * 5, 600),
        clamp(100, 60 + slines.length * 15, 300));
  }

  @Override
  protected void afterCreate() {
    super.afterCreate();

    // Widgets exist only after createDialogArea, so the text is set here, and the relayout lets
    // the wrapped heading take its new height.
    messageLabel.setText(heading);
    messageText.setText(message.getString());
    messageText.setStyleRanges(message.getStyleRanges());
    messageLabel.getParent().layout(true, true);
  }

  @Override
  protected Control createDialogArea(Composite parent) {

    final Composite container = (Composite) super.createDialogArea(parent);
    container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).minimumSize(550, SWT.DEFAULT).build());
    container.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).marginSize(10, 10).build());

    final Label iconLabel = new Label(container, SWT.NONE);
    iconLabel.setImage(image);
    iconLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.BEGINNING, SWT.CENTER).indent(10, 0).build());

    messageLabel = new Label(container, SWT.WRAP);
    messageLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.BEGINNING, SWT.CENTER).build());

    messageText = new StyledText(container, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
    // The estimated size is used only as a minimum, so the text area can still grow with the
    // dialog.
    messageText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).minimumSize(computePreferredSize()).span(2, 1).build());
    messageText.setMargins(5, 5, 5, 5);
    messageText.addKeyListener(new EnterKeyListener(this));
    return container;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    if (showCopyButton) {
      // A negative id cannot collide with the button indices 0 to n-1, which buttonPressed turns
      // into return codes.
      createButton(parent, COPY_BUTTON_ID, "Copy to clipboard", false /*defaultButton*/);
      addSpacer(parent);
    }
    createButtons(parent, buttonLabels);
    // Button 0 is the first label whatever order the buttons were created in. Its focus is set
    // later on the display thread, with a disposal check in case the dialog has closed by then.
    Button firstButton = getButton(0);
    if (null != firstButton) {
      SwtUtils.asyncExecOnDisplay(() -> {
        if (!SwtUtils.isWidgetDisposedOrNull(firstButton)) {
          firstButton.setFocus();
        }
      });
    }
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == COPY_BUTTON_ID) {
      copyMessageToClipboard();
    } else {
      // The button id equals the label's index, so open() returns the index of the clicked label.
      setReturnCode(buttonId);
      close();
    }
  }

  private void copyMessageToClipboard() {
    try {
      Clipboard2.copyText(message.getString());
    } catch (Exception ex) {
      // On failure the user sees the error and the method returns before the success message.
      MessageDialogs
        .showError(
          getShell(),
          "Error",
          "Failed to copy message to clipboard.",
          ex);
      Logger.warn(ex);
      return;
    }
    MessageDialog.openInformation(getShell(), "Copy Message", "The message was copied to the clipboard.");
  }

  /**
   * A value equal to a bound returns that bound. For example, clamp(100, 75, 300) gives 100 and
   * clamp(100, 350, 300) gives 300.
   */
  private int clamp(int min, int test, int max) {
    if (test <= min) {
      return min;
    } else if (test >= max) {
      return max;
    }
    return test;
  }

  private void createButtons(Composite parent, String[] buttonLabels) {
    int defaultButtonIndex = 0;
    boolean isMac = Platform2.isMac();
    int length = buttonLabels.length;
    if (isMac) {
      // On macOS the last label becomes the default button when defaultButtonLast is set, and -1
      // means no button is the default. Elsewhere the first label is the default.
      defaultButtonIndex = defaultButtonLast ? length - 1 : -1;
    }
    // on macOS the buttons are created in reverse order
    if (isMac) {
      for (int i = 0; i < length; ++i) {
        // Buttons are created last to first, but each keeps its label index as its id. For labels
        // Yes, No, Cancel the creation order is Cancel(2), No(1), Yes(0).
        final int index = length - 1 - i;
        createButton(parent, index, buttonLabels[index], defaultButtonIndex == index);
      }
    }
    else {
      for (int i = 0; i < length; ++i) {
        createButton(parent, i, buttonLabels[i], defaultButtonIndex == i);
      }
    }
    this.buttonLabels = buttonLabels;
  }

}
