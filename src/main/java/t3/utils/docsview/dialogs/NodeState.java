/*
 * Lets the user choose which documents to delete by editing a JSON query, optionally starting from
 * one of up to three predefined queries picked in a combo. The caller configures it before
 * opening: setQueryJson and setSelectionJson store formatted copies and setScope picks the combo
 * entry; createDialogArea builds the combo from those values and afterCreate copies the matching
 * query into the editor. Any change to the editor text clears the combo selection. On Delete,
 * okPressed stores the editor text, which getQuery returns afterwards; until then getQuery returns
 * {}.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.Platform2;
import t3.utils.datefilter.JsonValidator;
import t3.utils.datefilter.ParseException2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.IndentFormattingStrategy;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.EditorTextSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class NodeState
  extends BaseDialog2
{
  /**
   * Used only by validateQuery, in non-strict mode.
   */
  private final JsonValidator       validator;
  private ContentAssistHelper queryEditor;

  /**
   * Holds {} until OK copies the editor text in, so a cancelled dialog still yields {} from
   * getQuery.
   */
  private String resultQuery = "{}";

  /**
   * Initial scope; SELECTION is downgraded to SEARCH_QUERY when no selection text was supplied.
   */
  private TargetSelection scope         = TargetSelection.SEARCH_QUERY;
  /**
   * Empty means no selection; createDialogArea then omits the Selected Document(s) entry.
   */
  private String              selectionJson = "";
  private String              queryJson     = "";
  private Combo               scopeCombo;
  /**
   * Built from the editor tab width at construction, so the setters can format text before any
   * widget exists.
   */
  private final IndentFormattingStrategy jsonFormatter;
  /**
   * Must be non-null: createDialogArea reads its enabled flag unconditionally.
   */
  final CaptureFlags historyOptions;

  /**
   * Creates the dialog for deleting documents.
   *
   * @param parentShell the parent shell.
   */
  public NodeState(Shell parentShell,
                   JsonValidator validator,
                   CaptureFlags historyOptions)
  {
    super(parentShell);
    this.validator = validator;
    this.historyOptions = historyOptions;
    int tabWidth = EditorTextSettings.getInstance().getEditorTabWidth();
    jsonFormatter = new IndentFormattingStrategy(tabWidth);
    setTitle("Delete Documents");
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // Lets the button bar span the full width so the spacer below can push the remaining buttons
    // to the right.
    parent.setLayoutData(LayoutDataBuilder.create()
                             .alignment(SWT.FILL, SWT.CENTER)
                             .grab(true, false)
                             .build());

    // Created without default status; its presses go to the ValueSelectionListener attached next.
    Button exclamationButton = createButton(parent,
                                            3,
                                            "&Validate JSON",
                                            false);
    exclamationButton.addSelectionListener(new ValueSelectionListener(this));

    // A label that grabs spare horizontal space acts as the spacer; it is not made by
    // createButton, so the column count is raised by hand below.
    Label spacer = new Label(parent,
                             SWT.NONE);
    spacer.setLayoutData(LayoutDataBuilder.create()
                             .alignment(SWT.FILL, SWT.CENTER)
                             .grab(true, false)
                             .build());

    final GridLayout layout = (GridLayout) parent.getLayout();
    layout.numColumns++;
    // Columns must not be equal width, or the spacer could not grow wider than the buttons.
    layout.makeColumnsEqualWidth = false;

    // Windows shows Delete before Cancel, other platforms the reverse; neither is created as the
    // default button.
    if (Platform2.isWindows()) {
      createButton(parent,
                   IDialogConstants.OK_ID,
                   "&Delete",
                   false);

      createButton(parent,
                   IDialogConstants.CANCEL_ID,
                   IDialogConstants.CANCEL_LABEL,
                   false);
    }
    else {
      createButton(parent,
                   IDialogConstants.CANCEL_ID,
                   IDialogConstants.CANCEL_LABEL,
                   false);
      createButton(parent,
                   IDialogConstants.OK_ID,
                   "&Delete",
                   false);
    }
  }

  @Override
  protected void okPressed()
  {
    // Read while the editor still exists; getQuery returns this copy after the dialog has closed.
    resultQuery = queryEditor.getText();
    super.okPressed();
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite dialogArea = (Composite) super.createDialogArea(parent);
    // A minimum of 500 by 350 keeps room for the editor and the option rows.
    dialogArea.setLayoutData(LayoutDataBuilder.create()
                                 .alignment(SWT.FILL, SWT.FILL)
                                 .grab(true, true)
                                 .minimumSize(500, 350)
                                 .build());
    dialogArea.setLayout(GridLayoutBuilder.create()
                             .columns(1)
                             .equalWidthColumns(false)
                             .spacing(10, 10)
                             .marginSize(10, 10)
                             .build());

    Label label = new Label(dialogArea,
                            SWT.WRAP);
    label.setLayoutData(LayoutDataBuilder.create()
                            .alignment(SWT.FILL, SWT.CENTER)
                            .grab(true, false)
                            .build());
    label.setText("Delete document(s) matching the query below:");

    queryEditor = new ContentAssistHelper(dialogArea,
                                          SWT.BORDER,
                                          LogLanguage.JAVA_JSON,
                                          1030);
    queryEditor.setLayoutData(LayoutDataBuilder.create()
                                  .alignment(SWT.FILL, SWT.FILL)
                                  .span(2, 1)
                                  .grab(true, true)
                                  .build());

    queryEditor.getViewer()
        .getTextWidget()
        .addModifyListener(e -> {
          // Skips the call when nothing is selected; otherwise any change to the widget's text
          // drops the predefined-query choice.
          if (scopeCombo.getSelectionIndex() >= 0) {
            scopeCombo.deselectAll();
          }
        });

    int tabWidth = EditorTextSettings.getInstance().getEditorTabWidth();
    queryEditor.applyViewerConfiguration(tabWidth);

    Composite scopeRow = new Composite(dialogArea,
                                       SWT.NONE);
    scopeRow.setLayoutData(LayoutDataBuilder.create()
                               .alignment(SWT.FILL, SWT.FILL)
                               .grab(true, false)
                               .build());
    scopeRow.setLayout(FormLayouts.createGridLayout(2));

    Label predefinedQueryLabel = new Label(scopeRow,
                                           SWT.NONE);
    predefinedQueryLabel.setText("Apply predefined query:");

    scopeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(scopeRow);
    scopeCombo.setLayoutData(LayoutDataBuilder.create()
                                 .alignment(SWT.RIGHT, SWT.FILL)
                                 .grab(false, false)
                                 .build());

    // Entry order fixes the indexes used below and in applyPredefinedQuery: 0 All Documents, 1
    // Search Query, 2 Selected Document(s).
    scopeCombo.add("All Documents");
    scopeCombo.add("Search Query from Collection View");
    // Without selection text the combo has only two items, so a SELECTION scope, which needs index
    // 2, falls back to SEARCH_QUERY.
    if (!selectionJson.isEmpty()) {
      scopeCombo.add("Selected Document(s)");
    }
    else if (scope == TargetSelection.SELECTION) {
      scope = TargetSelection.SEARCH_QUERY;
    }

    // For example setScope(ALL) selects index 0, which afterCreate then turns into a formatted {}
    // in the editor.
    switch (scope) {
    case SEARCH_QUERY:
      scopeCombo.select(1);
      break;

    case ALL:
      scopeCombo.select(0);
      break;

    case SELECTION:
      scopeCombo.select(2);
      break;

    default:
      break;
    }

    scopeCombo.addSelectionListener(new ClearSelectionListener(this));

    // The history row is built only when the options are enabled; otherwise no checkbox or note
    // appears.
    if (historyOptions.getEnabled()) {
      Composite historyComposite = new Composite(dialogArea,
                                                 SWT.NONE);
      historyComposite.setLayout(GridLayoutBuilder.create()
                                     .marginSize(0,
                                                 0)
                                     .spacing(-1,
                                              5)
                                     .build());
      historyComposite.setLayoutData(LayoutDataBuilder.create()
                                         .alignment(SWT.FILL,
                                                    SWT.FILL)
                                         .grab(true,
                                               false)
                                         .build());

      final Button historyButton = new Button(historyComposite,
                                              SWT.CHECK);
      historyButton.setLayoutData(LayoutDataBuilder.create()
                                      .alignment(SWT.FILL,
                                                 SWT.FILL)
                                      .grab(true,
                                            false)
                                      .build());
      historyButton.setText("Add documents deleted through this operation to Collection History.");
      // Usable only when the read-only, verbose and hidden flags are all set, and checked exactly
      // when hidden is set; for example read-only false with hidden true gives a checked but
      // disabled box.
      historyButton.setEnabled(historyOptions.getReadOnly() && historyOptions.getVerbose() && historyOptions.getHidden());
      historyButton.setSelection(historyOptions.getHidden());
      historyButton.addSelectionListener(new OptionToggleSelectionAdapter(this,
                                                                          historyButton));

      final Text text = new Text(historyComposite,
                                 SWT.WRAP);
      text.setLayoutData(LayoutDataBuilder.create()
                             .alignment(SWT.FILL,
                                        SWT.FILL)
                             .grab(true,
                                   false)
                             .build());

      text.setEditable(false);
      // Non-editable text with the row's background looks like a label but can wrap.
      text.setBackground(historyComposite.getBackground());
      text.setText("This may increase the time necessary to complete this operation.");

      // The note follows the same enablement rule as the checkbox.
      text.setEnabled(historyOptions.getReadOnly() && historyOptions.getVerbose() && historyOptions.getHidden());
    }

    return dialogArea;
  }

  /**
   * Apply selected predefined query to the editor control.
   */
  protected void applyPredefinedQuery()
  {
    // Index -1, meaning nothing selected, falls to default and leaves the editor untouched.
    switch (scopeCombo.getSelectionIndex()) {
    case 0: // All Documents
      // {} goes through the same formatter as the stored queries so all three choices share one
      // layout.
      queryEditor.setTextWithoutUndo(jsonFormatter.formatText("{}"));
      break;

    case 1: // Search Query
      queryEditor.setTextWithoutUndo(queryJson);
      break;

    case 2: // Selection
      queryEditor.setTextWithoutUndo(selectionJson);
      break;

    default:
      break;
    }
  }

  public String getQuery()
  {
    return resultQuery;
  }

  protected void validateQuery()
  {
    try {

      // Validated non-strictly; the result only chooses the message, and the dialog stays open
      // either way.
      validator.validateJson(queryEditor.getText(),
                             false);
    }
    catch (ParseException2 ex) {
      MessageDialogs.showInformation(getShell(),
                                 "JSON Validation",
                                 "Query JSON is not valid:\n\n" + ex.getMessage() + " at line " + ex.getLine() + ", col "
                                 + ex.getColumn());
      // Caret and focus move to the reported offset so the query can be corrected there.
      queryEditor.selectRange(ex.getOffset(),
                              ex.getOffset());
      queryEditor.getViewer()
          .getTextWidget()
          .setFocus();
      return;
    }

    MessageDialogs.showInformation(getShell(),
                               "JSON Validation",
                               "Query JSON is valid.");
  }

  @Override
  protected void afterCreate()
  {
    // Runs once the widgets exist, filling the editor from the combo choice made in
    // createDialogArea.
    applyPredefinedQuery();
  }

  public void setSelectionJson(String selection)
  {
    // Must run before the dialog area is created for the Selected Document(s) entry to appear.
    selectionJson = jsonFormatter.formatText(selection);
  }

  public void setQueryJson(String queryJson)
  {
    // Stored formatted; it reaches the editor only when the Search Query entry is selected.
    this.queryJson = jsonFormatter.formatText(queryJson);
  }

  public void setScope(TargetSelection scope)
  {
    // Read only when the dialog area is built, so later calls have no visible effect.
    this.scope = scope;
  }
}
