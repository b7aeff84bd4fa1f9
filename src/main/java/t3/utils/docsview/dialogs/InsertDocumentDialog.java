/*
 * Shows a JSON editor for entering a new document, prefilled either with text from setInitialText
 * or with a skeleton whose _id kind follows the application's default id type setting. Add, Add &
 * Continue, Format and Validate all first run validateDocument, which returns true on a parse
 * error after reporting it and moving the caret there, so each handler stops early in that case.
 * Accepted text goes to the onAccept consumer; Add then finishes the OK action, while Add &
 * Continue disables both add buttons and keeps the dialog open until setDocumentText re-enables
 * them and shows an error message. setEnabled2 rebuilds the editor and its error label in place,
 * carrying over text and selection.
 */
package t3.utils.docsview.dialogs;

import java.util.function.Consumer;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.Platform2;
import t3.utils.datefilter.JsonValidator;
import t3.utils.datefilter.ParseException2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ConfigurableItem;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.uuid.HexUuidCodec;
import t3.utils.extjson.writers.ObjectIdWriter;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class InsertDocumentDialog
  extends BaseDialog2
  implements ConfigurableItem
{
  /**
   * Ids start at JFace's CLIENT_ID so they stay clear of the standard OK and Cancel ids that
   * buttonPressed also handles.
   */
  public static final int BUTTON_VALIDATE     = IDialogConstants.CLIENT_ID;
  public static final int BUTTON_ADD_CONTINUE = IDialogConstants.CLIENT_ID + 1;

  /**
   * Button id to format json
   */
  private static final int BUTTON_FORMAT = 100;

  /**
   * Receives the editor text on Add and on Add & Continue; it must be set through setOnAccept
   * before either button is pressed.
   */
  private       Consumer         onAccept;
  private       Composite        editorParent;
  /**
   * Reassigned by recreateEditor, so read the field each time rather than keeping an old reference
   * to a disposed widget.
   */
  ContentAssistHelper editor;
  private final JsonValidator    validator;
  private final int              editorRows  = 6;
  private       Label            errorLabel;
  private       Button           wordWrapButton;
  /**
   * When null at dialog-area creation, defaultDocumentText supplies the starting text instead.
   */
  private       String           initialText;
  /**
   * Passed unchanged to the validator on every validation.
   */
  private       boolean          strict;

  public InsertDocumentDialog(Shell parentShell, JsonValidator validator, boolean strict)
  {
    super(parentShell);
    this.validator = validator;
    this.strict = strict;
    setSettingsKey("AddDocDialog_");
  }

  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Insert JSON Document");
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    parent.setLayout(GridLayoutBuilder.create()
                         .columns(1)
                         .equalWidthColumns(false)
                         .build());

    // The editor must exist before the size below is computed, because the height is derived from
    // its line height.
    Composite container = createEditorComposite(parent);

    String editorText;

    // Preferred size is 640 wide and twenty editor lines tall, converted back to unscaled units.
    container.setLayoutData(LayoutDataBuilder.create()
                                .alignment(SWT.FILL, SWT.FILL)
                                .grab(true, true)
                                .size(640, SwtUtils.unscaleY(editor.getLineHeight2() * 20))
                                .build());

    // Text set through setInitialText before opening wins; otherwise a skeleton is generated from
    // the default id type.
    editorText = initialText == null ? defaultDocumentText() : initialText;

    editor.getDocument().set(editorText);

    return container;
  }

  protected String defaultDocumentText()
  {
    StringBuilder text = new StringBuilder();

    // Each case builds a three-line object with a single _id field; for example STRING_OBJECT_ID
    // produces an opening brace, then an indented "_id" : "<24 hex digits>" line, then a closing
    // brace.
    switch (AppProperties.getInstance().getDefaultIdType()) {
    case OBJECT_ID: {
      text.append("{\n");
      text.append("    \"_id\" : ");
      // The writer appends the fresh ObjectId straight into the builder, in the form its NONE
      // output mode produces.
      new ObjectIdWriter().write(new ObjectId(), text, OutputMode.NONE);
      text.append('\n');
      text.append('}');
    }
    break;

    case STRING_OBJECT_ID: {
      text.append("{\n");
      text.append("    \"_id\" : \"");
      text.append(new ObjectId()
                      .toString());
      text.append("\"\n");
      text.append('}');
    }
    break;

    case UUID: {
      text.append("{\n");
      // UUID wraps a random hex UUID in a UUID("...") call form, whereas STRING_UUID below emits
      // the same kind of value as a plain quoted string.
      text.append("    \"_id\" : UUID(\"");
      text.append(new HexUuidCodec()
                      .randomUuid());
      text.append("\")\n");
      text.append('}');
    }
    break;

    case STRING_UUID: {
      text.append("{\n");
      text.append("    \"_id\" : \"");
      text.append(new HexUuidCodec()
                      .randomUuid());
      text.append("\"\n");
      text.append('}');
    }
    break;

    default: {
      // Any other id type gets an empty object with one indented blank line to type into.
      text.append("{\n    \n}");
    }
    break;
    }

    return text.toString();
  }

  protected Composite createEditorComposite(Composite parent)
  {
    editorParent = new Composite(parent,
                                 SWT.NONE);
    editorParent.setLayout(GridLayoutBuilder.create()
                               .columns(1)
                               .equalWidthColumns(false)
                               .spacing(5, 5)
                               .marginSize(5, 5)
                               .build());

    // Creates the editor and, right after it, the error label, both as children of editorParent.
    createEditor();

    // once the dialog is shown, select offset 6 and focus the editor
    getShell()
        .getDisplay()
        .asyncExec(() -> {
          // Offset 6 counts the opening brace, the newline and the four indent spaces of the
          // default skeleton, so the caret lands at the end of that indent.
          editor.selectRange(6, 6);
          editor.focusEditor();
        });

    return editorParent;
  }

  private void createErrorLabel(Composite parent)
  {
    // Recreated by every createEditor call; recreateEditor disposes the old one first so only one
    // label sits below the editor.
    errorLabel = new Label(parent,
                           SWT.NONE);
    errorLabel.setLayoutData(LayoutDataBuilder.create()
                                 .alignment(SWT.FILL, SWT.FILL)
                                 .grab(true, false)
                                 .build());
    errorLabel.setText("");
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    Button button;

    button = createButton(parent,
                          BUTTON_VALIDATE,
                          "&Validate JSON",
                          false);

    button = createButton(parent,
                          BUTTON_FORMAT,
                          "Format JSON",
                          false);

    ((GridLayout) parent.getLayout())
        .numColumns++;

    // JFace's createButton widens the bar's GridLayout by one column per button, but this checkbox
    // is created directly, so the column count was raised by hand just above.
    wordWrapButton = new Button(parent,
                                SWT.CHECK);
    wordWrapButton.setText("Enable word wrap");
    wordWrapButton.addSelectionListener(new ExecuteListener(this));
    // Starts in step with the editor's current wrap state; setEnabled2 updates it later.
    wordWrapButton.setSelection(editor.isWordWrap());

    addSpacer(parent);

    // Mac puts Cancel first and the default Add button last, other platforms the reverse; Add &
    // Continue sits in the middle either way.
    if (Platform2.isMac()) {
      button = createButton(parent,
                            IDialogConstants.CANCEL_ID,
                            IDialogConstants.CANCEL_LABEL,
                            false);
      // The doubled ampersand shows a literal ampersand, while the single one before C makes C the
      // mnemonic.
      button = createButton(parent,
                            BUTTON_ADD_CONTINUE,
                            "Add && &Continue",
                            false);
      button = createButton(parent,
                            IDialogConstants.OK_ID,
                            "&Add Document",
                            true);
    }
    else {
      button = createButton(parent,
                            IDialogConstants.OK_ID,
                            "&Add Document",
                            true);
      button = createButton(parent,
                            BUTTON_ADD_CONTINUE,
                            "Add && &Continue",
                            false);
      button = createButton(parent,
                            IDialogConstants.CANCEL_ID,
                            IDialogConstants.CANCEL_LABEL,
                            false);
    }

  }

  @Override
  protected void buttonPressed(int id)
  {
    // Only Add closes the dialog on success; Validate, Format and Add & Continue leave it open.
    switch (id) {
    case IDialogConstants.OK_ID:
      onAddDocument();
      break;

    case IDialogConstants.CANCEL_ID:
      onCancel();
      break;

    case BUTTON_VALIDATE:
      onValidate();
      break;

    case BUTTON_FORMAT:
      onFormat();
      break;

    case BUTTON_ADD_CONTINUE:
      onAddAndContinue();
      break;

    default:
      // Any other id is only logged; nothing else happens.
      Logger.warn(String.format("unrecognized button id: %d", id));
    }
  }

  public void setOnAccept(Consumer onAccept)
  {
    this.onAccept = onAccept;
  }

  public void setInitialText(String initialText)
  {
    this.initialText = initialText;
  }

  public String getEditorText()
  {
    // Reads the live document, so it reflects current edits and whatever setDocumentText last set.
    return editor.getDocument().get();
  }

  private void focusEditor()
  {
    editor.getViewer().getTextWidget().setFocus();
  }

  private void onAddDocument()
  {
    // validateDocument returns true when parsing failed; the error has already been shown, so the
    // dialog stays open.
    if (validateDocument()) {
      return;
    }

    onAccept.accept(getEditorText());
    // The consumer runs before the OK action, while the editor and its text still exist.
    super.okPressed();
  }

  private void onCancel()
  {
    close();
  }

  private void onValidate()
  {
    if (validateDocument()) {
      return;
    }

    MessageDialogs.showInformation(getShell(),
                               "JSON Validation",
                               "Document contains valid JSON.");
    // Focus is handed back to the editor after the message call returns.
    focusEditor();
  }

  private void onAddAndContinue()
  {
    if (validateDocument()) {
      return;
    }

    // Both add buttons stay disabled until the caller calls setDocumentText, so the same text
    // cannot be submitted again while the first insert is handled.
    getButton(IDialogConstants.OK_ID)
        .setEnabled(false);
    getButton(BUTTON_ADD_CONTINUE).setEnabled(false);

    onAccept.accept(getEditorText());

    focusEditor();
  }

  private void onFormat()
  {
    // Formatting is only attempted on text that parses.
    if (validateDocument()) {
      return;
    }

    editor.formatCode();
  }

  @Override
  public String getName2()
  {
    return "AddDocDialog";
  }

  @Override
  public void setEnabled2(boolean value)
  {
    // The editor is rebuilt for either value; the checkbox is updated only once the button bar has
    // created it.
    recreateEditor();
    if (wordWrapButton == null) {
      return;
    }
    wordWrapButton.setSelection(value);
  }

  private void recreateEditor()
  {
    // Nothing to carry over when the editor was never created or is already disposed.
    if (SwtUtils.isWidgetDisposedOrNull(editor)) {
      return;
    }
    String text = getEditorText();
    // Text and selection are captured before dispose because they cannot be read from the disposed
    // widget.
    int[] selectionRanges = editor.getSelectionRanges2();
    editor.dispose();
    editor = null;

    // createEditor makes a fresh label, so keeping this one would leave two labels, with the old
    // one above the new editor.
    if (!SwtUtils.isWidgetDisposedOrNull(errorLabel)) {
      errorLabel.dispose();
      errorLabel = null;
    }

    createEditor();
    editor.setTextWithoutUndo(text);
    editor.setSelectionRanges2(selectionRanges);
    // Recomputes sizes for all descendants so the new editor and label take the old ones' places.
    editorParent.layout(true, true);
  }

  public void createEditor()
  {
    editor = new ContentAssistHelper(editorParent,
                                     SWT.BORDER,
                                     LogLanguage.JAVA_JSON,
                                     1542,
                                     this);

    // Preferred size is 450 wide and ten line heights tall.
    editor.setLayoutData(LayoutDataBuilder.create()
                             .alignment(SWT.FILL, SWT.FILL)
                             .grab(true, true)
                             .size(450, SwtUtils.unscaleY(editor.getLineHeight2()) * 10)
                             .build());

    createErrorLabel(editorParent);
  }

  public void setDocumentText(String text,
                              String errorText)
  {
    // getButton gives null until the button bar is built, so calls made before then change
    // nothing.
    Button okButton  = getButton(IDialogConstants.OK_ID);
    Button addButton = getButton(BUTTON_ADD_CONTINUE);

    if (okButton == null || addButton == null) {
      return;
    }

    okButton.setEnabled(true);
    addButton.setEnabled(true);

    // errorText must not be null, since SWT's Label.setText rejects null.
    errorLabel.setText(errorText);

    // A null text updates only the buttons and the error label, leaving the editor content as it
    // was.
    if (text == null) {
      return;
    }

    editor.getDocument().set(text);

    // Puts the caret back where it goes on first opening.
    editor.selectRange(6, 6);
  }

  private boolean validateDocument()
  {
    // Returns false for valid text and true for a parse error.
    try {
      validator.validateJson(getEditorText(),
                             strict);
      return false;
    }
    catch (ParseException2 ex) {
      MessageDialogs.showInformation(getShell(),
                                 "JSON Validation",
                                 ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
      // Moves the caret to the error offset so editing resumes at the problem.
      editor.selectRange(ex.getOffset(),
                         ex.getOffset());
      return true;
    }
  }
}
