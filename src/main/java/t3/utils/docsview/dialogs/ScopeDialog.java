/*
 * Asks whether to remove a field from the current document, from all documents, or from those
 * matching a query, offering the RemoveMode choices in a combo. Below it sit a hidden read-only
 * editor that afterCreate fills with the current query, a hidden row of Skip and Limit checkboxes
 * whose enablement comes from the builder, and, when history capture is enabled, a history
 * checkbox. The combo's listener receives the cursor row and the field row. okPressed turns the
 * combo index into a RemoveMode, asks for confirmation when every document would change, and only
 * then lets the base dialog complete OK; getModeIndex, isSkipSelected and isLimitSelected report
 * the outcome. setHistoryOptions must be called before the dialog is opened.
 */
package t3.utils.docsview.dialogs;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.AppInfo;
import app.utils.Platform2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.EditorTextSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ScopeDialog
  extends BaseDialog2
{
  /**
   * Entries follow RemoveMode declaration order; okPressed maps the selected index back to a mode.
   */
  Combo                 optionCombo;

  ContentAssistHelper editor;

  /**
   * Query text from the builder, shown in the read-only editor by afterCreate.
   */
  private final String         originalQuery;
  /**
   * Default false; this class only reads them, through isSkipSelected and isLimitSelected.
   */
  boolean                skipSelected;
  boolean                limitSelected;
  private final  String fieldName;

  /**
   * Whether the Skip and Limit checkboxes can be toggled at all.
   */
  private final boolean initialSkip;
  private final boolean initialLimit;

  /**
   * Null until okPressed chooses a mode, so getModeIndex must not be called before that.
   */
  private RemoveMode mode;

  /**
   * Must be set through setHistoryOptions before the dialog area is built, which reads it without
   * a null check.
   */
  CaptureFlags historyOptions;

  ScopeDialog(RemoveFieldDialogBuilder builder)
  {
    super(builder.parentShell);
    this.fieldName = builder.fieldName;
    this.originalQuery = builder.query;

    this.initialLimit = builder.allowLimit;
    this.initialSkip = builder.allowSkip;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite content = (Composite) super.createDialogArea(parent);

    Composite fieldRow = new Composite(content,
                                       SWT.NONE);
    fieldRow.setLayout(GridLayoutBuilder.create()
                           .marginSize(0,
                                       0)
                           .build());
    fieldRow.setLayoutData(LayoutDataBuilder.createDefault()
                               .grab(true,
                                     true)
                               .build());

    final Label label = new Label(fieldRow,
                                  SWT.NONE);
    label.setText("Remove field '" + fieldName + "' ?");

    optionCombo = (Combo) WidgetFactory2.comboFactory.createWidget(fieldRow);
    optionCombo.setLayoutData(LayoutDataBuilder.create()
                                  .alignment(SWT.FILL,
                                             SWT.FILL)
                                  .grab(true,
                                        false)
                                  .build());

    // EnumSet iterates in declaration order, so the select call below and okPressed rely on each
    // mode's getIndex equalling its declaration position.
    EnumSet.allOf(RemoveMode.class).forEach(m -> {
      optionCombo.add(m.getDescription());
    });

    optionCombo.select(RemoveMode.REMOVE_FROM_CURR_DOC.getIndex());

    // Border dropped on Mac; the other style values are passed as given.
    editor = new ContentAssistHelper(fieldRow,
                                     (Platform2.isMac() ? SWT.NONE : SWT.BORDER)
                                         | SWT.MULTI | SWT.WRAP | 4 | 0x10,
                                     LogLanguage.JAVA_JSON,
                                     1028);
    GridData data = LayoutDataBuilder.createDefault()
                        .alignment(SWT.FILL,
                                   SWT.FILL)
                        .grab(true,
                              true)
                        .build();
    // Minimum height of six editor lines, converted to unscaled units.
    data.minimumHeight = SwtUtils.unscaleY(editor.getLineHeight2() * 6);
    editor.setLayoutData(data);
    int tabWidth = EditorTextSettings.getInstance().getEditorTabWidth();
    editor.applyViewerConfiguration(tabWidth);

    // Starts read-only and hidden; it only displays the query text set in afterCreate.
    editor.setEditableInternal(false);
    editor.setVisible(false);

    // Cursor Methods

    Composite cursorComposite = new Composite(fieldRow,
                                              SWT.NONE);
    cursorComposite.setLayout(GridLayoutBuilder.create()
                                  .marginSize(0,
                                              10)
                                  .margins(0,
                                           0,
                                           10,
                                           0)
                                  .columns(4)
                                  .build());
    cursorComposite.setLayoutData(LayoutDataBuilder.create()
                                      .grab(true,
                                            false)
                                      .build());

    Label label2 = new Label(cursorComposite,
                             SWT.NONE);
    label2.setLayoutData(LayoutDataBuilder.create()
                             .span(3,
                                   1)
                             .build());
    label2.setText("Consider additional cursor methods:");

    SwtUtils.createToolBar(cursorComposite,
                           "By default " + AppInfo.getEditionName()
                           + " does not account for Skip and Limit cursor methods as being part of"
                           + " the current query.\n\nYou can manually opt to take"
                           + " them into consideration complimentary to the current query.");

    Label skipLabel = new Label(cursorComposite,
                                SWT.WRAP);
    skipLabel.setLayoutData(LayoutDataBuilder.create()
                                .alignment(SWT.LEFT,
                                           SWT.FILL)
                                .grab(false,
                                      false)
                                .build());
    skipLabel.setText("Skip");

    Button sb = new Button(cursorComposite,
                           SWT.CHECK);
    sb.setLayoutData(LayoutDataBuilder.create()
                         .grab(false,
                               false)
                         .build());
    sb.addSelectionListener(new HistoryCheckListener(this,
                                                     sb));
    // Clickable only when the builder allowed skip.
    sb.setEnabled(initialSkip);

    Label limitLabel = new Label(cursorComposite,
                                 SWT.WRAP);
    limitLabel.setLayoutData(LayoutDataBuilder.create()
                                 .alignment(SWT.RIGHT,
                                            SWT.FILL)
                                 .grab(false,
                                       false)
                                 .build());
    limitLabel.setText("Limit");

    Button lb = new Button(cursorComposite,
                           SWT.CHECK);
    lb.setLayoutData(LayoutDataBuilder.create()
                         .grab(false,
                               false)
                         .alignment(SWT.RIGHT,
                                    SWT.FILL)
                         .build());
    lb.addSelectionListener(new ConvertCheckListener(this,
                                                     lb));
    // Likewise gated by the builder's limit permission.
    lb.setEnabled(initialLimit);

    // The whole cursor row starts hidden; the mode listener receives it together with fieldRow.
    cursorComposite.setVisible(false);

    optionCombo.addSelectionListener(new RemoveModeListener(this,
                                                            cursorComposite,
                                                            fieldRow));

    // Only built when history capture is enabled.
    if (historyOptions.getEnabled()) {
      Composite historyComposite = new Composite(fieldRow,
                                                 SWT.NONE);
      GridLayout gl = GridLayoutBuilder.create()
          .columns(1)
          .equalWidthColumns(false)
          .spacing(10,
                   10)
          .marginSize(10,
                      10)
          .build();
      historyComposite.setLayout(gl);

      final Button historyButton = new Button(historyComposite,
                                              SWT.CHECK);
      historyButton.setLayoutData(LayoutDataBuilder.create()
                                      .alignment(SWT.FILL,
                                                 SWT.FILL)
                                      .grab(true,
                                            false)
                                      .build());
      historyButton.setText("Add documents updated through this operation to Collection History.");
      // Enabled only when the read-only, verbose and sorted flags are all set, and checked exactly
      // when sorted is; for example sorted true with verbose false gives a checked but disabled
      // box.
      historyButton.setEnabled(historyOptions.getReadOnly() && historyOptions.getVerbose()
                               && historyOptions.getSorted());
      historyButton.setSelection(historyOptions.getSorted());
      historyButton.addSelectionListener(new HistoryToggleListener(this,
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
      text.setBackground(parent.getBackground());
      text.setText("This may increase the time necessary to complete this operation.");

      text.setEnabled(historyOptions.getReadOnly() && historyOptions.getVerbose() && historyOptions.getSorted());
    }

    return content;
  }

  public void setHistoryOptions(CaptureFlags historyOptions)
  {
    this.historyOptions = historyOptions;
  }

  @Override
  protected void afterCreate()
  {
    // For example an original query {"a": 1} gives two lines, the comment line and then {"a": 1};
    // an empty query leaves the second line empty.
    String text = "// Current query:" + System.lineSeparator() + originalQuery;
    editor.setTextWithoutUndo(text);
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);

    newShell.setText("Remove Field");
  }

  @Override
  protected void okPressed()
  {
    int selectionIndex = optionCombo.getSelectionIndex();

    // Each index is compared with a mode's own getIndex, so no mode is picked by position alone.
    if (selectionIndex == RemoveMode.REMOVE_FROM_CURR_DOC.getIndex()) {
      mode = RemoveMode.REMOVE_FROM_CURR_DOC;

    }
    else if (selectionIndex == RemoveMode.REMOVE_FROM_ALL_DOCS.getIndex()) {
      mode = RemoveMode.REMOVE_FROM_ALL_DOCS;

    }
    else if (selectionIndex == RemoveMode.REMOVE_FROM_DOCS_MATCHING_QUERY.getIndex()) {
      mode = RemoveMode.REMOVE_FROM_DOCS_MATCHING_QUERY;

    }
    else {
      // Any other index, including -1 when nothing is selected, aborts with an exception instead
      // of guessing a mode.
      throw new IllegalStateException("Unexpected selection index value: " + selectionIndex);
    }

    // If the user declines the confirmation the dialog stays open, with mode already set to the
    // all-documents choice.
    if (confirmIfAllDocs()) {
      super.okPressed();
    }
  }

  private boolean confirmIfAllDocs()
  {
    // Every mode except all-documents passes without asking.
    if (mode != RemoveMode.REMOVE_FROM_ALL_DOCS) {
      return true;
    }

    return MessageDialogs.confirmOkCancel(getShell(),
                                  "Are you sure?",
                                  "Do you really want to apply changes to ALL documents?");
  }

  public boolean isSkipSelected()
  {
    return skipSelected;
  }

  public boolean isLimitSelected()
  {
    return limitSelected;
  }

  public int getModeIndex()
  {
    // Only valid after okPressed has set a mode; before that mode is null.
    return mode.getIndex();
  }
}
