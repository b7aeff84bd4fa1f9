/*
 * Lets the user build or edit a set of per-data-type masking rules for one or more fields, each
 * rule pairing a MongoType with a MaskingMethod and its options. The constructor either derives
 * one rule per distinct type from the given nodes (EDIT) or starts with no rules, and
 * createDialogArea lays out a rule tree with add/delete buttons beside a stacked page that shows
 * either an empty-state hint or the options area. Selecting a rule refills the technique combo and
 * brings up the pane registered for the rule's method in panesByMethod; panes read a rule with
 * loadFrom and write it back with saveTo. The rules list, the pane map and fieldName are shared by
 * all handlers, and OK is enabled only while a name and at least one rule exist. On OK the dialog
 * may ask embedded-versus-index, then writes every pane into its rule, then may ask for
 * confirmation when "_id" is masked.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.ActionRegistry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedValuePreview;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEngine;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TypeTreePanel;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import app.utils.Platform2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.gui.ColorUtil;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.IntPair;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.sqlexport.schema.MongoType;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Field masking options dialog.
 */
public class FieldMaskingDialog extends BaseDialog2 {
	/**
	 * Edited in place; the tree is never bound to this list directly but re-fed an array copy
	 * after every add or remove.
	 */
	final List<MaskedField> rules;
	Combo typeCombo;
	private StackLayout opStack;
	private Composite optionPane;
	DialogEventHandler eventHandler;
	/**
	 * One pane per masking method, all children of optionPane; every rule's method must have an
	 * entry, because applyAll, applySelected and registerPanes dereference the lookup without a
	 * null check.
	 */
	private final HashMap<MaskingMethod, AbstractMaskingPane> panesByMethod = new HashMap<>();
	TypeTreePanel ruleTable;
	private Composite optionsArea;
	private Label descriptionLabel;
	private StackLayout pageLayout;
	private Composite pageHost;
	private Composite emptyPage;
	private ToolItem deleteButton;
	private Label blurb1;
	/**
	 * Decides whether a field-name text box exists, which page is shown first and whether OK
	 * starts disabled.
	 */
	final private EditMode mode;
	/**
	 * In EDIT mode this is the comma-joined names of all given nodes, e.g. fields "name" and
	 * "email" give "name, email"; otherwise it follows the text box and must be non-blank for OK.
	 */
	private String fieldName = "";
	/**
	 * True when any given node's field is named "_id"; it triggers the extra confirmation in
	 * okPressed.
	 */
	private final boolean hasIdField;
	/**
	 * When false in ADD_CHILD mode, okPressed asks whether the rule is for an embedded object or
	 * an index.
	 */
	private final boolean canAddAsChild;
	/**
	 * Stays true unless the user picks the index option in confirmEmbeddedRule.
	 */
	private boolean addAsEmbedded = true;

	/**
	 * In ADD_CHILD mode masks must be non-empty because its first node is read; in other modes the
	 * && short-circuits before get(0).
	 */
	FieldMaskingDialog(Shell pshell, List<MaskingNode> masks, EditMode pmode) {
		super(pshell);
		mode = pmode;
		if (mode == EditMode.EDIT) {
			fieldName = masks.stream().map(t -> t.getMongoField()).map(mf -> mf.getName()).collect(Collectors.joining(", "));
			rules = collectRules(masks);
		} else
			rules = new ArrayList<>();
		hasIdField = masks.stream().anyMatch(mn -> mn.getMongoField().getName().equals("_id"));
		canAddAsChild = mode == EditMode.ADD_CHILD && masks.get(0).getRootNode().isChecked();
	}

	/**
	 * Flattens each node's data types into one list, then keeps only the first rule per MongoType
	 * in encounter order, e.g. nodes with [String, Int] and [String] yield the first String rule
	 * and the Int rule.
	 */
	private List<MaskedField> collectRules(List<MaskingNode> maskingNodes) {
		List<MaskedField> masks = maskingNodes.stream().map(nd -> nd.getDataTypes()).collect(LinkedList::new,
				(sl, mtl) -> sl.addAll(mtl), (l1, l2) -> l1.addAll(l2));
		return masks.stream().filter(distinctByKey(mf -> mf.getMongoType())).collect(Collectors.toList());
	}

	/**
	 * The returned predicate is stateful: Set.add returns false for a key already seen, so later
	 * duplicates are filtered out; each call builds a fresh set, so a predicate is good for one
	 * stream pass only.
	 */
	private static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
		Set<Object> seen = ConcurrentHashMap.newKeySet();
		return t -> seen.add(keyExtractor.apply(t));
	}

	/**
	 * Order matters here: optionPane and eventHandler must exist before registerPanes, since every
	 * pane is created as an optionPane child holding the handler, and the preview is created
	 * afterwards and attached to the same handler.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dlgArea = (Composite) super.createDialogArea(parent);
		Composite composite1 = new Composite(dlgArea, SWT.NONE);
		composite1.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).build());
		composite1.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());


		Composite header = new Composite(composite1, SWT.NONE);
		// In add modes a second column holds the field-name text box next to the heading.
		header.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(mode != EditMode.EDIT ? 2 : 1).marginSize(0, 0).build());
		header.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		blurb1 = new Label(header, SWT.WRAP);
		blurb1.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		blurb1.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		if (mode != EditMode.EDIT) {
			Text fieldNameText = (Text) WidgetFactory2.textFactory.createWidget(header);
			fieldNameText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
			// Keeps fieldName in step with the typed text and re-evaluates whether OK may be
			// pressed.
			fieldNameText.addModifyListener((ev) -> {
				fieldName = fieldNameText.getText();
				updateOkButton();
			});
		}
		SwtUtils.createSeparator(composite1);

		Label blurb2 = new Label(composite1, SWT.NONE);
		blurb2.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		blurb2.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		blurb2.setText("Select data types to mask");

		descriptionLabel = new Label(composite1, SWT.WRAP);
		descriptionLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		ResizableSashForm sash = new ResizableSashForm(composite1, SWT.HORIZONTAL);
		sash.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		Composite tableHost = new Composite(sash, SWT.BORDER);
		tableHost.setLayout(
				GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).verticalSpacing(0).build());
		tableHost.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		ruleTable = TypeTreePanel.create(tableHost);

		// pageHost stacks emptyPage and optionsArea; updateEmptyState swaps between them as rules
		// are added or removed.
		pageLayout = new StackLayout();
		pageHost = new Composite(sash, SWT.BORDER);
		pageHost.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		pageHost.setLayout(pageLayout);
		emptyPage = createEmptyPage(pageHost);

		optionsArea = new Composite(pageHost, SWT.NONE);
		optionsArea.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).spacing(10, 10).marginSize(10, 10).build());
		optionsArea.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

		// Add modes start with no rules, so the hint page is shown until the first type is added.
		if (mode != EditMode.EDIT)
			pageLayout.topControl = emptyPage;
		else
			pageLayout.topControl = optionsArea;

		ToolBar tlbar;
		Composite tbwrapper = new Composite(tableHost, SWT.NONE);
		tbwrapper.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
		tbwrapper.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		tlbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(tbwrapper);
		tlbar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.FILL).grab(true, true).build());
		tlbar.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).build());
		ToolItem addTlItem;
		// The add and delete buttons swap positions by platform; on Windows add comes first,
		// elsewhere delete comes first, with a separator between them.
		if (Platform2.isWindows()) {
			addTlItem = new ToolItem(tlbar, SWT.PUSH);
			new ToolItem(tlbar, SWT.SEPARATOR | SWT.VERTICAL);
			deleteButton = new ToolItem(tlbar, SWT.RIGHT);
		} else {
			deleteButton = new ToolItem(tlbar, SWT.PUSH);
			new ToolItem(tlbar, SWT.SEPARATOR | SWT.VERTICAL);
			addTlItem = new ToolItem(tlbar, SWT.RIGHT);
		}
		deleteButton.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
		// The same menu is attached to the toolbar and handed to the add button's listener.
		Menu menu = new Menu(tlbar);
		tlbar.setMenu(menu);
		addTlItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
		addTlItem.addSelectionListener(new OtherTypesMenuListener(this, menu));
		deleteButton.addSelectionListener(new RemoveSelectedRuleListener(this));
		// Delete is only usable while there is a rule to remove.
		deleteButton.setEnabled(!rules.isEmpty());

		Label optionsLabel = new Label(optionsArea, SWT.NONE);
		optionsLabel.setLayoutData(LayoutDataBuilder.createDefault().span(2, 1).alignment(SWT.FILL, SWT.BOTTOM).build());

		// A bold variant of the label's first font is created here; since this code owns the new
		// Font it is disposed with the label, and nothing changes if the font has no FontData.
		Font optionsFont = optionsLabel.getFont();
		FontData[] optionsFontData = optionsFont.getFontData();
		if (optionsFontData.length > 0) {
			final Font modifiedFont1 = new Font(optionsFont.getDevice(), optionsFontData[0].getName(), optionsFontData[0].getHeight(), optionsFontData[0].getStyle() | SWT.BOLD);
			optionsLabel.addDisposeListener((disposeEvent) -> modifiedFont1.dispose());
			optionsLabel.setFont(modifiedFont1);
		}
		optionsLabel.setText("Data masking options");

		Label typeLabel = new Label(optionsArea, SWT.LEFT);
		typeLabel.setText("Data masking technique:");
		typeLabel.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());

		typeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(optionsArea);
		typeCombo.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		typeCombo.addSelectionListener(new MaskingTypeSelectionListener(this));
		bindKeyShortcuts(typeCombo);

		opStack = new StackLayout();
		optionPane = new Composite(optionsArea, SWT.NONE);
		optionPane.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());
		optionPane.setLayout(opStack);

		// Must precede registerPanes, which passes this handler to every pane it creates.
		eventHandler = new DialogEventHandler(this);
		registerPanes();

		Composite rsComposite = new Composite(optionsArea, SWT.NONE);
		rsComposite.setLayout(GridLayoutBuilder.create().equalWidthColumns(true).marginSize(0, 5).margins(0, 0, 1, 0).build());
		rsComposite.setLayoutData(LayoutDataBuilder.createDefault().span(2, 1).grab(true, false).alignment(SWT.FILL, SWT.BOTTOM).build());
		SwtUtils.createSeparator(rsComposite);

		Label rsLabel = new Label(rsComposite, SWT.NONE);
		rsLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.BOTTOM).build());
		Font font = rsLabel.getFont();
		FontData[] fontData = font.getFontData();
		if (fontData.length > 0) {
			final Font modifiedFont2 = new Font(font.getDevice(), fontData[0].getName(), fontData[0].getHeight(), fontData[0].getStyle() | SWT.BOLD);
			rsLabel.addDisposeListener((disposeEvent) -> modifiedFont2.dispose());
			rsLabel.setFont(modifiedFont2);
		}
		rsLabel.setText("Data masking preview");

		// The preview becomes the handler's example runner, so pane changes routed through the
		// handler can drive it.
		MaskedValuePreview preview = createPreview(optionsArea, eventHandler);
		preview.setLayoutData(LayoutDataBuilder.create().span(2, 1).grab(true, false).build());
		eventHandler.setExampleRunner(preview);
		registerPanes();

		// Dark theme uses the shared background colour; light theme forces a white tree.
		ruleTable.getTree().setBackground(ThemeSettings.instance.isDarkTheme() ? defaultBackground : Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Splits the sash so the rule tree gets about a quarter of the width and the options page
		// the rest.
		sash.setWeights(new int[] { 25, 75 });
		return dlgArea;
	}

	/**
	 * Evaluated once when the class loads, so it reflects the theme active at that moment; light
	 * theme uses a fixed gray of 227, 227, 227.
	 */
	private static final Color defaultBackground = ThemeSettings.instance.isDarkTheme() ? Theme.aliasColor("primary-background") : ColorUtil.rgb(227, 227, 227);

	/**
	 * OK needs a non-blank name and at least one rule; the OK button must already exist when this
	 * runs.
	 */
	private void updateOkButton() {
		getButton(IDialogConstants.OK_ID).setEnabled(!fieldName.isBlank() && !rules.isEmpty());
	}

	/**
	 * Offers an add-menu action for a type only if it is not already present; the action label is
	 * the type's toString and choosing it calls addRule.
	 */
	final void addTypeOnce(ActionRegistry ar, Set existingTypes, MongoType type) {
		if (existingTypes.contains(type))
			return;
		ar.addAction(type.toString(), true, () -> addRule(type));
	}

	/**
	 * Two filler labels that grab all extra space sit above and below the icon and text, centring
	 * them vertically; the page is disabled because it only informs.
	 */
	private Composite createEmptyPage(Composite host) {
		Composite page = new Composite(host, SWT.NONE);
		page.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		page.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, true).build());
		new Label(page, SWT.NONE).setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		Label sad = new Label(page, SWT.NONE);
		sad.setImage(IconRegistry2.getIcon(GuiIcon.Info));
		sad.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
		Label blurb = new Label(page, SWT.NONE);
		blurb.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
		blurb.setText("To select masking options, add a data type to this mapping");
		new Label(page, SWT.NONE).setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		page.setEnabled(false);
		return page;
	}

	/**
	 * Returns quietly without a selection or without a method on the rule. Otherwise it loads the
	 * rule into its pane, lifts that pane to the top of opStack, and fires a synthetic Resize on
	 * optionsArea so the listener set up in afterCreate recomputes the pane height before layout.
	 */
	final void showSelectedPane() {
		MaskedField t = ruleTable.getSingleSelection();
		if (t == null)
			return;
		MaskingMethod mm = t.getMaskingMethod();
		if (mm == null)
			return;
		AbstractMaskingPane mop = panesByMethod.get(mm);
		if (mop == null) {
			Logger.warn("No composite defined for the selected data masking method");
			return;
		}
		mop.loadFrom(t);
		mop.registerListeners();
		mop.layout(true, true);
		opStack.topControl = mop;
		optionsArea.notifyListeners(SWT.Resize, null);
		optionPane.layout();
	}

	/**
	 * Combo items are the descriptions of the methods valid for the selected rule's type, sorted
	 * by description; because vals has the same order as the items, its indexOf gives the combo
	 * index of the rule's current method.
	 */
	private void refreshTypeChoices() {
		MaskedField t = ruleTable.getSingleSelection();
		if (t == null)
			return;
		List<MaskingMethod> vals = MaskingEngine.getMaskingTypesFor(t.getMongoType()).stream()
				.sorted(Comparator.comparing(MaskingMethod::getDescription)).collect(Collectors.toList());
		String[] valsAsArray = vals.stream().map(MaskingMethod::getDescription).toArray(String[]::new);
		typeCombo.setItems(valsAsArray);
		typeCombo.select(vals.indexOf(t.getMaskingMethod()));
		showSelectedPane();
	}

	/**
	 * A new rule starts as NOT_MASKED with warnings off. If a rule for the type already exists,
	 * the user is told and the existing one is selected instead, so the list never holds two rules
	 * for one type.
	 */
	private void addRule(MongoType type) {
		MaskedField rule = MaskedField.create(type, MaskingMethod.NOT_MASKED, false);
		Optional<MaskedField> found = rules.stream().filter(mr -> mr.getMongoType() == type).findAny();
		if (found.isPresent()) {
			MessageDialogs.showInformation(getShell(), "Data Masking - Masking Rule Already Defined", "A masking rule for selected type already exists.");
			ruleTable.select(found.get());
			return;
		}
		rules.add(rule);
		// Called before the viewer update so the options page, delete button and OK state reflect
		// the new non-empty list.
		updateEmptyState();
		ruleTable.getViewer().setInput(rules.toArray(MaskedField[]::new));
		ruleTable.select(rule);
		ruleTable.getViewer().refresh();
	}

	/**
	 * With no selection the list is left as it was; afterwards the first remaining item is
	 * selected and the empty state is re-checked, which shows the hint page and disables OK once
	 * the last rule is gone.
	 */
	final void removeSelectedRule() {
		MaskedField selected = ruleTable.getSingleSelection();
		rules.remove(selected);
		ruleTable.getViewer().setInput(rules.toArray(MaskedField[]::new));
		ruleTable.selectFirstItem();
		ruleTable.getViewer().refresh();
		updateEmptyState();
	}

	private void updateEmptyState() {
		if (rules.isEmpty()) {
			pageLayout.topControl = emptyPage;
			deleteButton.setEnabled(false);
		} else {
			pageLayout.topControl = optionsArea;
			deleteButton.setEnabled(true);
		}
		updateOkButton();
		pageHost.layout();
	}


	MaskedField getSelectedRule() {
		return ruleTable.getSingleSelection();
	}

	/**
	 * Returns the field's name.
	 *
	 * @return The name that the user has entered for the field.
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Binds key shortcuts to control.
	 *
	 * @param control The control to bind the shortcuts to.
	 */
	private static void bindKeyShortcuts(final Control control) {
		final ShortcutTable table = new ShortcutTable();
		table.forKey(SWT.ARROW_UP).perform(() -> {});
		table.forKey(SWT.ARROW_DOWN).perform(() -> {});
		table.forKey(SWT.ARROW_LEFT).perform(() -> {});
		table.forKey(SWT.ARROW_RIGHT).perform(() -> {});
		control.addKeyListener(ShortcutListeners.listener(table));
	}

	/**
	 * Several methods share MaskingWarningPanel, distinguished only by the MaskingAction passed
	 * in, while the others get their own editor class.
	 */
	private void registerPanes() {
		panesByMethod.put(MaskingMethod.NOT_MASKED, new MaskingWarningPanel(optionPane, MaskingAction.NOT_MASKED, eventHandler));
		panesByMethod.put(MaskingMethod.NULL_OUT, new MaskingWarningPanel(optionPane, MaskingAction.NULL_OUT, eventHandler));
		panesByMethod.put(MaskingMethod.SHUFFLING, new MaskingWarningPanel(optionPane, MaskingAction.SHUFFLE, eventHandler));
		panesByMethod.put(MaskingMethod.EXCLUDE_FIELD, new MaskingWarningPanel(optionPane, MaskingAction.REMOVE_FIELD, eventHandler));
		panesByMethod.put(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS, new ShowFirstCharactersEditor(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.SHOW_ONLY_LAST_CHARACTERS, new LastCharsMaskingPane(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.SCRAMBLE_CHARACTERS, new MaskingWarningPanel(optionPane, MaskingAction.SCRAMBLE_CHARACTERS, eventHandler));
		panesByMethod.put(MaskingMethod.MASK_ENTIRE_STRING, new MaskingWarningPanel(optionPane, MaskingAction.MASK_ENTIRE_STRING, eventHandler));
		panesByMethod.put(MaskingMethod.MASK_STRING_BY_REGEX, new RegexMaskingEditor(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.MASK_ENTIRE_STRING_BY_FIXED_VALUE, new FixedStringPanel(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.MASK_WITH_RANDOM_STRING, new RandomStringPane(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE, new FixedNumberEditor(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER, new AddPercentageEditor(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER, new SubtractPercentagePanel(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.RANDOM_DATE, new DateIntervalPane(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.FIXED_DATE, new FixedDateEditor(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.NEGATE_BOOLEAN_VALUE, new NegateBooleanEditor(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE, new BooleanSubstitutionPanel(optionPane, eventHandler));
		panesByMethod.put(MaskingMethod.EMPTY_ARRAY, new MaskingWarningPanel(optionPane, MaskingAction.EMPTY_ARRAY, eventHandler));
		panesByMethod.put(MaskingMethod.GENERATE_NEW_OBJECT_ID, new MaskingWarningPanel(optionPane, MaskingAction.GENERATE_NEW_OBJECT_ID, eventHandler));

		// Panes are per method, so when two rules share a method each loadFrom overwrites the
		// previous one and the pane holds the last rule's values; showSelectedPane reloads the
		// selected rule later.
		for (MaskedField doc : rules) {
			AbstractMaskingPane pane = panesByMethod.get(doc.getMaskingMethod());
			pane.loadFrom(doc);
		}
	}

	/**
	 * Gets the list of all field options.
	 *
	 * @return A {@link List} of field options
	 */
	public List getRules() {
		// The live list is returned, so changes made by the caller affect the dialog's rules.
		return rules;
	}

	@Override
	protected void afterCreate() {
		ruleTable.getViewer().setInput(rules.toArray(MaskedField[]::new));
		if (mode != EditMode.EDIT)
			blurb1.setText("Add field masking option for field: ");
		else
			blurb1.setText("Edit field masking options for field: " + fieldName);
		descriptionLabel.setText("Multiple data types can be individually added and masked, allowing for fine control in case the currently selected field has a different type.");

		// Resize the option pane so that the current pane's children and wrapped texts fit
		optionsArea.addListener(SWT.Resize, (ev -> {
			GC gc = new GC(optionPane);
			try {
				// Returning inside try still runs the finally block, so the GC is disposed, but
				// the layout call below is skipped.
				if (opStack.topControl == null)
					return;
				Control topControl = opStack.topControl;
				// Assumes every control stacked in optionPane is a masking pane, which holds
				// because registerPanes creates all of optionPane's children.
				AbstractMaskingPane maskingActionPane = (AbstractMaskingPane) topControl;
				int requiredHeight = Arrays.stream(maskingActionPane.getChildren()).mapToInt(control -> control.getBounds().height)
						.sum();
				int baseSize = gc.textExtent(maskingActionPane.description.getText()).x / gc.textExtent(maskingActionPane.description.getText()).y;
				// Only the NULL_OUT warning panel adds the same width-over-height allowance for
				// its warning label.
				if (topControl instanceof MaskingWarningPanel && ((MaskingWarningPanel) topControl).maskMode == MaskingAction.NULL_OUT)
					baseSize += gc.textExtent(((MaskingWarningPanel) topControl).warningLabel.getText()).x / gc.textExtent(((MaskingWarningPanel) topControl).warningLabel.getText()).y;
				if (maskingActionPane.warnCheckbox != null)
					requiredHeight += maskingActionPane.warnCheckbox.getBounds().height;
				requiredHeight = requiredHeight + baseSize;
				((GridData) optionPane.getLayoutData()).heightHint = requiredHeight;
			} finally {
				gc.dispose();
			}

			optionsArea.layout(true);
		}));

		// The first callback shows the pane for the current selection; every later selection
		// change refills the combo and sends a TYPE_CHANGE event with no payload.
		ruleTable.withSelection((t) -> {
			showSelectedPane();
			ruleTable.addSelectionListener((ev) -> {
				refreshTypeChoices();
				eventHandler.handleEvent(UpdateEventType.TYPE_CHANGE, null);
			});
		});

		getShell().setSize(computeShellSize());
		// Add modes begin with no name and no rules, so OK starts disabled until updateOkButton
		// allows it.
		if (mode != EditMode.EDIT)
			getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/**
	 * Finds the widest pane description, estimates its wrapped line count as text width divided by
	 * label width, and grows the height by that many lines; e.g. 1800 pixels of text in a
	 * 450-pixel label with 16-pixel lines adds 4 × 15 = 60. Width is at least 711 and height at
	 * least 600; a zero label width throws ArithmeticException, which is logged and the current
	 * size kept.
	 */
	private Point computeShellSize() {
		final GC gc = new GC(optionsArea);
		final Point def = getShell().getSize();
		try {
			Optional<Label> first = panesByMethod.values().stream().map(lb -> lb.description)
					.max(Comparator.comparing(lb -> gc.textExtent(lb.getText()).x));
			if (first.isEmpty())
				return def;
			Label lbl = first.get();
			int maxX = gc.textExtent(lbl.getText()).x;
			int estimate = maxX / lbl.getBounds().width;
			int maxY = gc.textExtent(lbl.getText()).y;
			return new Point(Math.max(def.x, 711), Math.max(def.y + estimate * (maxY - 1), 600));
		} catch (Exception e) {
			Logger.error(e);
			return def;
		} finally {
			gc.dispose();
		}
	}

	private static MaskedValuePreview createPreview(Composite parent, ChangeDispatcher eventHandler) {
		return MaskedValuePreview.create(parent, eventHandler);
	}

	@Override
	protected void okPressed() {
		// Cancelling the embedded-or-index question aborts before anything is written to the
		// rules.
		if (!confirmEmbeddedRule())
			return;
		// Pane values are written into the rules before the "_id" question, so declining that
		// question keeps the dialog open with the rules already updated.
		applyAll();
		if (confirmIdMasking())
			return;
		super.okPressed();
	}

	/**
	 * Asks only in ADD_CHILD mode when the root node is not checked. The result's width holds the
	 * button index, where 0 is OK, and its height the chosen option, where 0 is embedded; e.g. OK
	 * with the index option gives width 0 and height 1, so addAsEmbedded becomes false.
	 */
	private boolean confirmEmbeddedRule() {
		if (mode != EditMode.ADD_CHILD || canAddAsChild)
			return true;
		String optionText[] = { "Add masking rule for a field representing an embedded object",
				"Add masking rule for field representing an index" };
		IntPair retVal = MessageDialogs.showRenameDialog(getShell(), "Data masking",
				"Do you wish to add this masking rule for field representing an embedded object or an index?",
				MessageDialog.NONE, new String[] { IDialogConstants.OK_LABEL, "Cancel" }, 0,
				"", optionText, 0);
		if (retVal.width != 0)
			return false;
		addAsEmbedded = retVal.height == 0;
		return true;
	}

	/**
	 * Returns true when the dialog should stay open: only if an "_id" field is involved, some rule
	 * actually masks, and the user does not choose Proceed. An extra paragraph is prepended when
	 * any rule excludes the field.
	 */
	private boolean confirmIdMasking() {
		if (hasIdField && rules.stream().anyMatch(mf -> mf.getMaskingMethod() != MaskingMethod.NOT_MASKED)) {
			StringBuilder sb = new StringBuilder();
			if (rules.stream().anyMatch(mf -> mf.getMaskingMethod() == MaskingMethod.EXCLUDE_FIELD))
				sb.append("The \"_id\" field is a requirement for all MongoDB documents. If this field is excluded during the Data Masking process, MongoDB will generate a new one.")
						.append(System.lineSeparator()).append(System.lineSeparator());
			sb.append("Masking the '_id' field might result in an incomplete set of documents in the target collection. Do you wish to proceed?");
			return !MessageDialogs.confirmWithLabel(getShell(), "Data Masking", sb.toString(), "Proceed");
		}
		return false;
	}

	/**
	 * Applies all UI changes to the underlying {@link MaskedField} objects.
	 */
	public void applyAll() {
		for (MaskedField doc : rules) {
			AbstractMaskingPane pane = panesByMethod.get(doc.getMaskingMethod());
			pane.saveTo(doc);
			doc.setWarnWhenNotMasked(pane.isWarningShown());
		}
	}

	/**
	 * Applies the UI changes to the currently selected {@link MaskedField} object.
	 */
	public void applySelected() {
		MaskedField doc = getSelectedRule();
		if (doc == null)
			return;
		AbstractMaskingPane pane = panesByMethod.get(doc.getMaskingMethod());
		pane.saveTo(doc);
		doc.setWarnWhenNotMasked(pane.isWarningShown());
	}

	/**
	 * Returns null when no rule is selected.
	 */
	public MongoType getSelectedType() {
		MaskedField selected = ruleTable.getSingleSelection();
		if (selected == null)
			return null;
		else
			return selected.getMongoType();
	}

	public boolean isAddAsEmbedded() {
		return addAsEmbedded;
	}
}
