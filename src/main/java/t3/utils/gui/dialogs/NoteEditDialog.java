/*
 * Edits a free-text note of at most 2000 characters and shows a description, a multi-line text
 * field, a live count of the characters left and an explanatory message. The limit is applied
 * through the text limit on macOS and through a verify listener elsewhere; the counter and the
 * listener both use remainingCharacters. The trimmed text is captured only when OK is pressed, and
 * getValue turns an empty result into null.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.MessageComposite;
import app.utils.Platform2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;

public class NoteEditDialog extends Dialog {
  /**
   * Counted with line breaks normalized to a single \n, so a Windows line break counts as one
   * character.
   */
  private static final int MAX_NOTE_LENGTH = 2000;

  private GridTable fDescription;
  private Text fValue;
  private Label fRemainingLabel;

  private String fTitle;
  private StyledString fDescriptionString;
  /**
   * Holds the starting text and, after OK, the edited and trimmed text; it is never null, because
   * the constructor turns null into an empty string.
   */
  private String fInitialValue;

  public NoteEditDialog(Shell shell, String title, StyledString description, String initialValue) {
    super(shell);
    fTitle = title;
    fDescriptionString = description;
    fInitialValue = initialValue != null ? initialValue : "";
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);

    composite.setLayoutData(LayoutDataBuilder.fillDefaults().align(4,SWT.FILL)
            .grab(true,true).create());
    composite.setLayout(GridLayoutBuilder.fillDefaults()
            .columns(1)
            .marginSize(10, 10)
            .build());

    fDescription = new GridTable(composite, SWT.NONE);
    fDescription.setStyledText(fDescriptionString);
    fDescription.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true,false).align(1,SWT.CENTER).create());

    fValue = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
    fValue.setLayoutData(LayoutDataBuilder.swtDefaults()
            .grab(true,true).span(2,1).create());
    fValue.setText(fInitialValue);
    fValue.setFocus();
    fValue.addModifyListener(e -> updateRemainingLabel());
    // on macOS the length is limited with the text limit instead of a verify listener
    if (Platform2.isMac()) {
      fValue.setTextLimit(MAX_NOTE_LENGTH);
    } else {
      fValue.addVerifyListener(event -> {
        // line breaks are normalized to \n and the inserted text is cut to the remaining length
        event.text = event.text.replace("\r\n", "\n");
        // Example: with 1995 characters present and 10 pasted, maxChars is 5 and only the first
        // five are inserted; at the limit maxChars is 0 and the insertion becomes empty.
        int maxChars = remainingCharacters();
        if (event.text.length() > maxChars) {
          event.text = event.text.substring(0, maxChars);
        }
      });
    }

    fRemainingLabel = new Label(composite, SWT.NONE);
    fRemainingLabel.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
    fRemainingLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
            .grab(true,false).create());
    updateRemainingLabel();

    String msg = "A notepad icon will be shown next to items with a note and the note will be displayed when the user hovers over the item. " +
            "\n\nNotes are only saved locally.";
    Composite di = new MessageComposite(composite, msg);
    di.setLayoutData(LayoutDataBuilder.fillDefaults()
            .grab(true,false).span(1,1).create());

    return composite;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    if (fTitle != null) {
      newShell.setText(fTitle);
    }
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == OK) {
      // Read here, while the Text widget still exists; Cancel leaves the value the dialog was
      // opened with.
      fInitialValue = fValue.getText().trim();
    }
    super.buttonPressed(buttonId);
  }

  private int remainingCharacters() {
    // Clamped at zero so the label never shows a negative number, for example when the initial
    // value is already longer than the limit.
    return Math.max(MAX_NOTE_LENGTH - fValue.getText().replace("\r\n", "\n").length(), 0);
  }

  private void updateRemainingLabel() {
    fRemainingLabel.setText(remainingCharacters() + " characters remaining.");
  }

  public String getValue() {
    // After OK, a note that is empty or only whitespace trims to empty and is returned as null.
    return fInitialValue.isEmpty() ? null : fInitialValue;
  }

  protected Point getInitialSize() {
    // Passes 600 by 330 as width and height hints to computeSize and uses the shell's computed
    // size for those hints.
    return getShell().computeSize(600, 330);
  }
}
