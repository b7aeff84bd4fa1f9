package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task2.DataMaskingUtils;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.sqlexport.schema.MongoType;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Search and navigation bar for the field masking tree. It finds masking leaves by field name,
 * field type and masking method, then steps through the hits. Collapsing it sets the height hint
 * to zero rather than hiding the widget.
 */
public class MaskingSearchBar extends Composite implements app.utils.ChangeNotifier {

    /**
     * List of supported field types
     */
    private final List<String> fieldTypes = new ArrayList<>();
    /**
     * List of supported masking methods
     */
    final List<String> maskingMethods = new ArrayList<>();

    /**
     * Parent panel
     */
    private final FieldMaskingPanel fieldPanel;

    /**
     * Shortcut table that stores all shortcuts for the search bar
     */
    private final app.utils.actions.ShortcutTable shortcutTable;

    /**
     * Combo box for masking methods
     */
    Combo maskingMethodCombo;

    /**
     * Combo box for field types
     */
    Combo fieldTypeCombo;

    /**
     * Search button
     */
    private Button searchButton;

    /**
     * Input text box for field name
     */
    private Text fieldNameText;

    /**
     * Search result of field name for filtering
     */
    private List<MaskingNode> matches = new ArrayList<>();

    /**
     * Selects the previous match
     */
    private ToolItem previousItem;

    /**
     * Selects the next match
     */
    private ToolItem nextItem;

    /**
     * Index of the current match
     */
    int matchIndex = -1;

    /**
     * Layout data of the search bar, used to expand and collapse it
     */
    private GridData layoutData;

    /**
     * Flag to enable/disable exact case matching
     */
    boolean matchCase = false;

    /**
     * Flag to enable/disable exact match of field names
     */
    boolean matchFullFieldName = false;

    /**
     * Button to enable/disable exact matching
     */
    Button fullFieldNameButton;

    /**
     * Registered listeners
     */
    private final List<app.utils.ChangeEvent> observers = new ArrayList<>();

    /**
     * Builds a tooltip like "Next Occurrence (key)" from a label and an SWT key or modifier mask.
     */
    private final BiFunction<String, Integer, String> occurrenceLabelFormat = (label, key) -> label
            + " (" + t3.utils.widgets.SwtUtils.formatKeyLabel(key) + ")";

    /**
     * Receives a 1-based current position and a total. Before any search it shows "Match 0 of 0",
     * because matchIndex is -1.
     */
    private final BiConsumer<Label, Pair<Integer, Integer>> matchCountUpdater = (label, matchCount) -> {
        if (t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(label)) {
            return;
        }

        label.setText(String.format("Match %d of %d", matchCount.getFirst(), matchCount.getSecond()));
    };


    /**
     * Enter moves to the next match, and Shift+Enter moves to the previous one. These values only
     * build the tooltips.
     */
    private static final int NEXT_OCCURRENCE_STYLE = SWT.CR;

    private static final int PREVIOUS_OCCURRENCE_STYLE = SWT.SHIFT | SWT.CR;

    private Label matchCountLabel;

    /**
     * Toggles whether the search button respects case
     */
    Button matchCaseButton;

    /* Constructor */


    /**
     * Constructor
     *
     * @param parent composite
     */
    public MaskingSearchBar(FieldMaskingPanel parent) {
        // init() must run before createControls(), because the combos are filled from fieldTypes
        // and maskingMethods.
        super(parent, SWT.NONE);
        fieldPanel = parent;

        init();
        createControls();
        // Only the light theme gets the grey background. Input widgets keep their native colours.
        if (!t3.utils.gui.theming.ThemeSettings.instance.isDarkTheme()) {
            t3.utils.widgets.SwtUtils.setBackgroundExcept(this,
                    app.utils.gui.ColorUtil.getColor(new RGB(235, 235, 235)), Text.class, Combo.class,
                    Button.class, ToolBar.class);
        }

        // Created last, since the toggle action needs layoutData, which createControls sets.
        shortcutTable = createShortcutTable();
    }

    /**
     * Creates the shortcut table of the search bar
     *
     * @return the newly created {@link app.utils.actions.ShortcutTable}
     */
    private app.utils.actions.ShortcutTable createShortcutTable() {
        final app.utils.actions.ShortcutTable table = new app.utils.actions.ShortcutTable();
        table.forBinding(app.utils.actions.ShortcutAction2.FIND_REPLACE_OPEN_FIND).setAction(this::toggle);
        return table;
    }

    /**
     * Tells whether the search bar is expanded
     *
     * @return true if expanded, false otherwise
     */
    public boolean isExpanded() {
        if (t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(this)) {
            return false;
        }

        // Zero height means collapsed, and SWT.DEFAULT means expanded.
        return layoutData.heightHint != 0;
    }

    /**
     * Propagate a shortcut through the {@link app.utils.actions.ShortcutTable} of the search bar.
     *
     * @param keyCode   {@link org.eclipse.swt.widgets.Event#keyCode}
     * @param stateMask {@link org.eclipse.swt.widgets.Event#stateMask}
     */
    public void handleShortcut(int keyCode, int stateMask) {
        shortcutTable.dispatchKey(keyCode, stateMask);
    }

    /**
     * Initializes the combo data.
     */
    protected void init() {
        // Index 0 of both combos is "All". fieldTypeFilter subtracts one to map the combo index
        // back onto getSupportedFieldTypes(), so that list must keep this order.
        fieldTypes.add("All");
        fieldTypes.addAll(((List<MongoType>) DataMaskingUtils.getSupportedFieldTypes()).stream()
                .map(MongoType::getType).map(FieldType::getDescription).toList());

        maskingMethods.add("All");
        maskingMethods.addAll(((List<MaskingMethod>) DataMaskingUtils.getAllMaskingMethods()).stream()
                .map(MaskingMethod::getDescription).toList());
    }

    /**
     * Set whether the search bar is expanded
     */
    public void setExpanded(boolean expanded) {
        if (t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(this)) {
            return;
        }

        final Composite parent = this.getParent();

        // Redraw is suspended while the height hint changes, so the bar does not flicker.
        parent.setRedraw(false);

        try {
            if (expanded) {
                layoutData.heightHint = SWT.DEFAULT;
            } else {
                layoutData.heightHint = 0;
            }

            if (expanded) {
                fieldNameText.setFocus();
            }
        } finally {
            parent.setRedraw(true);
        }

        // A deep layout is needed because only the parent reads the new height hint.
        parent.layout(true, true);
    }

    /**
     * Toggle/untoggle the search bar
     */
    public void toggle() {
        if (t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(this)) {
            return;
        }

        // Flips the current state, then notifies observers so they can react to the new expanded
        // state.
        setExpanded(layoutData.heightHint == 0);
        fireChange();
    }


    /**
     * Constructs the UI of the search bar
     */
    private void createControls() {

        this.setLayout(GridLayoutBuilder.create().margins(6, 6, 6, 5).build());
        layoutData = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build();
        this.setLayoutData(layoutData);

        this.addPaintListener(event -> t3.utils.widgets.SwtUtils.drawBorder(event.gc, this,
                true, false, true, true));

        Composite row1 = new Composite(this, SWT.NONE);
        row1.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        row1.setLayout(GridLayoutBuilder.create().columns(6).marginSize(0, 0).equalWidthColumns(false).build());
        row1.setBackground(this.getBackground());

        Label fieldNameLabel = new Label(row1, SWT.NONE);
        fieldNameLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        fieldNameLabel.setText("Field name: ");

        fieldNameText = new Text(row1, SWT.SEARCH);
        fieldNameText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        matchCountLabel = new Label(row1, SWT.NONE);
        matchCountLabel.setLayoutData(LayoutDataBuilder.create().grab(false, false).alignment(SWT.LEFT, SWT.CENTER).build());
        updateMatchCount();

        searchButton = new Button(row1, SWT.PUSH);
        searchButton.setText("Search");

        ToolBar navigation = (ToolBar) t3.utils.widgets.WidgetFactory2.toolBarFactory.createWidget(row1);
        navigation.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        navigation.setLayout(GridLayoutBuilder.create().spacing(10, 5).build());

        previousItem = new ToolItem(navigation, SWT.BORDER);
        previousItem.setImage(IconRegistry.getIcon(GuiIcon.MoveUp));
        previousItem.setToolTipText(occurrenceLabelFormat.apply("Previous Occurrence", PREVIOUS_OCCURRENCE_STYLE));

        nextItem = new ToolItem(navigation, SWT.BORDER);
        nextItem.setImage(IconRegistry.getIcon(GuiIcon.MoveDown));
        nextItem.setToolTipText(occurrenceLabelFormat.apply("Next Occurrence", NEXT_OCCURRENCE_STYLE));

        ToolItem close = new ToolItem(navigation, SWT.BORDER);
        close.setImage(IconRegistry.getIcon(GuiIcon.ClosePanel));
        close.addSelectionListener(new RunSelectionListener(this));

        SwtUtils.createSeparator(this);

        Composite row2 = new Composite(this, SWT.NONE);
        row2.setLayout(GridLayoutBuilder.create().columns(6).equalWidthColumns(false).build());
        row2.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(true, false).build());
        row2.setBackground(this.getBackground());

        Label fieldTypeLabel = new Label(row2, SWT.NONE);
        fieldTypeLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        fieldTypeLabel.setText("Field type: ");

        fieldTypeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(row2);
        fieldTypeCombo.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());
        fieldTypeCombo.setItems(fieldTypes.toArray(String[]::new));
        fieldTypeCombo.select(0);

        Label maskingMethodLabel = new Label(row2, SWT.NONE);
        maskingMethodLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        maskingMethodLabel.setText("Data Masking Method: ");

        maskingMethodCombo = (Combo) WidgetFactory2.comboFactory.createWidget(row2);
        maskingMethodCombo.setItems(maskingMethods.toArray(String[]::new));
        maskingMethodCombo.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());
        maskingMethodCombo.select(0);

        matchCaseButton = new Button(row2, SWT.CHECK);
        matchCaseButton.setText("Match case");

        fullFieldNameButton = new Button(row2, SWT.CHECK);
        fullFieldNameButton.setText("Match full field name");

        addListeners();
    }

    /**
     * Adds required listeners to some of the components
     */
    private void addListeners() {
        fieldTypeCombo.addSelectionListener(new FilterComboListener(this));
        searchButton.addSelectionListener(new EditSelectionListener(this));
        // Any edit to the name invalidates the current position. The old matches stay until the
        // next search.
        fieldNameText.addModifyListener(event -> matchIndex = -1);
        fieldNameText.addKeyListener(new SearchKeyListener(this));
        previousItem.addSelectionListener(new FindSelectionListener(this));
        nextItem.addSelectionListener(new SelectNextListener(this));
        fullFieldNameButton.addSelectionListener(new FullFieldNameListener(this));
        matchCaseButton.addSelectionListener(new MatchCaseListener(this));
    }

    /**
     * Clears the state but does not refresh the count label.
     */
    public void reset() {
        matchIndex = -1;
        matches.clear();
    }

    /**
     * Select match previous of current index
     */
    final void selectPrevious() {
        if (matches.isEmpty()) {
            return;
        }

        // Stops at the first match. There is no wrap-around.
        if (matchIndex <= 0) {
            return;
        }


        MaskingNode match = matches.get(--matchIndex);
        fieldPanel.select(match);
        updateMatchCount();
        fieldPanel.refresh();
    }

    /**
     * Select the next match of current index
     */
    final void selectNext() {
        if (matches.isEmpty()) {
            return;
        }

        // Stops at the last match. There is no wrap-around.
        if (matchIndex >= matches.size() - 1) {
            return;
        }

        MaskingNode match = matches.get(++matchIndex);
        fieldPanel.select(match);
        updateMatchCount();
        fieldPanel.refresh();
    }

    /**
     * Find all fields matching the name and field type and method selections
     */
    final void search() {
        // matches is replaced rather than refilled, so findMatches may return an immutable empty
        // list. reset() would then throw on clear() after a search with no input.
        matches.clear();
        matches = findMatches();
        if (matches.isEmpty()) {
            MessageDialogs.showInformation(this.getShell(), "Data Masking : Search", "No masking could be found");
            return;
        }

        // The first hit is selected and revealed immediately, so the label reads "Match 1 of n".
        matchIndex = 0;
        updateMatchCount();
        fieldPanel.select(matches.get(matchIndex), true);
        fieldPanel.refresh();
    }

    /**
     * Gets the list of matches
     *
     * @return the list of matches
     */
    private List<MaskingNode> findMatches() {
        Object input = fieldPanel.getViewer().getInput();
        if (input instanceof ConfigNode[]) {
            // Only the first config node of the viewer input is searched.
            ConfigNode config = ((ConfigNode[]) input)[0];
            // A flag is true when the combo is not on "All". In that case the type or method
            // filter is applied, despite the "ignore" parameter names.
            final List<MaskingNode> matches = filterMatches(config, fieldTypeCombo.getSelectionIndex() != 0, maskingMethodCombo.getSelectionIndex() != 0);
            // The panel's masked/unmasked view option also narrows the results. This mutates the
            // list in place, so it must be mutable.
            applyFilter(matches, config.getFilterOption());
            return matches;
        }
        return Collections.emptyList();
    }

    /**
     * Applies the current precondition filter on the given mapping list
     *
     * @param mappings the mapping list to filter the nodes from
     * @param option   the filter option
     */
    private void applyFilter(List<MaskingNode> mappings, FilterOption option) {
        switch (option) {
            case SHOW_ALL_FIELDS -> {
            }
            case SHOW_ONLY_MASKED_FIELDS -> mappings.removeIf(node -> !node.hasMaskedMappings());
            case SHOW_ONLY_UNMASKED_FIELDS -> mappings.removeIf(MaskingNode::hasMaskedMappings);
            default ->
                    throw new IllegalStateException("Invalid filtering option");
        }
    }

    /**
     * Filters out configurations that have (not) the preselected field type (method)
     * Note that if both filters are enabled, the whole configuration has to satisfy both filters.
     * Not just one of the two.
     *
     * @return the list of mappings that satisfy the filter condition
     */
    private List<MaskingNode> filterMatches(ConfigNode node, boolean ignoreFieldType, boolean ignoreMethod) {
        final String fieldName = fieldNameText.getText();
        // The branch order fixes the meaning of the two flags. Both on gives an exact,
        // case-sensitive name match. Full name alone gives a whole-name match that ignores case.
        // Match case alone gives a case-sensitive substring match. Neither gives a case-insensitive
        // substring match. An empty name matches every leaf in the substring modes.
        final TriFunction<MaskingNode, Boolean, Boolean, Boolean> matcher = (root, matchCase, matchFullFieldName) -> {
            final String name = root.getMongoField().getName();
            if (matchCase && matchFullFieldName) {
                return name.equals(fieldName);
            } else if (matchFullFieldName) {
                return String.CASE_INSENSITIVE_ORDER.compare(name, fieldName) == 0;
            } else if (matchCase) {
                return name.contains(fieldName);
            } else {
                return name.toLowerCase().contains(fieldName.toLowerCase());
            }
        };

        // Parsed from the combo text. It is only used when a method other than "All" is selected.
        final MaskingMethod method = MaskingMethod.fromString(maskingMethodCombo.getText());

        if (ignoreFieldType && ignoreMethod) {
            final Function<MaskingNode, Boolean> fieldFilter = fieldTypeFilter();
            return node.getLeaves().stream()
                    .filter((root) -> matcher.apply(root, matchCase, matchFullFieldName))

                    .filter(fieldFilter::apply)
                    .filter(n -> n.hasMaskingMethod(method))
                    .collect(Collectors.toList());
        } else if (ignoreFieldType) {
            final Function<MaskingNode, Boolean> fieldFilter = fieldTypeFilter();
            return node.getLeaves().stream()
                    .filter((root) -> matcher.apply(root, matchCase, matchFullFieldName))
                    .filter(fieldFilter::apply)
                    .collect(Collectors.toList());
        } else if (ignoreMethod) {
            return node.getLeaves().stream()
                    .filter((root) -> matcher.apply(root, matchCase, matchFullFieldName))
                    .filter(n -> n.hasMaskingMethod(method))
                    .collect(Collectors.toList());
        } else {
            return node.getLeaves().stream()
                    .filter((root) -> matcher.apply(root, matchCase, matchFullFieldName))
                    .collect(Collectors.toList());
        }
    }

    private Function<MaskingNode, Boolean> fieldTypeFilter() {
        // Valid only when the selection index is at least 1. Index 0 ("All") would give -1.
        MongoType fieldType = (MongoType) DataMaskingUtils.getSupportedFieldTypes().get(fieldTypeCombo.getSelectionIndex() - 1);
        return (root) -> root.findMappingByType(fieldType.getType()).isPresent();
    }


    /**
     * Updates the match count label
     */
    private void updateMatchCount() {
        // Resizes the label to fit its text plus a small scaled padding, so the grid does not clip
        // the count.
        matchCountUpdater.accept(matchCountLabel, Pair.create(matchIndex + 1, matches.size()));
        GC gc = new GC(matchCountLabel);
        try {
            int width = gc.textExtent(this.matchCountLabel.getText()).x;
            ((GridData) matchCountLabel.getLayoutData()).widthHint = width + SwtUtils.scaleX(2);
            layout(true, true);
        } finally {
            gc.dispose();
        }
    }


    @Override
    public void addListener(app.utils.ChangeEvent listener) {
        Objects.requireNonNull(listener, "Cannot add observer: observer is null");
        observers.add(listener);
    }

    @Override
    public void removeListener(app.utils.ChangeEvent listener) {
        Objects.requireNonNull(listener, "Cannot remove observer: observer is null");
        observers.remove(listener);
    }

    @Override
    public void fireChange() {
        for (app.utils.ChangeEvent listener : observers) {
            listener.onChange(this);
        }
    }
}
