/*
 * Shows code generated from a query target in a chosen language, stacking a language bar with a
 * toolbar, a separator and a code editor. A language pick runs refresh, which generates through
 * the registry's generator and then either saves the choice or reverts the combo; setTarget
 * regenerates the same way. Optional buttons, added after construction, pass the target to other
 * views and are enabled only for MongoDB Shell with a matching target kind.
 */
package t3.eldanex.gui.querycode;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.utils.querycode.QueryCodeGenerator;
import t3.utils.querycode.QueryCodeRegistry;
import t3.utils.export.csharp.CSharpQueryGenerator;
import app.utils.php.bson.PhpCodeGenerator;
import t3.utils.shell.PythonQueryGenerator;
import t3.utils.format.RubyGenerator;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.utils.settings.EditorTextSettings;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.events.EventHub;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.ExecutionContext;

public class QueryCodeWidget extends Composite {

	/**
	 * Used only to name the tab in the telemetry logged on each language switch.
	 */
	private final TabType tabType;
	/**
	 * Built after buildLanguageBar in both constructors, so it is still null while restoreLanguage
	 * first calls showCode.
	 */
	protected ContentAssistHelper editor;
	protected Combo languageCombo;

	/**
	 * Keeps the last chosen generator name under lastSelectedLanguage.
	 */
	protected KeyValueStore propertyStore = PreferenceManager.getInstance().subStore("CodeGeneration");

	/**
	 * Package-private so the button listeners can check its kind before opening it.
	 */
	CollectionInfo target;
	
	private final String widgetKey = "queryCodeWidget";

	public QueryCodeWidget(Composite parent, int style, TabType tabType) {
		super(parent, style);
		// Runs before the editor exists, so restoreLanguage sets no editor text here.
		buildLanguageBar(this);
		SwtUtils.createSeparator(this);
		this.tabType = Objects.requireNonNull(tabType);
		this.editor = new ContentAssistHelper(this, SWT.NONE, t3.utils.editor.LogLanguage.JAVA_JSON, 5);
	}

	public QueryCodeWidget(Composite parent, int style, SelectionAdapter menuListener, TabType tabType) {
		super(parent, style);
		buildLanguageBar(this);

		SwtUtils.createSeparator(this);
		this.tabType = Objects.requireNonNull(tabType);
		this.editor = new CodeEditorWithMenu(this, this, SWT.NONE, t3.utils.editor.LogLanguage.JAVA_JSON, 5, menuListener);

		// Only this constructor reports editor focus as user interaction.
		editor.addEditorFocusListener(new FocusActivateListener(this));
	}

	/**
	 * Empty here; the listeners and onLanguageChanged call it first, so a subclass override sees
	 * each interaction.
	 */
	public void onUserInteraction() {

	}

	/**
	 * Set from the combo text by refresh; onLanguageChanged logs it as the language before and
	 * after a switch.
	 */
	private String selectedLanguage;

	private ToolBar toolBar;
	private ToolItem aggregationItem;
	private ToolItem collectionItem;

	public void setTarget(CollectionInfo target) {
		// Passing false means the old scroll position is not restored.
		setTargetAndRefresh(target, false);
	}

	/**
	 * @param doRefresh whether the editor should keep its previous scroll position
	 */
	public void setTargetAndRefresh(CollectionInfo target, boolean doRefresh) {
		this.target = target;
		refresh(doRefresh);
	}

	public void setEditorLayoutData(GridData layoutData) {
		editor.setLayoutData(layoutData);
	}

	public void setEditorSize(int width, int height) {
		editor.setPreferredSize(width, height);
	}

	public Composite buildLanguageBar(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		// Two columns for the label and the combo; a third is added for the toolbar below.
		panel.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).spacing(5, 0).marginSize(0, 5).build());
		panel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.BEGINNING, SWT.CENTER).grab(true, false).build());

		Label generateLabel = new Label(panel, SWT.NONE);
		generateLabel.setText("Language:");
		generateLabel.setLayoutData(LayoutDataBuilder.forBeginingFillGridData().alignment(SWT.BEGINNING, SWT.CENTER).grab(false, false).build());

		languageCombo = (Combo) t3.utils.widgets.WidgetFactory2.comboFactory.createWidget(panel);

		for (QueryCodeGenerator generator : QueryCodeRegistry.getAll()) {
			languageCombo.add(generator.getName());
		}
		languageCombo.setLayoutData(LayoutDataBuilder.forBeginingFillGridData().alignment(SWT.FILL, SWT.CENTER).build());

		// Listeners are attached only afterwards, so restoring the saved choice does not run
		// onLanguageChanged.
		restoreLanguage();
		languageCombo.addSelectionListener(new LanguageSelectionListener(this));
		languageCombo.addFocusListener(new LanguageFocusListener(this));

		((GridLayout) panel.getLayout()).numColumns++;
		// The column count was raised to three just above, so the toolbar shares the row with the
		// label and the combo.
		buildToolBar(panel);

		return panel;
	}

	public void buildToolBar(Composite panel) {
		toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(panel);
		toolBar.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
		toolItem.setText("Copy code");
		toolItem.setToolTipText("Copy code to clipboard");
		toolItem.addSelectionListener(new CopyCodeListener(this));
	}

	final void onLanguageChanged() {
		onUserInteraction();

		// Kept before refresh overwrites the field, for telemetry.
		String previousLanguage = this.selectedLanguage;
		// False means the generator's feature check refused and the editor was left unchanged.
		boolean isLanguageGenerated = refresh(false);

		if (isLanguageGenerated) {
			// Only a successful generation is saved and announced on the event hub.
			saveSelectedLanguage();
			EventHub.INSTANCE.markQueryCodeGenerated();
		}
		else {
			// Puts the combo back on the saved language, or on the first available one.
			restoreLanguage();
		}

		// The aggregation and collection buttons exist only once added; updateIntelliShellItem
		// does its own check.
		if (aggregationItem != null) {
			updateAggregationItem();
		}
		
		if (collectionItem != null) {
			updateCollectionItem();
		}
	
		updateIntelliShellItem();
		// selectedLanguage is still what refresh read from the combo, since restoreLanguage leaves
		// the field alone.
		TelemetryLogger.INSTANCE.logQueryCodeSwitchComboLanguage(this.tabType.getTabName(), previousLanguage, this.selectedLanguage);
	}

	public void setSelectedLanguage(String languageName) {
		selectedLanguage = languageName;
	}

	private ToolItem intelliShellItem;

	public void addIntelliShellItem() {
		intelliShellItem = new ToolItem(toolBar, SWT.PUSH);
		intelliShellItem.setImage(IconRegistry2.getIcon(GuiIcon.IntelliShell));
		intelliShellItem.setText("Open in IntelliShell");
		intelliShellItem.setToolTipText("Open in IntelliShell");
		intelliShellItem.addSelectionListener(new IntelliShellListener(this));

		// Sets the initial enabled state; onLanguageChanged updates it on each switch.
		updateIntelliShellItem();
	}

	public void addAggregationItem() {
		aggregationItem = new ToolItem(toolBar, SWT.PUSH);
		aggregationItem.setImage(IconRegistry2.getIcon(GuiIcon.Aggregation));
		aggregationItem.setText("Open in Aggregation Editor");
		aggregationItem.setToolTipText("Open in Aggregation Editor");
		aggregationItem.addSelectionListener(new AggregationEditorListener(this));

		updateAggregationItem();
	}

	public void addCollectionItem() {
		collectionItem = new ToolItem(toolBar, SWT.PUSH);
		collectionItem.setImage(IconRegistry2.getIcon(GuiIcon.Collection));
		collectionItem.setText("Open in Collection Tab");
		collectionItem.setToolTipText("Open in Collection Tab");
		collectionItem.addSelectionListener(new CollectionTabListener(this));

		updateCollectionItem();
	}

	/**
	 * Does nothing before addIntelliShellItem or after disposeIntelliShellItem.
	 */
	public void updateIntelliShellItem() {
		if (intelliShellItem != null && !intelliShellItem.isDisposed()) {
			intelliShellItem.setEnabled(isMongoDbShell());
		}
	}

	public void updateCollectionItem() {
		// There is no null check here, so call this only after addCollectionItem.
		collectionItem.setEnabled(isMongoDbShell() && target instanceof FindQuery);
	}

	public void updateAggregationItem() {
		if (!SwtUtils.isWidgetDisposedOrNull(aggregationItem)) {
			// Uses the same condition that AggregationEditorListener checks before opening.
			aggregationItem.setEnabled(isMongoDbShell() && target instanceof AggregateQuery);
		}
	}

	public void openInIntelliShell() {
		ExecutionContext context = ExecutionContext.getHost(getShell());
		AppWindow.getInstance().openViewAsync(context.getCurrentComposite(), (t) -> {
			// The first callback receives the result as a Connection3 and opens the target in
			// IntelliShell; the second does nothing.
			AppWindow.getInstance().openInIntelliShell(context, (Connection3) t, target);
			
		}, (t) -> {

		}, widgetKey);
	}

	public void openInAggregationEditor() {
		// The cast relies on callers checking that target is an AggregateQuery, as
		// AggregationEditorListener does.
		AppWindow.getInstance().getResultsView().openInAggregationEditor((AggregateQuery) target, widgetKey);
	}

	public void openInCollectionTab() {
		AppWindow.getInstance().openCollectionViewFromRequest(target);
	}

	public void disposeIntelliShellItem() {
		intelliShellItem.dispose();
	}

	public boolean isMongoDbShell() {
		// Exact match on the combo's display name; it gates all three open buttons.
		return languageCombo.getText().equals("MongoDB Shell");
	}

	public boolean refresh(boolean doRefresh) {
		selectedLanguage = languageCombo.getText();
		return generateCode(selectedLanguage, doRefresh);
	}

	private void showCode(QueryCodeGenerator generator, boolean doRefresh) {
		String template = generator.generate(target);

		if (editor != null) {
			int tabPos = editor.getViewer().getTextWidget().getTopIndex();

			editor.setText(template);

			if (doRefresh) {
				editor.setTopLine(tabPos);
			}
		}
	}

	public boolean generateCode(String selectedLanguage, boolean doRefresh) {
		QueryCodeGenerator generator = QueryCodeRegistry.getByName(selectedLanguage);

		// A generator may refuse, given the shell; then nothing is shown and false is returned.
		if (!generator.checkFeature(getShell())) {
			return false;
		}

		showCode(generator, doRefresh);
		// Highlighting follows the generator's class; any generator not listed here gets
		// JAVA_JSON.
		if (generator instanceof CSharpQueryGenerator) {
			editor.setLanguage(LogLanguage.CSHARP);
		}
		else if (generator instanceof PythonQueryGenerator) {
			editor.setLanguage(LogLanguage.PYTHON);
		}
		else if (generator instanceof PhpCodeGenerator) {
			editor.setLanguage(LogLanguage.PHP);
		}
		else if (generator instanceof RubyGenerator) {
			editor.setLanguage(LogLanguage.RUBY);
		}
		else {
			editor.setLanguage(LogLanguage.JAVA_JSON);
		}
		// Styles are refreshed after the language change, and the tab width is reapplied from the
		// editor settings.
		int tabWidth = EditorTextSettings.getInstance().getEditorTabWidth();
		editor.refreshStyles();
		editor.setTabWidth(tabWidth);

		return true;
	}

	private void saveSelectedLanguage() {
		storeLanguage(languageCombo.getText());
	}

	private void storeLanguage(String languageName) {
		// Each call writes and saves the store at once.
		if (propertyStore != null) {
			propertyStore.setValue("lastSelectedLanguage", languageName);
			propertyStore.save();
		}
	}

	public void restoreLanguage() {
		QueryCodeGenerator mongoGenerator = null;
		String generatorName = propertyStore.get("lastSelectedLanguage");
		mongoGenerator = QueryCodeRegistry.getByName(generatorName);
		// Falls back when the saved name resolves to no generator, or to one without its feature.
		// The first registered generator with the feature is then used, and if none has it,
		// nothing changes.
		if (mongoGenerator == null || !mongoGenerator.hasFeature()) {
			mongoGenerator = null;
			for (QueryCodeGenerator generator : QueryCodeRegistry.getAll()) {
				if (generator.hasFeature()) {
					mongoGenerator = generator;
					generatorName = mongoGenerator.getName();
					break;
				}
			}
		}
		if (mongoGenerator != null) {
			languageCombo.select(languageCombo.indexOf(mongoGenerator.getName()));
			// Storing the name back makes a fallback the saved choice.
			storeLanguage(generatorName);
			// Passing true keeps the editor's scroll position.
			showCode(mongoGenerator, true);
			updateIntelliShellItem();
		}
	}
}
