/*
 * Builds and runs the SWT editor for one aggregation pipeline stage: a header row with an operator
 * combo, an optional template combo and either a bold stage label or a rename text box, above a
 * content-assisted specification editor. Typing in the editor or changing the operator writes
 * straight into the shared StageEntry, then asks the owning AggregationComposite to mark the
 * pipeline modified and refresh this stage's results and the generated query code. Template
 * handling keeps StageEntry's specificationTemplate flag in step with whether the text equals one
 * of the operator's templates, showing Custom or Empty placeholder items in the combo otherwise.
 * createState records whether a rename is in progress and its text, and the package-private
 * constructor restores that.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.typescript.TypeScriptEngine;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.IndentFormattingStrategy;
import t3.utils.settings.EditorTextSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.gui.ActionMenuItem;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import static app.utils.actions.ShortcutAction2.AGGREGATION_ADD_NEW_STAGE;
import static app.utils.actions.ShortcutAction2.AGGREGATION_MOVE_STAGE_DOWN;
import static app.utils.actions.ShortcutAction2.AGGREGATION_MOVE_STAGE_UP;
import static app.utils.actions.ShortcutAction2.AGGREGATION_RUN_PIPELINE;
import static app.utils.actions.ShortcutAction2.AGGREGATION_SHOW_INPUT_TO_STAGE;
import static app.utils.actions.ShortcutAction2.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR;
import static app.utils.actions.ShortcutAction2.AGGREGATION_SHOW_OUTPUT_FROM_STAGE;
import static app.utils.actions.ShortcutAction2.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.eldanex.mongodb.completion.MongoContentAssistProcessor;
import t3.eldanex.mongodb.completion.AggregateCompletionProcessor;
import t3.eldanex.gui.banner.Messages;
import t3.eldanex.gui.intellishell.EditorToolbar;
import t3.eldanex.gui.util.ToolItemToggleBinder;
import app.utils.connman.Connection3;
import app.utils.schema.ConnectionMetadataProvider;
import app.utils.AppInfo;
import app.utils.AppFeature;
import app.utils.TextUtils2;
import app.utils.DocLinks;

public class AggregationStageEditor extends Composite implements StatefulObject {

	private Composite topRow;
	private AggregateCompletionProcessor completionService;
	/**
	 * Package-private; edits to it are handled by operatorModifyListener, and the specification
	 * text listener tags it with the data key specificationHasBeenModified on every text change.
	 */
	Combo operatorCombo;
	/**
	 * Exists only while templateGroup is alive; created lazily by buildTemplateCombo when the
	 * current operator has two or more templates.
	 */
	private Combo templateCombo;
	private ContentAssistHelper specificationEditor;
	private Composite operatorGroup;
	/**
	 * Null or disposed means no template selector is shown, so every method that touches
	 * templateCombo checks this first.
	 */
	private Composite templateGroup;

	/**
	 * labelArea holds the stage label and renameArea the rename text box; only one mode's widgets
	 * exist at a time, swapped by showStageLabel and showRenameControls.
	 */
	private Composite labelArea;
	private Composite renameArea;
	private ToolBar headerToolBar;
	private ToolItem renameItem;
	private ToolItem saveItem;
	private Label stageLabel;
	private Text renameText;
	private EditorToolbar quickHintBar;

	private Composite headerRow;
	private MongoContentAssistProcessor hintController;
	/**
	 * Local copy of the builder's automatic-proposal setting; read by the toolbar toggle binder
	 * and changed only through setHintsEnabled.
	 */
	private boolean hintsEnabled;

	final AggregationComposite aggregationBuilder;
	final StageEntry stageEntry;
	/**
	 * Assigned only when quickHintBar is alive during buildQuickHints; running it redraws the
	 * toggle from hintsEnabled.
	 */
	private Runnable hintRefresher;

	/**
	 * Kept in a field so setOperators can detach it while clearing the combo and attach it again.
	 */
	private ModifyListener operatorModifyListener;

	private static final String EDITOR_NAME = "AggregationStageEditor";

	/**
	 * Restoring constructor: parent, builder and entry come from args, operators are not
	 * populated, and if the saved state says a rename was open the rename box is reopened with its
	 * saved text, e.g. renameStageInProgress=true, textBoxInput="Filter" gives an open box
	 * containing "Filter".
	 */
	AggregationStageEditor(TempFiles state, KeyValues args) {
		this(	(Composite)args.get("parent"),
				(AggregationComposite)args.get("aggregationBuilder"),
				(StageEntry)args.get("stageEntry"),
				false);
		if ((boolean)state.getOrDefault("renameStageInProgress", false)) {
			showRenameControls();
			renameText.setText((String)state.get("textBoxInput"));
		}
	}
	/**
	 * With populateStages true the operator list, template combo and template selection are filled
	 * right away; otherwise populateOperators or setOperators must fill them later.
	 */
	public AggregationStageEditor(Composite parent, AggregationComposite aggregationBuilder, StageEntry stageEntry, boolean populateStages) {
		super(parent, 0);
		this.aggregationBuilder = aggregationBuilder;
		this.stageEntry = stageEntry;
		setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		buildLayout(this);
		if (populateStages) {
			populateOperators();
		}
	}

	/**
	 * Constructs the editor and then calls activate on it before handing it back.
	 */
	public static AggregationStageEditor create(Composite parent, AggregationComposite aggregationBuilder, StageEntry stageEntry, boolean populateStages) {
		AggregationStageEditor editor = new AggregationStageEditor(parent, aggregationBuilder, stageEntry, populateStages);
		editor.activate();
		return editor;
	}

	/**
	 * Replaces the completion source with a new metadata provider for the builder's current
	 * connection and database name; does nothing if no completion service exists.
	 */
	public void sendCompletionRequest() {
		if (completionService != null) {
			Connection3 con = aggregationBuilder.getConnection();
			String db = aggregationBuilder.getDatabaseName();
			completionService.setSource(new ConnectionMetadataProvider(con, db));
		}
	}

	/**
	 * Order matters here: the header must exist before the listeners are attached to
	 * operatorCombo, and hintController must exist before buildSpecificationEditor hands it to the
	 * text editor.
	 */
	private void buildLayout(Composite composite) {

		topRow = new Composite(composite, SWT.NONE);
		topRow.setLayout(GridLayoutBuilder.withoutSpacing().columns(3).build());
		buildHeader(composite);
		showStageLabel();
		ConnectionMetadataProvider meta = new ConnectionMetadataProvider(aggregationBuilder.getConnection(), aggregationBuilder.getDatabaseName());
		// Database, collection and stage position are passed as suppliers, so the completion
		// processor reads the current values, including this stage's index and the full stage
		// list, each time it runs.
		completionService = new AggregateCompletionProcessor(meta, aggregationBuilder::getDatabaseName, aggregationBuilder::getCollectionName, () -> new Pair<>(stageEntry.getIndex(), aggregationBuilder.stageEntries));

		hintsEnabled = aggregationBuilder.isShowAutomaticProposals();
		hintController = new MongoContentAssistProcessor(completionService, aggregationBuilder.isShowAutomaticProposals());
		// The completion service is released when this composite is disposed.
		addDisposeListener(e -> {
			if (completionService != null) {
				completionService.release();
			}
		});

		Composite specRow = new Composite(composite, SWT.NONE);
		specRow.setLayout(GridLayoutBuilder.withoutSpacing().build());
		specRow.setLayoutData(LayoutDataBuilder.create().span(3,1).grab(true, true).build());

		buildSpecificationEditor(specRow);
		buildHintBar(specRow);

		// Runs on every text change; it returns early when the text already equals the stored
		// specification, otherwise it stores it, resyncs the template combo, marks the pipeline
		// modified and refreshes this stage's results and the query code.
		specificationEditor.getViewer().addTextListener(e -> {
			operatorCombo.setData("specificationHasBeenModified", true);
			String newText = specificationEditor.getText();
			if (Objects.equals(newText, stageEntry.getSpecification())) {
				return;
			}
			stageEntry.setSpecification(newText);
			selectMatchingTemplate(newText);
			aggregationBuilder.setModified(true);
			aggregationBuilder.refreshStageResults(stageEntry.getIndex(), false);
			aggregationBuilder.refreshQueryCode();
		});

		// Handles operator edits after a feature check; text without a leading '$' and longer than
		// one character is prefixed, e.g. "match" becomes "$match" with the caret moved to the
		// end, while a single character such as "m" is kept as typed.
		operatorModifyListener = e -> {
			if (e.getSource() instanceof Combo) {
				if (!AppInfo.checkFeature(getShell(), AppFeature.AGGREGATION_EDITOR)) {
					return;
				}
				Combo source = (Combo) e.getSource();
				String oldText = stageEntry.getOperator();
				String newText = source.getText();
				// operator names always carry the leading '$'
				if (!newText.startsWith("$")) {
					if (newText.length() > 1) {
						newText = "$" + newText;
						source.setText(newText);
						source.setSelection(new Point(source.getText().length(), source.getText().length()));
					}
				}
				// Unchanged text ends here, which also covers setText calls that restore the
				// stored operator.
				if (newText.equals(oldText) || newText.equals(stageEntry.getOperator())) {
					return;
				}
				stageEntry.setOperator(newText);
				aggregationBuilder.setModified(true);
				// Templates are rebuilt before applyOperatorTemplate so that loadDefaultTemplate
				// can select index 0 in a combo that already holds the new operator's templates;
				// selectMatchingTemplate then aligns the combo with whatever text was kept.
				refreshTemplates();
				applyOperatorTemplate(newText);
				selectMatchingTemplate(stageEntry.getSpecification());
				aggregationBuilder.refreshStageResults(stageEntry.getIndex(), false);
				aggregationBuilder.refreshQueryCode();
				aggregationBuilder.refreshActions();
				aggregationBuilder.stageTable.stageViewer.refresh();
			}
		};
		operatorCombo.addModifyListener(operatorModifyListener);

		operatorCombo.addKeyListener(new OperatorEnterKeyListener(this));

		// The specification editor's context menu is disposed together with this composite.
		Menu menu = specificationEditor.getContextMenu();
		addDisposeListener((event) -> menu.dispose());
		menu.addMenuListener(new ContextMenuListener(this, menu));

		specificationEditor.getViewer().getTextWidget().addFocusListener(new EditorFocusListener(this));

		// Shortcut keys act only while the specification text widget has focus.
		ShortcutTable bindings = buildKeyBindings();
		ShortcutListeners.attachKeyListeners(specificationEditor.getViewer().getTextWidget(), bindings);

		// While the TypeScript engine is starting a message is shown; it is cleared on the UI
		// thread once the engine is warm, and only if this editor is still alive.
		if (!TypeScriptEngine.getInstance().isWarmedUp()) {
			specificationEditor.setMessage(Messages.TYPESCRIPTENGINE_WARMING_UP, "The services necessary for auto-completion and code formatting are still starting. These features will be unavailable until the services have started.");
			TypeScriptEngine.getInstance().whenWarmedUp(() -> SwtUtils.syncExecIfAlive(this, (Runnable) () -> specificationEditor.clearMessage(Messages.TYPESCRIPTENGINE_WARMING_UP)));
		}

		// Called last because both hint builders need quickHintBar, which buildHintBar creates.
		buildHints();
	}

	private void buildHintBar(Composite parent) {
		quickHintBar = new EditorToolbar(parent, this.specificationEditor, 27);
	}

	private void buildSpecificationEditor(Composite parent) {
		// hintController is passed in as the assist processor, which is why buildLayout creates it
		// before calling this method.
		specificationEditor = new ContentAssistHelper(parent, SWT.NONE, LogLanguage.JAVA_JSON, 1030, hintController);
		specificationEditor.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		specificationEditor.getViewer().getTextWidget().setText(stageEntry.getSpecification());
		// The caret is placed at the operator's cursor position on open only for a $match stage
		// whose text is still that operator's template description.
		AggregationStage stage = AggregationStage.MATCH;
		if (stage.getOperatorName().equals(stageEntry.getOperator()) && stage.isTemplateDescription(stageEntry.getSpecification())) {
			placeCaretAtOperatorCursor();
		}
	}

	private void buildHeader(Composite parent) {
		this.headerRow = new Composite(parent, SWT.NONE);
		this.headerRow.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		// Four columns for the four children created below, in order: operatorGroup, labelArea,
		// renameArea and the toolbar.
		this.headerRow.setLayout(GridLayoutBuilder.create().spacing(2, SWT.DEFAULT).marginSize(0, 0).margins(5, 5, 5, 6).columns(4).build());
		this.headerRow.addPaintListener(event -> SwtUtils.drawBorder(event.gc, this.headerRow, false, true, false, false));

		this.operatorGroup = new Composite(headerRow, SWT.NONE);
		// Three columns: the label, the operator combo and, when built, templateGroup.
		this.operatorGroup.setLayout(GridLayoutBuilder.create().spacing(4, SWT.DEFAULT).marginSize(0, 0).columns(3).build());
		this.operatorGroup.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());

		Label operatorLabel = new Label(operatorGroup, SWT.NONE);
		operatorLabel.setText("Operator:");
		operatorLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

		operatorCombo = new Combo(operatorGroup, SWT.DROP_DOWN);
		operatorCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
		operatorCombo.setText(stageEntry.getOperator());

		this.labelArea = new Composite(headerRow, SWT.NONE);
		this.labelArea.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());
		this.labelArea.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());

		this.renameArea = new Composite(headerRow, SWT.NONE);
		this.renameArea.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());
		this.renameArea.setLayout(GridLayoutBuilder.create().marginSize(0,0).margins(10, 0, 0, 0).build());

		this.headerToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(headerRow);
		this.headerToolBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

	}

	/**
	 * Adds the template selector as the third column of operatorGroup, using the operator combo's
	 * font so both combos look alike.
	 */
	private void buildTemplateCombo() {
		templateGroup = new Composite(operatorGroup, SWT.NONE);
		templateGroup.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5,0).columns(2).build());
		templateGroup.setLayoutData(LayoutDataBuilder.create().build());
		Label label = new Label(templateGroup, SWT.NONE);
		label.setText("Template:");
		templateCombo = new Combo(templateGroup, SWT.READ_ONLY | SWT.DROP_DOWN);
		templateCombo.setFont(operatorCombo.getFont());
		templateCombo.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 1).build());
		templateCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
		templateCombo.addSelectionListener(new TemplateComboListener(this));
	}

	/**
	 * Zero or one template (or an unknown operator) removes the selector and relays the header;
	 * two or more build it if needed and fill it with the template names in list order, e.g. three
	 * templates give three items whose positions match the list indexes.
	 */
	void refreshTemplates() {
		List<NamedDescription> desc = fetchTemplates(stageEntry.getOperator());
		if (desc == null || desc.size() <= 1) {
			if (templateGroup != null && !templateGroup.isDisposed()) {
				templateGroup.dispose();
				headerRow.layout(true, true);
			}
		} else {
			if (templateGroup == null || templateGroup.isDisposed()) {
				buildTemplateCombo();
			}
			templateCombo.setItems(desc.stream().map(NamedDescription::getName).toArray(String[]::new));
			headerRow.layout(true, true);
		}
	}

	/**
	 * Inserts the placeholder at the top only if it is not already present, then selects the top
	 * item.
	 */
	private void addCustomItem(String customItem) {
		if (templateGroup == null || templateGroup.isDisposed()) {
			return;
		}
		if (Arrays.stream(templateCombo.getItems()).noneMatch(o -> o.equals(customItem))) {
			templateCombo.add(customItem, 0);
		}
		templateCombo.select(0);
	}

	/**
	 * Removes the placeholder if present; does nothing when the selector is not shown.
	 */
	private void removeCustomItem(String customItem) {
		if (templateGroup == null || templateGroup.isDisposed()) {
			return;
		}
		if (Arrays.stream(templateCombo.getItems()).anyMatch(o -> o.equals(customItem))) {
			templateCombo.remove(customItem);
		}
	}

	/**
	 * Three cases: empty text shows the Empty placeholder, text equal to a template's description
	 * selects that template and sets the flag, any other text shows the Custom placeholder and
	 * clears the flag; an operator with no template list changes nothing.
	 */
	private void selectMatchingTemplate(String spec) {
		if (templateGroup == null || templateGroup.isDisposed()) {
			// Without a visible selector, this only records whether the text equals one of the
			// operator's templates.
			List<NamedDescription> desc = fetchTemplates(stageEntry.getOperator());
			stageEntry.setSpecificationTemplate(desc != null && desc.stream().anyMatch(namedDescription -> namedDescription.getDescription().equals(spec)));
			return;
		}
		if (Strings.isNullOrEmpty(spec)) {
			addCustomItem(SourceKind.EMPTY.toString());
			removeCustomItem(SourceKind.CUSTOM.toString());
		} else {
			List<NamedDescription> desc = fetchTemplates(stageEntry.getOperator());
			if (desc != null) {
				int selectionIndex = IntStream.range(0, desc.size()).filter(i -> spec.equals(desc.get(i).getDescription())).findFirst().orElse(-1);
				if (selectionIndex >= 0) {
					removeCustomItem(SourceKind.CUSTOM.toString());
					stageEntry.setSpecificationTemplate(true);
					templateCombo.select(selectionIndex);
				} else {
					stageEntry.setSpecificationTemplate(false);
					removeCustomItem(SourceKind.EMPTY.toString());
					addCustomItem(SourceKind.CUSTOM.toString());
				}
			}
		}
	}

	/**
	 * Replaces the text without asking when it is still a template or empty; otherwise the user
	 * must confirm, and on refusal the Custom placeholder is reinserted and selected so the combo
	 * does not show a template that was not applied.
	 */
	final void applyTemplate(String templateName) {
		if (stageEntry.isSpecificationTemplate() || Strings.isNullOrEmpty(stageEntry.getSpecification())) {
			replaceSpecification(templateName);
		} else {
			boolean overwrite = MessageDialogs.confirmWithLabel(getShell(), "Overwrite Specification", "Would you like to overwrite the current code with the selected template? All unsaved changes will be lost.", "Overwrite");
			if (overwrite) {
				replaceSpecification(templateName);
			} else {
				addCustomItem(SourceKind.CUSTOM.toString());
			}
		}
	}

	/**
	 * Both placeholders are removed, the entry is updated and flagged as a template, and only then
	 * is the widget text set, so the text listener's equality check finds the new text already
	 * stored.
	 */
	private void replaceSpecification(String templateName) {
		removeCustomItem(SourceKind.EMPTY.toString());
		removeCustomItem(SourceKind.CUSTOM.toString());
		stageEntry.setSpecification(findTemplateSpecification(templateName));
		stageEntry.setSpecificationTemplate(true);
		specificationEditor.getViewer().getTextWidget().setText(stageEntry.getSpecification());
		placeCaretAtOperatorCursor();
	}

	/**
	 * Looks a template up by name; an unknown operator or an unmatched name yields an empty
	 * string.
	 */
	private String findTemplateSpecification(String templateName) {
		List<NamedDescription> desc = fetchTemplates(stageEntry.getOperator());
		if (desc != null) {
			return desc.stream().filter(namedDescription -> namedDescription.getName().equals(templateName)).map(NamedDescription::getDescription).findFirst().orElse("");
		}
		return "";
	}

	/**
	 * Returns null for operator names AggregationStage does not recognise; otherwise the templates
	 * depend on the server version, database and collection.
	 */
	private List<NamedDescription> fetchTemplates(String operator) {
		AggregationStage stage = AggregationStage.fromOperatorName(operator);
		if (stage == null) {
			return null;
		}
		Connection3 con = aggregationBuilder.getConnection();
		return stage.getOperatorSpecificationTemplates(con.getVersion(), aggregationBuilder.getDatabaseName(), aggregationBuilder.getCollectionName());
	}

	/**
	 * Stores the first template's description, or an empty string when the operator is unknown or
	 * has no templates (the fallback NamedDescription has an empty description); selects the first
	 * combo item when the selector exists.
	 */
	private void loadDefaultTemplate(String operator) {
		List<NamedDescription> desc = fetchTemplates(operator);
		if (desc == null) {
			stageEntry.setSpecification("") ;
		} else {
			String definition = desc.stream().findFirst().orElse(new NamedDescription("", "")).getDescription();
			stageEntry.setSpecification(definition);
			if (templateGroup != null && !templateGroup.isDisposed()) {
				templateCombo.select(0);
			}
		}
	}

	/**
	 * Reindents the whole specification using the editor tab width from EditorTextSettings.
	 */
	void formatSpecification() {
		String script = specificationEditor.getText();
		String formattedScript = IndentFormattingStrategy.format(script, EditorTextSettings.getInstance().getEditorTabWidth());
		specificationEditor.setText(formattedScript);
	}

	/**
	 * Rebuilds the operator list from the given stages plus "Other..."; a null or empty list
	 * leaves the combo untouched.
	 */
	void setOperators(List<AggregationStage> compatibleOperators) {
		if (compatibleOperators == null || compatibleOperators.isEmpty()) {
			return;
		}
		String text = operatorCombo.getText();
		// The modify listener is detached while removeAll clears the combo, so the clearing is not
		// handled as an operator change.
		operatorCombo.removeModifyListener(operatorModifyListener);
		operatorCombo.removeAll();
		operatorCombo.addModifyListener(operatorModifyListener);
		for (AggregationStage operator : compatibleOperators) {
			operatorCombo.add(operator.getOperatorName());
		}
		operatorCombo.add("Other...");
		operatorCombo.addSelectionListener(new PromptPrefixListener(this));
		List<String> items = Arrays.asList(operatorCombo.getItems());
		// The previous text is restored by selecting it if it is in the new list, or by setting it
		// as free text otherwise; either way it equals the stored operator, so the modify listener
		// returns early.
		if (items.contains(text)) {
			operatorCombo.select(items.indexOf(text));
		} else {
			operatorCombo.setText(text);
		}
		headerRow.layout(true, true);
	}

	private void buildHints() {
		buildQuickHints();
		buildQuickReference();
	}

	/**
	 * The toggle shows hintsEnabled; clicking it asks the builder to flip the automatic-proposal
	 * setting and save it, and the local state changes only when setHintsEnabled is called.
	 */
	void buildQuickHints() {
		if (!SwtUtils.isWidgetAlive(quickHintBar)) {
			return;
		}
		quickHintBar.setAutoSuggestTooltip("Use Aggregation Editor to auto-suggest hints as you type");
		hintRefresher = ToolItemToggleBinder.bind(quickHintBar.getAutoSuggestItem(), () -> hintsEnabled);
		hintRefresher.run();

		quickHintBar.addAutoSuggestListener(13, event -> {
			aggregationBuilder.setShowAutomaticProposals(!hintsEnabled);
			aggregationBuilder.saveOwnState();
		});
	}

	/**
	 * Updates the assist processor's auto-activation, the local flag and the toggle display
	 * together.
	 */
	public void setHintsEnabled(boolean enabled) {
		hintController.setAutoActivate(enabled);
		hintsEnabled = enabled;
		hintRefresher.run();
	}

	private void buildQuickReference() {
		if (!SwtUtils.isWidgetAlive(quickHintBar)) {
			return;
		}
		quickHintBar.setHelpTooltip("Operator Quick Reference");
		// Opens the aggregation operator reference link with the system's default handler.
		quickHintBar.addHelpListener(13, event -> Program.launch(DocLinks.aggregationOperatorsRef.asString()));
	}

	void updateStageLabel() {
		if (SwtUtils.isWidgetDisposedOrNull(stageLabel)) {
			return;
		}
		// Shows "Stage N" followed by ": name" only when a name is set, e.g. stage 2 named
		// "Filter" reads "Stage 2: Filter", and stage 2 with a null or empty name reads "Stage 2".
		stageLabel.setText("Stage " + stageEntry.stageNumber + (stageEntry.getStageName() == null || stageEntry.getStageName().isEmpty() ? "" : ": " + stageEntry.getStageName()));
	}

	/**
	 * Moves the caret only for a known operator whose cursor position is strictly inside the
	 * current text, e.g. position 10 in an 8-character text leaves the caret where it is.
	 */
	final void placeCaretAtOperatorCursor() {
		AggregationStage stage = AggregationStage.fromOperatorName(stageEntry.getOperator());
		if (stage == null) {
			return;
		}
		if (stage.getCursorPosition() < specificationEditor.getViewer().getTextWidget().getText().length()) {
			specificationEditor.getViewer().getTextWidget().setCaretOffset(stage.getCursorPosition());
		}
	}

	/**
	 * Fills the combo with the operators compatible with the server version, database and
	 * collection, plus "Other..."; setText then restores the entry's operator (the modify listener
	 * returns early as nothing changed) before templates and template selection are refreshed.
	 */
	void populateOperators() {
		Connection3 con = aggregationBuilder.getConnection();
		List<AggregationStage> compatibleOperators = AggregationStage.getCompatibleOperators(con.getVersion(), aggregationBuilder.getDatabaseName(), aggregationBuilder.getCollectionName());
		for (AggregationStage operator : compatibleOperators) {
			operatorCombo.add(operator.getOperatorName());
		}
		operatorCombo.add("Other...");
		operatorCombo.addSelectionListener(new ArgumentsContext(this));

		operatorCombo.setText(stageEntry.getOperator());
		headerRow.layout(true, true);

		refreshTemplates();
		selectMatchingTemplate(stageEntry.getSpecification());
	}

	/**
	 * Focus is moved on a later turn of the event loop and skipped if the widget has been disposed
	 * by then.
	 */
	public void focusSpecification() {
		SwtUtils.asyncExecIfAlive(this.specificationEditor, (Runnable) () -> {specificationEditor.getViewer().getTextWidget().setFocus();});
	}

	public void focusOperator() {
		SwtUtils.asyncExecIfAlive(this.operatorCombo, (Runnable) () -> {operatorCombo.setFocus();});
	}

	/**
	 * Acts only when the new operator is one of the combo's items; a template or blank text is
	 * replaced by the operator's default template, custom text only if the user picks Overwrite
	 * (choice 0), and any other choice keeps it.
	 */
	private void applyOperatorTemplate(String operator) {
		if (Arrays.stream(operatorCombo.getItems()).anyMatch(item -> item.equals(operator))) {
			if (stageEntry.isSpecificationTemplate() || StringUtils.trimToEmpty(stageEntry.getSpecification()).isEmpty()) {
				loadDefaultTemplate(stageEntry.getOperator());
				stageEntry.setSpecificationTemplate(true);
			} else {
				String[] options = new String[]{ "&Overwrite", "&Keep changes"};
				int result = MessageDialogs.showChoice(
						getShell(), "Overwrite Specification",
						"Would you like to overwrite the current code with the template of selected operator? All unsaved changes will be lost.",
						SWT.ICON_QUESTION,
						options, 0);
				if (result == 0) {
					loadDefaultTemplate(stageEntry.getOperator());
					stageEntry.setSpecificationTemplate(true);
				}
			}
			// The widget is set from the entry in every branch, so after Keep changes it shows the
			// same text as before.
			specificationEditor.getViewer().getTextWidget().setText(stageEntry.getSpecification());
			placeCaretAtOperatorCursor();
		}
	}

	/**
	 * Static so a menu can be built with or without a stage; with a null stageEntry only the
	 * pipeline-wide items, the separators and the save/load items are added.
	 */
	static void buildStageMenu(Menu menu, AggregationComposite aggregationBuilder, StageEntry stageEntry) {

		ActionMenuItem showAll = new ActionMenuItem(menu, SWT.NONE);
		showAll.setImage(IconRegistry2.getIcon(GuiIcon.Run));
		showAll.setText("&Run Full Pipeline");
		ShortcutBinder.setMenuAccelerator(showAll, AGGREGATION_RUN_PIPELINE);
		showAll.setEnabled(true);
		showAll.addSelectionListener(new ClearListener(aggregationBuilder));

		if (stageEntry != null) {
			ActionMenuItem showInput = new ActionMenuItem(menu, SWT.NONE);
			showInput.setImage(IconRegistry2.getIcon(GuiIcon.ShowInput));
			showInput.setText("&Show Input To This Stage");
			ShortcutBinder.setMenuAccelerator(showInput, AGGREGATION_SHOW_INPUT_TO_STAGE);
			// Showing input or output is enabled only for an enabled stage.
			showInput.setEnabled(stageEntry.isEnabled());
			showInput.addSelectionListener(new InputStageSelectListener(aggregationBuilder, stageEntry));

			ActionMenuItem showOutput = new ActionMenuItem(menu, SWT.NONE);
			showOutput.setImage(IconRegistry2.getIcon(GuiIcon.ShowOutput));
			showOutput.setText("&Show Output From This Stage");
			ShortcutBinder.setMenuAccelerator(showOutput, AGGREGATION_SHOW_OUTPUT_FROM_STAGE);
			showOutput.setEnabled(stageEntry.isEnabled());
			showOutput.addSelectionListener(new RunOutputListener(aggregationBuilder, stageEntry));
		}

		new MenuItem(menu, SWT.SEPARATOR);

		ActionMenuItem addStage = new ActionMenuItem(menu, SWT.NONE);
		addStage.setImage(IconRegistry2.getIcon(GuiIcon.Add));
		addStage.setText("&Add New Stage");
		ShortcutBinder.setMenuAccelerator(addStage, AGGREGATION_ADD_NEW_STAGE);
		addStage.setEnabled(true);
		addStage.addSelectionListener(new ActivateListener(aggregationBuilder));

		if (stageEntry != null) {
			ActionMenuItem addStageBefore = new ActionMenuItem(menu, SWT.NONE);
			addStageBefore.applyBlankImage();
			addStageBefore.setText("Add New Stage &Before This Stage");
			addStageBefore.addSelectionListener(new StageRunListener(aggregationBuilder, stageEntry));

			ActionMenuItem addStageAfter = new ActionMenuItem(menu, SWT.NONE);
			addStageAfter.applyBlankImage();
			addStageAfter.setText("Add New Stage A&fter This Stage");
			addStageAfter.setEnabled(true);
			addStageAfter.addSelectionListener(new InsertStageAfterListener(aggregationBuilder, stageEntry));

			ActionMenuItem duplicateStage = new ActionMenuItem(menu, SWT.NONE);
			duplicateStage.setImage(IconRegistry2.getIcon(GuiIcon.Duplicate));
			duplicateStage.setText("D&uplicate This Stage");
			duplicateStage.addSelectionListener(new StageRemoveListener(aggregationBuilder, stageEntry));

			ActionMenuItem killStage = new ActionMenuItem(menu, SWT.NONE);
		    killStage.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
		    killStage.setText("Dele&te This Stage");
		    killStage.addSelectionListener(new ConditionalSelectStageListener(aggregationBuilder, stageEntry));

		    new MenuItem(menu, SWT.SEPARATOR);

			ActionMenuItem moveUp = new ActionMenuItem(menu, SWT.NONE);
			moveUp.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
			moveUp.setText("&Move This Stage Up");
			ShortcutBinder.setMenuAccelerator(moveUp, AGGREGATION_MOVE_STAGE_UP);
			// Move up needs stageNumber above 1 and move down needs it below the stage count, e.g.
			// stage 3 of 3 enables up but not down.
			moveUp.setEnabled(stageEntry.stageNumber > 1);
			moveUp.addSelectionListener(new ApplyStageListener(aggregationBuilder, stageEntry));


			ActionMenuItem moveDown = new ActionMenuItem(menu, SWT.NONE);
			moveDown.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
			moveDown.setText("Move This Stage &Down");
			ShortcutBinder.setMenuAccelerator(moveDown, AGGREGATION_MOVE_STAGE_DOWN);
			moveDown.setEnabled(stageEntry.stageNumber < aggregationBuilder.stageEntries.size());
			moveDown.addSelectionListener(new RemoveStageListener(aggregationBuilder, stageEntry));

		}

		new MenuItem(menu, SWT.SEPARATOR);

		ActionMenuItem copyAggregateQuery = new ActionMenuItem(menu, SWT.NONE);
		copyAggregateQuery.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
		copyAggregateQuery.setText("Cop&y Aggregate Query");
		copyAggregateQuery.setEnabled(true);
		copyAggregateQuery.addSelectionListener(new PipelineRefreshListener(aggregationBuilder));

		ActionMenuItem pasteAggregateQuery = new ActionMenuItem(menu, SWT.NONE);
		pasteAggregateQuery.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
		pasteAggregateQuery.setText("&Paste Aggregate Query");
		pasteAggregateQuery.setEnabled(true);
		pasteAggregateQuery.addSelectionListener(new RunOnSelectListener(aggregationBuilder));

		aggregationBuilder.buildSaveAndLoadMenu(menu);
	}

	/**
	 * Does nothing once the specification editor is gone; otherwise it focuses the editor before
	 * moving the caret.
	 */
	void selectRange(int start, int end) {
		if (SwtUtils.isWidgetDisposedOrNull(this.specificationEditor)) {
			return;
		}
		specificationEditor.setFocus();
		SwtUtils.moveCaretToLineColumn(start, end, specificationEditor.getViewer().getTextWidget());

	}

	/**
	 * Disposes the widgets of both header modes, each only if it still exists, so either show
	 * method can rebuild its mode from a clean header.
	 */
	private void disposeHeaderWidgets() {
		if (!SwtUtils.isWidgetDisposedOrNull(stageLabel)) {
			stageLabel.dispose();
		}
		if (!SwtUtils.isWidgetDisposedOrNull(renameItem)) {
			renameItem.dispose();
		}
		if (!SwtUtils.isWidgetDisposedOrNull(renameText)) {
			renameText.dispose();
		}
		if (!SwtUtils.isWidgetDisposedOrNull(saveItem)) {
			saveItem.dispose();
		}
	}

	/**
	 * The name is trimmed and a blank name is stored as null, so the label goes back to plain
	 * "Stage N".
	 */
	final void commitRename() {
		String input = renameText.getText().trim();
		stageEntry.setStageName(input.isEmpty() ? null : input);
		aggregationBuilder.refreshStageList();
		aggregationBuilder.setModified(true);
	}

	/**
	 * Switches the header to label mode; state is saved afterwards so a captured state no longer
	 * reports a rename in progress.
	 */
	final void showStageLabel() {
		disposeHeaderWidgets();
		stageLabel = new Label(labelArea, SWT.NONE);
		stageLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, true).build());
		FontData[] fDs = stageLabel.getFont().getFontData();
		if (fDs.length > 0) {
			// The bold font is built from the label's first FontData and disposed along with the
			// label, since a Font created with new is not freed by SWT on its own.
			final Font labelFont = new Font(Display.getDefault(), fDs[0].getName(), fDs[0].getHeight(), SWT.BOLD);
			stageLabel.setFont(labelFont);
			stageLabel.addDisposeListener(e -> labelFont.dispose());
		}
		updateStageLabel();
		this.renameItem = new ToolItem(headerToolBar, SWT.PUSH);
		this.renameItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
		this.renameItem.setText("Rename stage");
		this.renameItem.addSelectionListener(new  MoveToParentMenuListener(this));
		this.headerRow.layout(true, true);
		saveOwnState();
	}

	/**
	 * Switches the header to rename mode with the current name, or empty text, limited to 50
	 * characters.
	 */
	final void showRenameControls() {
		disposeHeaderWidgets();
		renameText = new Text(renameArea, SWT.BORDER);
		renameText.setLayoutData(LayoutDataBuilder.create().grab(false, false).size(100, SWT.DEFAULT).build());
		renameText.setText(stageEntry.getStageName() == null ? "" : stageEntry.getStageName());
		renameText.setTextLimit(50);
		renameText.setFocus();
		// Newlines in typed or pasted input are flattened before insertion, and every change saves
		// state so the typed text survives a restore.
		renameText.addVerifyListener(e -> e.text = TextUtils2.flattenNewlines(e.text));
		renameText.addModifyListener(e -> saveOwnState());
		renameText.addKeyListener(new EnterKeyListener(this));

		saveItem = new ToolItem(headerToolBar, SWT.PUSH);
		saveItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
		saveItem.setText("Save");
		saveItem.addSelectionListener(new RunSelectionListener(this));

		headerRow.layout(true, true);
		saveOwnState();
	}

	/**
	 * The in-editor show-input and show-output shortcuts call the same builder methods as their
	 * plain counterparts.
	 */
	private ShortcutTable buildKeyBindings() {
		ShortcutTable bindings = new ShortcutTable();
		bindings.forBinding(AGGREGATION_RUN_PIPELINE).onInvoke(() -> aggregationBuilder.runFullPipeline());
		bindings.forBinding(AGGREGATION_SHOW_INPUT_TO_STAGE).onInvoke(() -> aggregationBuilder.runInputToStage(stageEntry.getIndex()));
		bindings.forBinding(AGGREGATION_SHOW_OUTPUT_FROM_STAGE).onInvoke(() -> aggregationBuilder.runOutputFromStage(stageEntry.getIndex()));
		bindings.forBinding(AGGREGATION_ADD_NEW_STAGE).onInvoke(() -> aggregationBuilder.addStageAtEnd(true));
		bindings.forBinding(AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR).onInvoke(() -> aggregationBuilder.runOutputFromStage(stageEntry.getIndex()));
		bindings.forBinding(AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR).onInvoke(() -> aggregationBuilder.runInputToStage(stageEntry.getIndex()));
		bindings.forBinding(AGGREGATION_MOVE_STAGE_DOWN).onInvoke(() -> aggregationBuilder.moveStageDown(stageEntry));
		bindings.forBinding(AGGREGATION_MOVE_STAGE_UP).onInvoke(() -> aggregationBuilder.moveStageUp(stageEntry));
		return bindings;
	}

	/**
	 * An empty state means no rename is open; otherwise the two keys written here are the ones the
	 * restoring constructor reads.
	 */
	public TempFiles createState() {
		TempFiles state = new TempFiles();
		if (!SwtUtils.isWidgetDisposedOrNull(this.renameText)) {
			state.put2("renameStageInProgress", true);
			state.put2("textBoxInput", this.renameText.getText());
		}
		return state;
	}

	@Override
	public AppState captureState() {
		return createState();
	}

}
