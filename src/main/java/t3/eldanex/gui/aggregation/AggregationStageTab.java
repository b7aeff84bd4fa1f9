/*
 * An SWT composite that edits one pipeline stage and shows its data. The top of a vertical sash
 * holds the operator combo, stage label, include checkbox, an optional template selector and the
 * specification editor. The bottom holds input and output result panes in a second sash, side by
 * side or stacked, and either pane can fold to a strip. Editing the operator or text writes
 * through to the StageEntry, marks the builder modified and asks it to refresh this stage; results
 * come back through the QueryResultHandler methods, routed by PipelineViewMode. Layout choices
 * live both per tab and in static fields that seed new tabs, and saveState pairs with the state
 * constructor.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.banner.Messages;
import t3.eldanex.gui.intellishell.EditorToolbar;
import t3.eldanex.gui.util.ToolItemToggleBinder;
import t3.eldanex.mongodb.completion.MongoContentAssistProcessor;
import t3.eldanex.mongodb.completion.AggregateCompletionProcessor;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import app.utils.docsview.DocumentViewBase;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.IndentFormattingStrategy;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.RotatedTextCanvas;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.AggregateQuery;
import app.utils.schema.ConnectionMetadataProvider;
import t3.utils.settings.EditorTextSettings;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.TabItem2;

public class AggregationStageTab extends Composite implements QueryResultHandler, StatefulObject {
   /**
    * Thickness in pixels of the strip that stands in for a collapsed section: its width when the
    * sections sit side by side, its height when they are stacked.
    */
   private static final int COLLAPSED_SIZE = 20;
   /**
    * Index of the input pane in sectionViews and one possible value of expandedSection;
    * OUTPUT_SECTION is the other, and otherIndex swaps between the two.
    */
   private static final int INPUT_SECTION = 0;
   private static final int OUTPUT_SECTION = 1;
   /**
    * Keys into the KeyValues the state constructor reads: parent composite, owning builder, stage
    * entry and tab item, each cast to its type there.
    */
   static final String PARENT_KEY = "parent";
   static final String AGGREGATION_BUILDER_KEY = "aggregationBuilder";
   static final String STAGE_ENTRY_KEY = "stageEntry";
   static final String TAB_ITEM_KEY = "mainTabItem";
   /**
    * The pipeline stage to be displayed.
    */
   final StageEntry stage;
   /**
    * Whether the input and output are displayed side by side or one
    * under the other.
    */
   boolean horizontalSplit = true;
   /**
    * Static, so shared by every tab: the last orientation set by any tab, which the private
    * constructor applies to each new tab.
    */
   private static int splitOrientation = SWT.HORIZONTAL;
   /**
    * The input and output views can have their contents collapsed to show more
    * of the other.
    */
   private LayoutState expandState;
   /**
    * Last collapse state set through resetSplit or collapseSection in any tab; new tabs copy it
    * into expandState, and setHorizontalSplit then applies it.
    */
   private static LayoutState savedExpandState = LayoutState.Split;
   /**
    * Whether the stage data section is expanded.
    */
   private boolean resultsExpanded = true;
   /**
    * Last results-section state set by collapseResults or expandResults; a new tab starts with
    * that section collapsed when this is false.
    */
   private static boolean savedResultsExpanded = true;
   /**
    * When the stage data section is expanded, but the input/output sections are not, one of the
    * sections is maximized. This is which of those sections is maximized.
    */
   int expandedSection = OUTPUT_SECTION;
   /**
    * The builder composite for the enclosing aggregation builder.
    */
   final AggregationComposite builder;
   /**
    * A split pane between the stage editor and the stage data pane. This houses only those
    * controls necessary to set up the stage, not the input/output controls.
    */
   private ResizableSashForm editorSplit;
   /**
    * In the editor split, a pane that houses the stage operator and specification.
    */
   private Composite editorPanel;
   /**
    * A section within the editor split, at the top, that houses the operator combo, the stage number, and the include flag.
    */
   private Composite editorHeader;
   /**
    * Houses all the stuff in the first row except the stage number and include flag.
    */
   private Composite operatorRow;
   /**
    * A label that contains the stage number, e.g. Stage 1, or Stage 2.
    */
   private Label stageLabel;
   /**
    * A combo that selects the operator name for this stage, e.g. $match.
    */
   Combo operatorCombo;
   /**
    * A combo to select specification templates
    */
   private Combo templateCombo;
   /**
    * An editor that becomes the stage specification, e.g. say "{field: 'value'}".
    */
   private ContentAssistHelper specEditor;
   /**
    * Whether this stage should contribute to the pipeline run.
    */
   Button includeButton;
   /**
    * A panel for the input or output sections. Input and output are just the same class used twice.
    */
   private final ResultsPanelBase[] sectionViews = new ResultsPanelBase[2];
   /**
    * A tool item to control whether the input and output are side-by-side or one under the other.
    */
   private ToolItem splitToolItem;
   /**
    * A split pane that contains the input and output sections.
    */
   private ResizableSashForm ioSplit;
   /**
    * A strip shown in place of a collapsed input or output section, carrying its rotated title.
    */
   private Composite collapsedPanel;
   /**
    * A composite in the stage data section that holds the input and output panes, but not the title row.
    */
   private Composite ioContainer;
   /**
    * Supplies connection metadata to the specification editor's content assist.
    */
   private AggregateCompletionProcessor queryRunner;
   /**
    * A composite that holds a template selector below the operator combo.
    * It should be created, and disposed of, when needed.
    */
   private Composite templateRow;
   /**
    * Toolbar below the specification editor with the auto-suggest toggle and the operator reference link.
    */
   private EditorToolbar hintBar;
   /**
    * Function that updates the auto-suggest toggle button state when settings change.
    */
   private Runnable hintUpdater;
   /**
    * Whether auto-suggest is enabled for the specification editor.
    */
   private boolean hintsEnabled;
   /**
    * Header shown in place of the stage data section while that section is collapsed.
    */
   protected Composite collapsedComposite;
   /**
    * The stage data section, in the lower part of the editor split.
    */
   private Composite stageDataPanel;
   private static final String TAB_NAME = "AggregationStageTab";

   /**
    * Restores a tab from saved state. The widgets are built first without an operator list. Each
    * saved setting is then applied in its own try, so a missing or mistyped value (a null Integer
    * being unboxed, a wrong cast) skips only that setting and keeps what the private constructor
    * set. Example: state without "expandState" throws on unboxing, and the tab keeps the layout
    * copied from the static saved state.
    */
   AggregationStageTab(AggregationStageTabState state, KeyValues keyValues) {
      this((Composite) keyValues.get(PARENT_KEY), (AggregationComposite) keyValues.get(AGGREGATION_BUILDER_KEY), (StageEntry) keyValues
              .get(STAGE_ENTRY_KEY), false, (TabItem2) keyValues.get(TAB_ITEM_KEY));
      try {
         // Weights are relative sizes: 30 and 70 give the editor 30% of the height and the stage
         // data 70%.
         editorSplit.setWeights(new int[]{(Integer) state.get("editorWeight"), (Integer) state.get("resultsWeight")});
      } catch (Exception e) {
         // Ignored
      }
      try {
         ioSplit.setWeights(new int[]{(Integer) state.get("inputWeight"), (Integer) state.get("outputWeight")});
      } catch (Exception e) {
         // Ignored
      }
      try {
         // An index outside 0 to 2 gives null, which matches no branch and leaves the current
         // layout.
         LayoutState expand = LayoutState.fromIndex((Integer) state.get("expandState"));
         if(expand == LayoutState.InputCollapsed) {
            collapseSection(INPUT_SECTION, false);
         } else if(expand == LayoutState.OutputCollapsed) {
            collapseSection(OUTPUT_SECTION, false);
         } else if(expand == LayoutState.Split) {
            resetSplit();
         }
      } catch (Exception e) {
         // Ignored
      }
      // Orientation is restored after the collapse state, because setHorizontalSplit rebuilds a
      // collapsed strip for the new orientation from the expandState just set.
      try {
         horizontalSplit = ((Boolean) state.get("horizontalResultsSplit")).booleanValue();
         setHorizontalSplit(horizontalSplit);
      } catch (Exception e) {
         // Ignored
      }
      try {
         // Key written by saveState from resultsExpanded; true expands the stage data section,
         // false collapses it.
         resultsExpanded = ((Boolean) state.get("resultsSectionExpandState")).booleanValue();
         if(resultsExpanded) {
            expandResults();
         } else {
            collapseResults();
         }
      } catch (Exception e) {
         // Ignored
      }
      // Full relayout once all restored settings are in place.
      layout(true, true);
   }

   /**
    * Shared construction. Order matters: buildEditorSplit creates includeButton and both section
    * panes, which setIncluded and setHorizontalSplit then use.
    */
   private AggregationStageTab(Composite composite, AggregationComposite builder, StageEntry stage, boolean populate, TabItem2 tabItem) {
      super(composite, SWT.NONE);
      this.builder = builder;
      this.stage = stage;
      setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
      setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).marginSize(0, 0).margins(0, 0, 0, 0).build());
      buildEditorSplit(tabItem);
      // Only create passes true; the state constructor leaves the combo holding the stage's
      // operator text with no operator list and no template row.
      if(populate) {
         populateOperators();
      }
      // Besides setting the checkbox, this passes the stage's enabled flag to the builder and
      // enables or disables both panes.
      setIncluded(stage.isEnabled());
      // No collapse is done here; setHorizontalSplit on the next line re-applies InputCollapsed or
      // OutputCollapsed from expandState.
      expandState = savedExpandState;
      setHorizontalSplit(AggregationStageTab.splitOrientation == SWT.HORIZONTAL);
      resultsExpanded = savedResultsExpanded;
      if(!resultsExpanded) {
         collapseResults();
      }
   }

   /**
    * Entry point for a new tab: it builds with the operator list populated, then calls activate.
    */
   public static AggregationStageTab create(Composite composite, AggregationComposite builder, StageEntry stage, TabItem2 tabItem) {
      AggregationStageTab tab = new AggregationStageTab(composite, builder, stage, true, tabItem);
      tab.activate();
      return tab;
   }

   /**
    * Starts no query. It gives the completion processor a new metadata source for the builder's
    * current connection and database, so completions follow a change of either.
    */
   public void rerunQuery() {
      if (queryRunner != null) {
         final Connection3 connection = builder.getConnection();
         final String databaseName = builder.getDatabaseName();
         queryRunner.setSource(new ConnectionMetadataProvider(connection, databaseName));
      }
   }

   private void buildEditorSplit(TabItem2 tabItem) {
      // Vertical sash with the stage editor on top and stage data below; children are added in
      // that order, so the weights set at the end are editor first, data second.
      editorSplit = new ResizableSashForm(this, SWT.VERTICAL);

      editorSplit.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
      editorSplit.setSashWidth(SwtUtils.scaleY(10));

      buildEditorPanel(editorSplit);
      buildStageDataPanel(editorSplit, tabItem);

      // Focus is set in a later UI event, after the widgets exist; the null check skips it when
      // the text widget has not been created yet.
      SwtUtils.asyncExecIfAlive(getDisplay(), () -> {
                                   if (specEditor.getViewer().getTextWidget() == null) {
                                      Logger.debug("Widget has not created yet, therefore returning from call in order not to crash");
                                      return;
                                   }
                                   specEditor.getViewer().getTextWidget().setFocus();
                                });

      // Editor gets 30 of 100 weight units, stage data 70.
      editorSplit.setWeights(new int[]{30, 70});
   }

   private void buildEditorPanel(Composite composite) {
      editorPanel = new Composite(composite, SWT.NONE);
      // Three columns, so the header and the spec editor container, which spans 3, share one grid.
      editorPanel.setLayout(GridLayoutBuilder.withoutSpacing().columns(3).build());

      editorHeader = new Composite(editorPanel, SWT.NONE);
      editorHeader.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      editorHeader.setLayout(GridLayoutBuilder.create().spacing(2, -1).marginSize(0, 0).margins(5, 5, 5, 6).columns(3).build());
      editorHeader.addPaintListener(e -> SwtUtils.drawBorder(e.gc, editorHeader, false, true, false, false));

      operatorRow = new Composite(editorHeader, SWT.NONE);
      operatorRow.setLayout(GridLayoutBuilder.create().spacing(4, -1).marginSize(0, 0).columns(3).build());
      operatorRow.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());

      Label label = new Label(operatorRow, SWT.NONE);
      label.setText("Operator:");
      label.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

      operatorCombo = new Combo(operatorRow, SWT.DROP_DOWN);
      operatorCombo.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
      operatorCombo.setText(stage.getOperator());

      stageLabel = new Label(editorHeader, SWT.NONE);
      stageLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
      // A bold variant of the label's current font. It is created here, so it is disposed together
      // with the label, because SWT fonts are operating system resources that are not freed
      // automatically.
      FontData[] fontData = stageLabel.getFont().getFontData();
      if (fontData.length > 0) {
         Font font = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
         stageLabel.setFont(font);
         stageLabel.addDisposeListener(e -> font.dispose());
      }
      // Shows "Stage N" from stageNumber; updateStageLabel has to be called again when the stage
      // is renumbered.
      updateStageLabel();

      includeButton = new Button(editorHeader, SWT.CHECK);
      includeButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
      includeButton.setText("Include in the pipeline");
      // The initial state comes from the stage; the private constructor later calls setIncluded
      // with the same value to bring the builder and panes in line.
      includeButton.setSelection(stage.isEnabled());

      includeButton.addSelectionListener(new IncludeToggleListener(this));

      buildSpecEditor(editorPanel);
   }

   /**
    * Built on demand by updateTemplates inside operatorRow, spanning two columns of that row; it
    * is disposed again when the operator has fewer than two templates.
    */
   private void buildTemplateRow() {
      templateRow = new Composite(operatorRow, SWT.NONE);
      templateRow.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(2, -1).columns(2).build());
      templateRow.setLayoutData(LayoutDataBuilder.create().span(2, 0).grab(false, false).build());

      Label label = new Label(templateRow, SWT.NONE);
      label.setText("Template:");
      // Read-only, so the only choices are the listed template names plus the "Custom" or "---"
      // markers that addTemplateItem inserts.
      templateCombo = new Combo(templateRow, SWT.DROP_DOWN | SWT.READ_ONLY);
      templateCombo.setFont(operatorCombo.getFont());
      templateCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).span(0, 1).build());

      templateCombo.addSelectionListener(new ComboSelectionListener(this));
   }

   void updateStageLabel() {
      stageLabel.setText("Stage " + stage.stageNumber);
   }

   /**
    * Fills the combo with the operators compatible with the builder's server version, database and
    * collection, and appends "Other..." last. It then restores the stage's operator as text, shows
    * that operator's templates and marks the matching one.
    */
   void populateOperators() {
      for (AggregationStage operator : AggregationStage.getCompatibleOperators(
              builder.getConnection().getVersion(), builder.getDatabaseName(), builder.getCollectionName())) {
         final String operatorName = operator.getOperatorName();
         operatorCombo.add(operatorName);
      }

      operatorCombo.add("Other...");
      operatorCombo.addSelectionListener(new StageEditPromptListener(this));

      operatorCombo.setText(stage.getOperator());

      editorHeader.layout(true, true);
      updateTemplates();
      syncTemplateSelection(stage.getSpecification());
   }

   /**
    * The template row exists only when the current operator has at least two templates. Example:
    * three templates build the row if needed and load the three names; one template, or an unknown
    * operator, disposes the row.
    */
   void updateTemplates() {
      List<NamedDescription> templates = getTemplates(stage.getOperator());
      if(templates != null && templates.size() > 1) {
         if(templateRow == null || templateRow.isDisposed()) {
            buildTemplateRow();
         }
         templateCombo.setItems(templates.stream().map(NamedDescription::getName).toArray(String[]::new));
         editorHeader.layout(true, true);
      } else if(templateRow != null && !templateRow.isDisposed()) {
         templateRow.dispose();
         editorHeader.layout(true, true);
      }
   }

   /**
    * Inserts the marker at the top only if no item has exactly that text, then selects item 0 in
    * either case, so a newly added marker shows as the current choice.
    */
   private void addTemplateItem(String sourceType) {
      if(templateRow == null || templateRow.isDisposed()) {
         return;
      }
      if(Arrays.stream(templateCombo.getItems()).noneMatch(s -> s.equals(sourceType))) {
         templateCombo.add(sourceType, 0);
      }
      templateCombo.select(0);
   }

   /**
    * Checked first because Combo.remove(String) throws IllegalArgumentException when no item
    * matches.
    */
   private void removeTemplateItem(String sourceType) {
      if(templateRow == null || templateRow.isDisposed()) {
         return;
      }
      if(Arrays.stream(templateCombo.getItems()).anyMatch(s -> s.equals(sourceType))) {
         templateCombo.remove(sourceType);
      }
   }

   /**
    * Keeps the combo and the stage's template flag in line with the editor text. With the row
    * shown, empty text adds and selects "---", drops "Custom" and leaves the flag as it is. Text
    * equal to a template's body selects that template and sets the flag. Any other text clears the
    * flag and replaces "---" with a selected "Custom".
    */
   private void syncTemplateSelection(String currentSpec) {
      // With no selector shown, only the flag is updated. It is set on a match and cleared
      // otherwise.
      if(templateRow == null || templateRow.isDisposed()) {
         List<NamedDescription> templates = getTemplates(stage.getOperator());
         stage.setSpecificationTemplate(templates != null && templates.stream().anyMatch(t -> t.getDescription().equals(currentSpec)));
         return;
      }

      if(Strings.isNullOrEmpty(currentSpec)) {
         addTemplateItem(SourceKind.EMPTY.toString());
         removeTemplateItem(SourceKind.CUSTOM.toString());
         return;
      }
      List<NamedDescription> templates = getTemplates(stage.getOperator());
      if(templates == null) {
         return;
      }
      // Index of the first template whose description equals the text exactly, or -1; any
      // whitespace difference counts as a mismatch.
      int idx = IntStream
              .range(0, templates.size())
              .filter(i -> currentSpec.equals(templates.get(i).getDescription()))
              .findFirst()
              .orElse(-1);
      if(idx >= 0) {
         removeTemplateItem(SourceKind.CUSTOM.toString());
         stage.setSpecificationTemplate(true);
         templateCombo.select(idx);
      } else {
         stage.setSpecificationTemplate(false);
         removeTemplateItem(SourceKind.EMPTY.toString());
         addTemplateItem(SourceKind.CUSTOM.toString());
      }
   }

   /**
    * Reformats with the configured tab width. Setting the text fires the editor's text listener,
    * which stores the text and refreshes results only if it differs from the stage's.
    */
   void formatSpecification() {
      String json = specEditor.getText();
      specEditor.setText(IndentFormattingStrategy.format(json, EditorTextSettings.getInstance().getEditorTabWidth()));
   }

   /**
    * Replaces the operator list while keeping what the user typed: the same text is selected by
    * index if the new list contains it, and otherwise stays as free text. A null or empty list
    * leaves the combo untouched.
    */
   void setOperators(List operatorsList) {
      if(operatorsList == null || operatorsList.isEmpty()) {
         return;
      }
      final String sel = operatorCombo.getText();

      operatorCombo.removeAll();
      for (AggregationStage operator : (List<AggregationStage>) operatorsList) {
         final String operatorName = operator.getOperatorName();
         operatorCombo.add(operatorName);
      }

      operatorCombo.add("Other...");
      operatorCombo.addSelectionListener(new AppendDollarListener(this));
      List opItems = Arrays.asList(operatorCombo.getItems());
      if(opItems.contains(sel)) {
         operatorCombo.select(opItems.indexOf(sel));
      } else {
         operatorCombo.setText(sel);
      }
      editorHeader.layout(true, true);
   }

   private void buildSpecEditor(Composite parent) {
      final ConnectionMetadataProvider metadataProvider = new ConnectionMetadataProvider(builder.getConnection(), builder.getDatabaseName());
      // The supplier is evaluated whenever the processor asks, so it sees the stage's current
      // index and the builder's current stage list rather than those at construction.
      queryRunner = new AggregateCompletionProcessor(metadataProvider, builder::getDatabaseName, builder::getCollectionName,
              () -> new Pair(stage.getIndex(), builder.stageEntries));

      hintsEnabled = builder.isShowAutomaticProposals();
      // Auto-activation starts from the builder's setting; setHintsEnabled changes it later.
      resultsPresenter = new MongoContentAssistProcessor(queryRunner, builder.isShowAutomaticProposals());

      addDisposeListener(e -> {
                            if (queryRunner != null) {
                               queryRunner.release();
                            }
                         });

      Composite editorContainer = new Composite(parent, SWT.NONE);
      editorContainer.setLayout(GridLayoutBuilder.withoutSpacing().build());
      editorContainer.setLayoutData(LayoutDataBuilder.create().span(3, 1).grab(true, true).build());

      final int style = 1030;
      specEditor = new ContentAssistHelper(editorContainer, 0, LogLanguage.JAVA_JSON, style, resultsPresenter);
      specEditor.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
      // The text is set before the text listener below is added, so loading the stored
      // specification neither marks the builder modified nor refreshes results.
      specEditor.getViewer().getTextWidget().setText(stage.getSpecification());
      // For a $match stage still holding its template text, the caret moves to the operator's
      // stored cursor position.
      if (AggregationStage.MATCH.getOperatorName().equals(stage.getOperator())
              && AggregationStage.MATCH.isTemplateDescription(stage.getSpecification())) {
         placeCaretAtCursor();
      }

      hintBar = new EditorToolbar(editorContainer, specEditor, 27);

      // Runs on every text change, and the combo flag is set even when nothing differs. The rest
      // runs only when the text differs from the stage's. setSpecification stores it and clears
      // the template flag, syncTemplateSelection sets the flag again if the text matches a
      // template, and then the builder is marked modified and this stage's results are refreshed.
      specEditor.getViewer().addTextListener(
              event -> {
                 operatorCombo.setData("specificationHasBeenModified", Boolean.valueOf(true));
                 String s = specEditor.getText();
                 if (!Objects.equals(s, stage.getSpecification())) {
                    stage.setSpecification(s);
                    syncTemplateSelection(s);
                    builder.setModified(true);
                    builder.refreshStageResults(stage.getIndex(), false);
                 }
              });

      operatorCombo.addModifyListener(
              event -> {
                 if (event.getSource() instanceof Combo) {
                    // Operator edits are ignored unless the AGGREGATION_EDITOR feature check
                    // passes.
                    if (!(AppInfo.checkFeature(getShell(), AppFeature.AGGREGATION_EDITOR))) {
                       return;
                    }

                    Combo combo = (Combo) event.getSource();
                    final String oldOperatorName = stage.getOperator();
                    String newOperatorName = combo.getText();

                    // Text longer than one character gets a "$" prefix, and the caret moves to the
                    // end: typing "m" stores "m" as the operator, and typing "ma" turns the text
                    // into "$ma".
                    if (!newOperatorName.startsWith("$") && newOperatorName.length() > 1) {
                       newOperatorName = "$" + newOperatorName;
                       combo.setText(newOperatorName);
                       combo.setSelection(new Point(combo.getText().length(), combo.getText().length()));
                    }

                    // The second comparison reads the stage again. If setText above re-entered
                    // this listener and already stored "$ma", the outer call stops here instead of
                    // repeating the template work.
                    if (newOperatorName.equals(oldOperatorName) || newOperatorName.equals(stage.getOperator())) {
                       return;
                    }

                    // Order: store the operator, mark the builder modified, then show or hide the
                    // template row for it. Next, load its first template (which may ask the user),
                    // sync the combo to the resulting text, and finally refresh this stage's
                    // results and the builder's actions.
                    stage.setOperator(newOperatorName);
                    builder.setModified(true);
                    updateTemplates();
                    applyOperatorTemplate(newOperatorName);
                    syncTemplateSelection(stage.getSpecification());
                    builder.refreshStageResults(stage.getIndex(), false);

                    builder.refreshActions();
                 }
              });

      operatorCombo.addKeyListener(new EnterKeyReleaseListener(this));

      // The editor's context menu is disposed with the tab; MenuShownListener appends the
      // aggregation entries each time the menu opens.
      Menu con = specEditor.getContextMenu();
      addDisposeListener(e -> con.dispose());
      con.addMenuListener(new MenuShownListener(this, con));

      specEditor.getViewer().getTextWidget().addFocusListener(new FocusRefreshListener(this));

      // Run and stage shortcuts work while the specification editor has focus.
      ShortcutTable shortcutTable = createKeyBindings();
      ShortcutListeners.attachKeyListeners(specEditor.getViewer().getTextWidget(), shortcutTable);

      // Until the TypeScript engine has warmed up, a message says completion and formatting are
      // unavailable; the warm-up callback clears it through syncExecIfAlive with this tab as the
      // widget.
      if(!TypeScriptEngine.getInstance().isWarmedUp()) {
         specEditor.setMessage(Messages.TYPESCRIPTENGINE_WARMING_UP, "The services necessary for auto-completion " +
                 "and code formatting are still starting. These features will be unavailable until the services have started.");
         TypeScriptEngine.getInstance().whenWarmedUp(() -> SwtUtils.syncExecIfAlive(this, (Runnable) () -> specEditor.clearMessage(Messages.TYPESCRIPTENGINE_WARMING_UP)));
      }
      buildHints();
   }

   private void buildHints() {
      buildAutoSuggestHint();
      buildQuickReferenceLink();
   }

   void buildAutoSuggestHint() {
      // Skipped when the hint bar is gone. The toggle mirrors hintsEnabled through hintUpdater,
      // which is run once here to set the initial state.
      if(!SwtUtils.isWidgetAlive(hintBar)) {
         return;
      }
      hintBar.setAutoSuggestTooltip("Use Aggregation Editor to auto-suggest hints as you type");

      ToolItem autoSuggestItem = hintBar.getAutoSuggestItem();
      hintUpdater = ToolItemToggleBinder.bind(autoSuggestItem, () -> hintsEnabled);
      hintUpdater.run();

      // A click asks the builder to flip the setting and save it; this tab's hintsEnabled changes
      // only when setHintsEnabled is called.
      hintBar.addAutoSuggestListener(SWT.Selection, event -> {
         // Toggle auto-suggest.
         builder.setShowAutomaticProposals(!hintsEnabled);
         // Persist the new setting right away.
         builder.saveOwnState();
      });
   }

   private void buildQuickReferenceLink() {
      if(!SwtUtils.isWidgetAlive(hintBar)) {
         return;
      }
      hintBar.setHelpTooltip("Operator Quick Reference");
      // Opens the aggregation operator reference link with the operating system's default handler.
      hintBar.addHelpListener(SWT.Selection, (e) -> Program.launch(DocLinks.aggregationOperatorReference.asString()));
   }

   public Composite getStageDataPanel() {
      return stageDataPanel;
   }

   public Composite getEditorPanel() {
      return editorPanel;
   }

   private void applyOperatorTemplate(String newOperatorName) {
      // Only apply a template when the operator is one of the listed operators.
      if (Arrays.stream(operatorCombo.getItems()).anyMatch(s -> s.equals(newOperatorName))) {
         // Text that came from a template, or is blank, is replaced without asking.
         // loadFirstTemplate goes through setSpecification, which clears the template flag, so the
         // flag is set again after it.
         if (stage.isSpecificationTemplate() || StringUtils.trimToEmpty(stage.getSpecification()).isEmpty()) {
            loadFirstTemplate(stage.getOperator());
            stage.setSpecificationTemplate(true);
         } else {
            // We only ask to overwrite if we have an existing specification that wasn't generated from a template.
            if (MessageDialogs.showMessage(getShell(), "Overwrite Specification", "Would you like to overwrite the current code with the template of selected operator? All unsaved changes will be lost.", SWT.ICON_QUESTION, new String[] { "&Overwrite", "&Keep changes" }, 0) == 0) {
               // Button 0 is Overwrite; any other answer keeps both the text and the flag.
               loadFirstTemplate(stage.getOperator());
               stage.setSpecificationTemplate(true);
            }
         }
         // Runs in both cases. When the user kept the text, the widget gets the same text back and
         // the text listener finds no change.
         specEditor.getViewer().getTextWidget().setText(stage.getSpecification());
         placeCaretAtCursor();
      }
   }

   /**
    * Asks before replacing hand-written text, meaning non-empty text not flagged as a template. On
    * refusal "Custom" is put back at the top and selected, so the combo does not show a template
    * that was not applied.
    */
   final void selectTemplate(String selectedTemplate) {
      if(!stage.isSpecificationTemplate() && !Strings.isNullOrEmpty(stage.getSpecification())) {
         if(MessageDialogs.confirmWithLabel(getShell(), "Overwrite Specification", "Would you like to overwrite the current code with the selected " +
                 "template? All unsaved changes will be lost.", "Overwrite")) {
            applyTemplate(selectedTemplate);
         } else {
            addTemplateItem(SourceKind.CUSTOM.toString());
         }
         return;
      }
      applyTemplate(selectedTemplate);
   }

   private void applyTemplate(String selectedTemplate) {
      // Both markers are removed because a real template is now selected. setSpecification clears
      // the template flag, so it is set to true afterwards.
      removeTemplateItem(SourceKind.EMPTY.toString());
      removeTemplateItem(SourceKind.CUSTOM.toString());
      stage.setSpecification(templateSpecFor(selectedTemplate));
      stage.setSpecificationTemplate(true);
      specEditor.getViewer().getTextWidget().setText(stage.getSpecification());
      placeCaretAtCursor();
   }

   /**
    * Returns the template body for the current operator by name; an unknown name, or an operator
    * without templates, gives "".
    */
   private String templateSpecFor(String selectedTemplate) {
      List<NamedDescription> templates = getTemplates(stage.getOperator());
      if(templates != null) {
         return templates.stream()
                         .filter(t -> t.getName().equals(selectedTemplate))
                         .map(NamedDescription::getDescription)
                         .findFirst()
                         .orElse("");
      }
      return "";
   }

   /**
    * Static so that MenuShownListener can rebuild the menu each time it is shown. With a null
    * stage only the pipeline-wide items appear: run, add, copy, paste and the builder's save and
    * load entries.
    */
   static void buildContextMenu(Menu con, AggregationComposite builder, StageEntry stage) {
      // ---------------------------- RUN SECTION
      ActionMenuItem mi = new ActionMenuItem(con, SWT.NONE);
      mi.setImage(IconRegistry2.getIcon(GuiIcon.Run));
      mi.setText("&Run Full Pipeline");
      ShortcutBinder.setMenuAccelerator(mi, ShortcutAction2.AGGREGATION_RUN_PIPELINE);
      mi.setEnabled(true);
      mi.addSelectionListener(new PipelineActionListener(builder));

      if(stage != null) {
         mi = new ActionMenuItem(con, SWT.NONE);
         mi.applyBlankImage();
         mi.setText("&Show Input To This Stage");
         ShortcutBinder.setMenuAccelerator(mi, ShortcutAction2.AGGREGATION_SHOW_INPUT_TO_STAGE);
         // The show input and show output entries are enabled only for stages included in the
         // pipeline.
         mi.setEnabled(stage.isEnabled());
         mi.addSelectionListener(new SelectIndexListener(builder, stage));
         mi = new ActionMenuItem(con, SWT.NONE);
         mi.applyBlankImage();
         mi.setText("&Show Output From This Stage");
         ShortcutBinder.setMenuAccelerator(mi, ShortcutAction2.AGGREGATION_SHOW_OUTPUT_FROM_STAGE);
         mi.setEnabled(stage.isEnabled());
         mi.addSelectionListener(new ShowOutputListener(builder, stage));
      }

      // ---------------------------- STAGE FUNCTIONS SECTION
      new MenuItem(con, SWT.SEPARATOR);
      mi = new ActionMenuItem(con, SWT.NONE);
      mi.setImage(IconRegistry2.getIcon(GuiIcon.Add));
      mi.setText("&Add New Stage");
      ShortcutBinder.setMenuAccelerator(mi, ShortcutAction2.AGGREGATION_ADD_NEW_STAGE);
      mi.setEnabled(true);
      mi.addSelectionListener(new ActivateListener(builder));

      if(stage != null) {
         mi = new ActionMenuItem(con, SWT.NONE);
         mi.applyBlankImage();
         mi.setText("Add New Stage &Before This Stage");
         mi.addSelectionListener(new ToggleSelectListener(builder, stage));
         mi = new ActionMenuItem(con, SWT.NONE);
         mi.applyBlankImage();
         mi.setText("Add New Stage A&fter This Stage");
         mi.setEnabled(true);
         mi.addSelectionListener(new NextStageListener(builder, stage));
         mi = new ActionMenuItem(con, SWT.NONE);
         mi.setImage(IconRegistry2.getIcon(GuiIcon.Duplicate));
         mi.setText("D&uplicate This Stage");

         mi.addSelectionListener(new StageMoveListener(builder, stage));
         mi = new ActionMenuItem(con, SWT.NONE);
         mi.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
         mi.setText("Dele&te This Stage");
         mi.addSelectionListener(new NoOpSelectionListener2());
         new MenuItem(con, SWT.SEPARATOR);
         mi = new ActionMenuItem(con, SWT.NONE);
         mi.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
         mi.setText("&Move This Stage Up");
         ShortcutBinder.setMenuAccelerator(mi, ShortcutAction2.AGGREGATION_MOVE_STAGE_UP);
         // Move up needs a stage above and move down needs one below: for stage 3 of 3, up is
         // enabled and down is disabled.
         mi.setEnabled(stage.stageNumber > 1);
         mi.addSelectionListener(new NoOpSelectionListener());
         mi = new ActionMenuItem(con, SWT.NONE);
         mi.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
         mi.setText("Move This Stage &Down");
         ShortcutBinder.setMenuAccelerator(mi, ShortcutAction2.AGGREGATION_MOVE_STAGE_DOWN);
         mi.setEnabled(stage.stageNumber < builder.stageEntries.size());
         mi.addSelectionListener(new RemoveStageListener(builder, stage));
      }
      // ---------------------------- CLIPBOARD SECTION
      new MenuItem(con, SWT.SEPARATOR);
      mi = new ActionMenuItem(con, SWT.NONE);
      mi.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
      mi.setText("Cop&y Aggregate Query");
      mi.setEnabled(true);
      mi.addSelectionListener(new PipelineRefreshListener(builder));
      mi = new ActionMenuItem(con, SWT.NONE);
      mi.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
      mi.setText("&Paste Aggregate Query");
      mi.setEnabled(true);
      mi.addSelectionListener(new RunOnSelectListener(builder));

      builder.buildSaveAndLoadMenu(con);
   }

   final void placeCaretAtCursor() {
      AggregationStage op = AggregationStage.fromOperatorName(stage.getOperator());
      // An operator name that AggregationStage does not recognize leaves the caret where it is.
      if(op == null) {
         return;
      }
      // The caret moves only when the stored position lies strictly inside the text; a position of
      // 10 with 8 characters of text is ignored.
      if (op.getCursorPosition() < specEditor.getViewer().getTextWidget().getText().length()) {
         specEditor.getViewer().getTextWidget().setCaretOffset(op.getCursorPosition());
      }
   }

   private List<NamedDescription> getTemplates(String operatorName) {
      // Returns null for an unrecognized operator, such as free text typed into the combo;
      // otherwise the list depends on server version, database and collection.
      AggregationStage op = AggregationStage.fromOperatorName(operatorName);
      if(op == null) {
         return null;
      }
      return op.getOperatorSpecificationTemplates(builder.getConnection().getVersion(), builder.getDatabaseName(), builder.getCollectionName());
   }

   private void loadFirstTemplate(String operatorName) {
      List<NamedDescription> templates = getTemplates(operatorName);
      if(templates == null) {
         stage.setSpecification("");
         return;
      }
      // An empty template list yields an empty specification, as a null list does above.
      NamedDescription nt = templates.stream().findFirst().orElse(new NamedDescription("", ""));
      stage.setSpecification(nt.getDescription());

      // When the row is shown, item 0 is selected to match the first template just loaded.
      if(templateRow != null && !templateRow.isDisposed()) {
         templateCombo.select(0);
      }
   }

   private void buildStageDataPanel(Composite sashForm, TabItem2 tabItem) {
      // Lower sash child: a separator, a title row with the split and hide buttons, then
      // ioContainer holding the input and output sash. Every resize of this panel saves the tab's
      // state.
      stageDataPanel = new Composite(sashForm, SWT.NONE);
      GridLayout layout = GridLayoutBuilder.create().marginSize(0, 0).margins(0, 0, 0, 0).build();
      stageDataPanel.setLayout(layout);

      // Whenever the panel is resized, save the current state.
      stageDataPanel.addListener(SWT.Resize, e -> saveOwnState());

      // ---------------------------- SEPARATOR AGAINST EDITOR
      SwtUtils.createSeparator(stageDataPanel);

      // ---------------------------- SECTION LABEL
      Composite labelRow = new Composite(stageDataPanel, SWT.NONE);
      labelRow.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      labelRow.setLayout(GridLayoutBuilder.create().margins(2, 5, 0, 0).marginSize(0, 0).columns(2).build());

      Label label = new Label(labelRow, SWT.NONE);
      label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      label.setText("Stage data");
      FontData[] fontData = label.getFont().getFontData();
      if (fontData.length > 0) {
         Font font = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
         label.setFont(font);
         label.addDisposeListener(e -> font.dispose());
      }
      label.addMouseListener(new StageDoubleClickListener(this));

      // Show/hide the stage output.
      ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(labelRow);

      splitToolItem = new ToolItem(toolBar, SWT.PUSH);
      splitToolItem.setImage(IconRegistry2.getIcon(GuiIcon.SplitVertically));
      splitToolItem.setToolTipText("Show stage input and output vertically");
      splitToolItem.addSelectionListener(new StageToggleListener(this));

      ToolItem hideToolItem = new ToolItem(toolBar, SWT.PUSH);
      hideToolItem.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));
      hideToolItem.setToolTipText("Hide stage input and output");
      hideToolItem.addSelectionListener(new CollapseResultsListener(this));

      // ---------------------------- STAGE DATA
      ioContainer = new Composite(stageDataPanel, SWT.NONE);
      ioContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
      ioContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).margins(0, 0, 0, 0).spacing(5, 5).build());

      // Created horizontal; the private constructor sets the actual orientation afterwards through
      // setHorizontalSplit.
      ioSplit = new ResizableSashForm(ioContainer, SWT.HORIZONTAL);
      ioSplit.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

      // Input is built first, so it becomes the left or top child of the sash, with output after
      // it.
      buildSection(ioSplit, INPUT_SECTION,
                   "Stage Input", "To see the input for this stage, press the run button immediately above.", tabItem);
      buildSection(ioSplit, OUTPUT_SECTION,
                   "Stage Output", "To see the output of this stage, press the run button immediately above.", tabItem);
   }

   /**
    * Replaces the stage data section with a one-line header. Any earlier header is disposed first,
    * so repeated calls leave only one. Maximizing editorPanel hides stageDataPanel, and the static
    * copy makes new tabs open collapsed too.
    */
   final void collapseResults() {
      if(!SwtUtils.isWidgetDisposedOrNull(collapsedComposite)) {
         collapsedComposite.dispose();
      }
      collapsedComposite = new Composite(this, SWT.NONE);
      collapsedComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());
      collapsedComposite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(0, 0, 0, 0).build());

      // ---------------------------- SECTION LABEL
      Composite labelRow = new Composite(collapsedComposite, SWT.NONE);
      labelRow.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      labelRow.setLayout(GridLayoutBuilder.create().margins(2, 5, 0, 0).marginSize(0, 0).columns(2).build());

      Label label = new Label(labelRow, SWT.NONE);
      label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      label.setText("Stage data");
      FontData[] fontData = label.getFont().getFontData();
      if (fontData.length > 0) {
         Font font = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
         label.setFont(font);
         label.addDisposeListener(e -> font.dispose());
      }
      label.addMouseListener(new ExpandDoubleClickListener(this));

      // Show/hide the stage output.
      ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(labelRow);

      ToolItem showToolItem = new ToolItem(toolBar, SWT.PUSH);
      showToolItem.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
      showToolItem.setToolTipText("Show stage input and output");
      showToolItem.addSelectionListener(new StageEditorApplyListener(this));

      resultsExpanded = false;
      savedResultsExpanded = false;

      editorSplit.setMaximizedControl(editorPanel);

      layout();
   }

   /**
    * Removes the header and shows both sash children again; the static copy makes new tabs open
    * expanded.
    */
   final void expandResults() {
      if(!SwtUtils.isWidgetDisposedOrNull(collapsedComposite)) {
         collapsedComposite.dispose();
      }
      editorSplit.setMaximizedControl(null);
      resultsExpanded = true;
      savedResultsExpanded = true;
      layout();
   }

   private void buildSection(Composite sashForm, final int section, String title, String spillMessage, TabItem2 tabItem) {
      // Each pane gets two callbacks: refresh runs input or output according to the section, and
      // collapse folds this section with restorable true, which saves state.
      sectionViews[section] = new StageResultsPane(this, sashForm, builder, stage, section == INPUT_SECTION ? SWT.LEFT : SWT.RIGHT,
                                                   () -> refreshSection(section == INPUT_SECTION ? PipelineViewMode.Input : PipelineViewMode.Output),
                                                   () -> collapseSection(section, true),
                                                   tabItem, spillMessage, section);
      sectionViews[section].setTitle(title);
      // Pane resizes also save state, so the sash weights are kept.
      sectionViews[section].addListener(SWT.Resize, e -> saveOwnState());
   }

   /**
    * Shows both the input and output sections again, removing any collapsed strip.
    */
   final void resetSplit() {
      // The strip is set to null after disposal, so a later collapseSection starts from nothing.
      if(!SwtUtils.isWidgetDisposedOrNull(collapsedPanel)) {
         collapsedPanel.dispose();
         collapsedPanel = null;
      }

      ((GridLayout) ioContainer.getLayout()).numColumns = 1;

      // Split is recorded both in the instance and in the static copy that new tabs start from;
      // the column count was set back to 1 above because only the sash remains in ioContainer.
      expandState = LayoutState.Split;
      savedExpandState = expandState;
      ioSplit.setMaximizedControl(null);
      ioContainer.layout(true, true);
   }

   private static int otherIndex(int section) {
      return section == INPUT_SECTION ? OUTPUT_SECTION : INPUT_SECTION;
   }

   /**
    * Collapses one of the input/output sections to a strip and maximizes the other.
    * @param section The index of the section to collapse.
    * @param restorable Whether to save the layout state afterwards.
    */
   private void collapseSection(int section, boolean restorable) {
      // Place either the input or the output above the rest of the content area or to its left.
      if(horizontalSplit) {
         ((GridLayout) ioContainer.getLayout()).numColumns = 2;
      } else {
         ((GridLayout) ioContainer.getLayout()).numColumns = 1;
      }

      // Any earlier strip is disposed, so switching the collapse from one side to the other leaves
      // one strip.
      if(!SwtUtils.isWidgetDisposedOrNull(collapsedPanel)) {
         collapsedPanel.dispose();
      }

      collapsedPanel = new Composite(ioContainer, SWT.NONE);
      // Side by side, the strip is COLLAPSED_SIZE wide and grabs the height; stacked, it is
      // COLLAPSED_SIZE high and grabs the width.
      collapsedPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(!horizontalSplit, horizontalSplit).alignment(SWT.FILL, SWT.FILL)
              .size(horizontalSplit ? COLLAPSED_SIZE : SWT.DEFAULT, horizontalSplit ? SWT.DEFAULT : COLLAPSED_SIZE).build());
      if(section == INPUT_SECTION) {
         final GridLayout collapsedLayout = GridLayoutBuilder.withPlatformSpacing().margins(0, 1, 1, 0).build();
         collapsedPanel.setLayout(collapsedLayout);
         collapsedPanel.addPaintListener(e -> SwtUtils.drawBorder(e.gc, collapsedPanel, true, false, false, true));
      } else {
         final GridLayout collapsedLayout = GridLayoutBuilder.withPlatformSpacing().margins(1, 0, 1, 0).build();
         collapsedPanel.setLayout(collapsedLayout);
         collapsedPanel.addPaintListener(e -> SwtUtils.drawBorder(e.gc, collapsedPanel, true, false, true, false));
      }

      // The title is rotated -90 degrees when the strip stands upright beside the sash, and drawn
      // level when stacked.
      final RotatedTextCanvas collapsedLabel = new RotatedTextCanvas(collapsedPanel, section == INPUT_SECTION ? "Stage Input" : "Stage Output", horizontalSplit ? -90f : 0f);
      collapsedLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

      collapsedLabel.addMouseListener(new CollapseMouseListener(this));
      collapsedLabel.setToolTipText("Click to expand again");

      // Show only the other section in the split.
      ioSplit.setMaximizedControl(sectionViews[otherIndex(section)]);
      // expandedSection records the visible pane, which refresh, hasResults and getDocsView read.
      expandedSection = otherIndex(section);

      // New children are placed after ioSplit, so only the input strip is moved before it, to the
      // left or on top; the output strip stays after it, to the right or below.
      if(section == INPUT_SECTION) {
         collapsedPanel.moveAbove(ioSplit);
      }
      ioContainer.layout(true, true);
      expandState = section == INPUT_SECTION ? LayoutState.InputCollapsed : LayoutState.OutputCollapsed;
      savedExpandState = expandState;
      // Only the pane's collapse callback passes true; restoring state and orientation changes
      // pass false and do not save here.
      if(restorable) {
         saveOwnState();
      }
      SwtUtils.runIfNotPending(collapsedPanel,
              (Runnable) () -> {
                 collapsedPanel.setBackground(ResultsPanelBase.getFreshColor());
                 collapsedLabel.setBackground(ResultsPanelBase.getFreshColor());
              });
   }

   /**
    * Set whether this stage should be included in any blanket runs of the pipeline. In addition,
    * the UI state should be driven by the setting.
    */
   void setIncluded(boolean included) {
      includeButton.setSelection(included);
      builder.setStageEnabled(stage, included);
      // A stage left out of the pipeline gets both panes disabled.
      sectionViews[INPUT_SECTION].setEnabled(included);
      sectionViews[OUTPUT_SECTION].setEnabled(included);
   }

   @Override
   public void handleCursorResult(Connection3 connection,
                                  MongoCursor cursor,
                                  Duration duration,
                                  AggregateQuery query,
                                  AggregateQuery nextQuery,
                                  PipelineViewMode viewMode) {
      // Results arrive asynchronously, possibly after the tab has been closed, so a disposed tab
      // ignores them.
      if(isDisposed()) {
         return;
      }
      // Any mode other than Input, FullPipeline included, goes to the output pane; the cursor is
      // null for runs that wrote to a collection.
      final ResultsPanelBase sectionView = viewMode == PipelineViewMode.Input ? sectionViews[INPUT_SECTION] : sectionViews[OUTPUT_SECTION];
      sectionView.showResults(connection, cursor, duration, query, nextQuery);
   }

   @Override
   public void handleResultThen(Connection3 connection, PipelineViewMode viewMode, Runnable runnable) {
      if(isDisposed()) {
         return;
      }
      if(viewMode == PipelineViewMode.Input) {
         sectionViews[INPUT_SECTION].showExecuting(connection, runnable);
      } else {
         sectionViews[OUTPUT_SECTION].showExecuting(connection, runnable);
      }
   }

   @Override
   public void handleResult(Connection3 connection, PipelineViewMode viewMode) {
      if(isDisposed()) {
         return;
      }
      if(viewMode == PipelineViewMode.Input) {
         sectionViews[INPUT_SECTION].showIdle(connection);
      } else {
         sectionViews[OUTPUT_SECTION].showIdle(connection);
      }
   }

   void refresh() {
      // Reruns the maximized section. expandedSection starts as OUTPUT_SECTION and changes only in
      // collapseSection, so in a split layout this reruns the output.
      refreshSection(expandedSection == INPUT_SECTION ? PipelineViewMode.Input : PipelineViewMode.Output);
   }

   void refreshSection(PipelineViewMode viewMode) {
      // No run is started while the pane is in the ExecutionPlaceholder state.
      if(viewMode == PipelineViewMode.Input) {
         if(sectionViews[INPUT_SECTION].getState() == ResultsState.ExecutionPlaceholder) {
            return;
         }
         builder.runInputToStage(stage.getIndex());
      } else {
         if(sectionViews[OUTPUT_SECTION].getState() == ResultsState.ExecutionPlaceholder) {
            return;
         }
         builder.runOutputFromStage(stage.getIndex());
      }
   }

   boolean hasExecutionPlaceholder() {
      return sectionViews[expandedSection].getState() != ResultsState.ExecutionPlaceholder;
   }

   boolean hasResults() {
      // Asks the pane in expandedSection, so in a split layout this reports on the output pane.
      return sectionViews[expandedSection].getState() == ResultsState.Results;
   }

   DocumentViewBase getDocsView() {
      return sectionViews[expandedSection].currentResults();
   }

   /**
    * Also updates the static orientation used by new tabs. The button shows the action it would
    * perform next, so a side-by-side layout shows the "vertically" icon and tooltip.
    */
   final void setHorizontalSplit(boolean horizontalSplit1) {
      if(horizontalSplit1) {
         ioSplit.setOrientation(SWT.HORIZONTAL);
         sectionViews[INPUT_SECTION].setKind(SWT.LEFT);
         sectionViews[OUTPUT_SECTION].setKind(SWT.RIGHT);
         splitToolItem.setImage(IconRegistry2.getIcon(GuiIcon.SplitVertically));
         splitToolItem.setToolTipText("Show stage input and output vertically");
         splitOrientation = SWT.HORIZONTAL;
         horizontalSplit = true;
      } else {
         ioSplit.setOrientation(SWT.VERTICAL);
         sectionViews[INPUT_SECTION].setKind(SWT.TOP);
         sectionViews[OUTPUT_SECTION].setKind(SWT.BOTTOM);
         splitToolItem.setImage(IconRegistry2.getIcon(GuiIcon.SplitHorizontally));
         splitToolItem.setToolTipText("Show stage input and output horizontally");
         splitOrientation = SWT.VERTICAL;
         horizontalSplit = false;
      }
      // A collapsed strip depends on the orientation, so it is rebuilt after the relayout; in the
      // Split state nothing more happens.
      ioSplit.layout(true, true);
      if(expandState == LayoutState.InputCollapsed) {
         collapseSection(INPUT_SECTION, false);
      } else if(expandState == LayoutState.OutputCollapsed) {
         collapseSection(OUTPUT_SECTION, false);
      }
   }

   void setEditorSelection(int offset, int length) {
      if(!SwtUtils.isWidgetDisposedOrNull(specEditor)) {
         specEditor.setFocus();
         SwtUtils.moveCaretToLineColumn(offset, length, specEditor.getViewer().getTextWidget());
      }
   }

   private ShortcutTable createKeyBindings() {
      // The "in editor" bindings make the same builder calls as the plain show input and show
      // output bindings.
      ShortcutTable shortcutTable = new ShortcutTable();
      shortcutTable.forBinding(ShortcutAction2.AGGREGATION_RUN_PIPELINE).onInvoke(() -> builder.runFullPipeline());
      shortcutTable.forBinding(ShortcutAction2.AGGREGATION_SHOW_INPUT_TO_STAGE).onInvoke(() -> builder.runInputToStage(stage.getIndex()));
      shortcutTable.forBinding(ShortcutAction2.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).onInvoke(() -> builder.runOutputFromStage(stage.getIndex()));
      shortcutTable.forBinding(ShortcutAction2.AGGREGATION_ADD_NEW_STAGE).onInvoke(() -> builder.addStageAtEnd(true));
      shortcutTable.forBinding(ShortcutAction2.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR).onInvoke(() -> builder.runOutputFromStage(stage.getIndex()));
      shortcutTable.forBinding(ShortcutAction2.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR).onInvoke(() -> builder.runInputToStage(stage.getIndex()));
      return shortcutTable;
   }

   @Override
   public void handleStatus(PipelineViewMode viewMode, boolean enabled) {
      if(viewMode == PipelineViewMode.Input) {
         // Freshness is tracked per pane, chosen by view mode in the same way as results.
         sectionViews[INPUT_SECTION].updateFreshness(enabled);
      } else {
         sectionViews[OUTPUT_SECTION].updateFreshness(enabled);
      }
   }

   void focusEditor() {
      specEditor.getViewer().getTextWidget().setFocus();
   }

   public void focusOperatorCombo() {
      SwtUtils.runIfNotPending(operatorCombo, (Runnable) () -> operatorCombo.setFocus());
   }

   public void setHintsEnabled(boolean enabled) {
      // hintsEnabled is set before hintUpdater runs because the toggle reads it.
      resultsPresenter.setAutoActivate(enabled);
      hintsEnabled = enabled;
      // Update the auto-suggest action button.
      hintUpdater.run();
   }

   /**
    * Keys match those the state constructor reads. A sash that does not report exactly two weights
    * is stored as 10 and 10, an even split.
    */
   public AggregationStageTabState saveState() {
      final AggregationStageTabState state = new AggregationStageTabState();
      final int[] weights1 = editorSplit.getWeights();
      if(weights1.length == 2) {
         state.put2("editorWeight", weights1[0]);
         state.put2("resultsWeight", weights1[1]);
      } else {
         state.put2("editorWeight", 10);
         state.put2("resultsWeight", 10);
      }
      final int[] weights2 = ioSplit.getWeights();
      if(weights2.length == 2) {
         state.put2("inputWeight", weights2[0]);
         state.put2("outputWeight", weights2[1]);
      } else {
         state.put2("inputWeight", 10);
         state.put2("outputWeight", 10);
      }
      // Stored as an index through LayoutState.getIndex; a null state stores -1, which restores as
      // no change.
      state.put2("expandState", LayoutState.getIndex(expandState));
      state.put2("resultsSectionExpandState", resultsExpanded);
      state.put2("horizontalResultsSplit", horizontalSplit);

      return state;
   }

   @Override
   public AppState captureState() {
      return saveState();
   }

   /**
    * Created in buildSpecEditor and used by setHintsEnabled to switch auto-activation.
    */
   private MongoContentAssistProcessor resultsPresenter;
}
