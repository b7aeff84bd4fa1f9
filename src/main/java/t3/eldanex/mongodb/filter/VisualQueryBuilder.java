/*
 * Builds an SWT panel that edits a MongoDB find query visually in three bordered rows, one each
 * for filter criteria, projection and sort, each with a three-state header toggle and an editor
 * group. setQuery first clears the groups, then parses the query's filter, projection and sort
 * documents into rows. Anything it cannot map is collected as problem text, and the panel is
 * swapped for a message view through a StackLayout. Edits flow back out as JSON strings through
 * three consumers, but only while sync is enabled, the visual query builder feature is present and
 * the group widget exists. It also collects field paths from a DocumentField2 schema for
 * completion, persists a type-label preference and two sash weights, and saves its groups into a
 * state node.
 */
package t3.eldanex.mongodb.filter;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FieldValueHandler;
import app.utils.Platform2;
import app.utils.TriState;
import t3.utils.uuid.BsonUtils;
import t3.utils.bson.codec.DocumentComparator;
import t3.utils.datefilter.ExtendedJsonParser;
import t3.utils.datefilter.ParseException2;
import t3.utils.datefilter.StringEscaper;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.gui.ColorUtil;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import app.utils.settings.PreferenceStore;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.eldanex.mongodb.filter.panels.CompletionWorker;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TriStateCheckbox;
import t3.eldanex.mongodb.querycontrols.model.ProjectionOperator;

/**
 * Owns its three rows and exposes their groups to package helpers through package-private fields;
 * implementing StatefulObject is what lets create ask instantiateByKey for a restored instance
 * before building a new one.
 */
public final class VisualQueryBuilder extends Composite implements StatefulObject {

    // toggle groups of UI elements
    private TriStateCheckbox queryToggle;
    private TriStateCheckbox projectionToggle;
    private TriStateCheckbox sortToggle;

    // UI elements for switching the large widget and the message panel
    private StackLayout stackLayout;
    /**
     * Hosts two children, the scrolling editor and the message panel; stackLayout.topControl
     * decides which one is visible, and both show methods relayout this host after switching.
     */
    private Composite stackHost;
    private Composite messagePanel;
    /**
     * Filled by showProblems with one bulleted line per problem, and set back to empty text when
     * showProblems gets an empty list.
     */
    private Label problemLabel;

    private ScrolledComposite scrollPane;
    private Composite contentComposite;
    private Composite queryRow;
    private Composite projectionRow;
    private Composite sortRow;
    private Composite toggleHolder;

    /**
     * Package-private so the callback handlers and editors in this package can reach the three
     * groups directly; within this class they are assigned only by the build*Row methods.
     */
    ConditionGroup queryGroup;
    ProjectionEditor projectionGroup;
    SortContainer sortGroup;

    /**
     * Copied from the last loaded query in setQuery and handed back through getSkip and getLimit;
     * nothing else in this class changes them, so both stay 0 until a query is loaded.
     */
    private int skip = 0;
    private int limit = 0;

    // Consumers to pass the results of the user interaction to the query panel
    private Consumer queryConsumer;
    private Consumer projectionConsumer;
    private Consumer sortConsumer;

    // the run query action
    Runnable runAction;

    public static final int MAX_PREVIEW = 100;

    /**
     * Static, so one setting is shared by every builder instance; read from the preference store
     * once when the class loads and written back by toggleTypeLabel.
     */
    static private boolean showTypeLabel;
    static private PreferenceStore preferences;

    /**
     * Shared static helpers used only by formatLiteral: the parser removes the quotes from a
     * literal and the handler's default converter turns the result into display text.
     */
    private static FieldValueHandler valueHandler = new BsonUtils();
    private static ExtendedJsonParser escaper = new ExtendedJsonParser(); // used to unquote string literals

    // flat list of all field paths
    String[] fieldPaths = new String[0];
    // flat list of all field paths of array fields
    String[] arrayFieldPaths = new String[0];
    // per key of the field map, the sorted field paths relative to that key
    Map fieldTypes = new HashMap();

    AddCustomFieldMenuListener memberKind;

    // when false, changes are not passed to the consumers
    private boolean syncEnabled = true;

    // necessary for the header column layout
    int labelWidth = 0;

    // field aliases of the last loaded query
    private Set fieldAliases = null;

    /**
     * Resolved once per instance from the theme key, falling back to a system color with its
     * saturation scaled (0.275 on macOS, 0.4 elsewhere); every header label, toggle holder and
     * toggle in the three rows uses it, so the header column reads as one band.
     */
    private final Color headerBackground = Theme.resolveColorFrom("vqb-group-header-background",
            ColorUtil.scaleSaturationOf(getDisplay().getSystemColor(32), Platform2.isMac() ? 0.275F : 0.4F));

    /**
     * Name of the preference sub-store; the static block opens it before any instance exists, so
     * isShowTypeLabel and toggleTypeLabel have a store to work with from the start.
     */
    private static final String PREFS_KEY = "QueryBuilder";
    static {
        preferences = PreferenceManager.getInstance().subStore(PREFS_KEY);
        // A missing preference defaults to showing the type label.
        showTypeLabel = preferences.getBoolean("showTypeLabel", true);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Returns a builder restored from the saved state if there is one, otherwise a new one.
    // ----------------------------------------------------------------------------------------------------------------------
    public static VisualQueryBuilder create(Composite parent, Consumer setQueryBase, Consumer setQueryProjection, Consumer setQuerySort, Runnable runQuery) {
        // The key names here must match the ones the restoring constructor reads back with
        // udo.get; a mismatch would hand it a null parent or null consumers.
        KeyValues udo = new KeyValues("parent", parent, "setQueryBase", setQueryBase, "setQueryProjection", setQueryProjection, "setQuerySort", setQuerySort, "runQuery", runQuery);
        VisualQueryBuilder g = (VisualQueryBuilder) StatefulObject.instantiateByKey(VisualQueryBuilder.class, udo);
        // instantiateByKey gives null when there is nothing to restore; only then is a fresh
        // builder constructed and activated, while a restored instance is returned as it comes
        // back.
        if (g == null) {
            g = new VisualQueryBuilder(parent, setQueryBase, setQueryProjection, setQuerySort, runQuery);
            g.activate();
        }
        return g;
    }

    /**
     * Restore path used through StatefulObject: it unpacks the parent, the three consumers and the
     * run action from the key-value bag filled by create and delegates to the private constructor.
     */
    VisualQueryBuilder(QueryBuilderNode addActionListener, KeyValues udo) {
        this((Composite) udo.get("parent"), (Consumer) udo.get("setQueryBase"), (Consumer) udo.get("setQueryProjection"), (Consumer) udo.get("setQuerySort"), (Runnable) udo.get("runQuery"));
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Create the Visual Query Builder UI components.
    // A Stacklayout is used to overlay the message panel to "disable" the UI such that the user cannot interact with any field.
    // ----------------------------------------------------------------------------------------------------------------------
    private VisualQueryBuilder(Composite parent, Consumer setQueryBase, Consumer setQueryProjection, Consumer setQuerySort, Runnable runQuery) {
        // A border is added only when the parent does not already have one, so the frame is never
        // doubled: a bordered parent gives SWT.NONE, a borderless one gives SWT.BORDER.
        super(parent, (parent.getStyle() & SWT.BORDER) == 0 ? SWT.BORDER : SWT.NONE);
        // One column with zero margins, so the stack host added by buildLayout fills the whole
        // panel.
        this.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).margins(0, 0, 0, 0).marginSize(0, 0).spacing(5, 0).build());
        this.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        // The three consumers receive JSON strings from the fire*Changed methods; runAction is
        // kept package-visible rather than private.
        this.queryConsumer = setQueryBase;
        this.projectionConsumer = setQueryProjection;
        this.sortConsumer = setQuerySort;
        this.runAction = runQuery;
        buildLayout();
    }

    // -------------------------------------------------------------------------------------------------------------------------------
    // build the Visual Query Builder
    // -------------------------------------------------------------------------------------------------------------------------------
    private void buildLayout() {
        // StackLayout shows only its topControl; the scroll pane and message panel are both
        // children of stackHost and take turns being on top.
        stackLayout = new StackLayout();
        stackHost = new Composite(this, SWT.NONE);
        stackHost.setLayout(stackLayout);
        stackHost.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        // Vertical scrolling only; horizontally the content is stretched to the available width by
        // updateContentSize instead.
        scrollPane = new ScrolledComposite(stackHost, SWT.V_SCROLL);
        scrollPane.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());
        scrollPane.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        // With the bar always shown, updateContentSize subtracts its width whenever it is enabled,
        // on every platform except macOS.
        scrollPane.setAlwaysShowScrollBars(true);
        // Makes the pane scroll a newly focused control into view, for example when tabbing
        // through a long list of conditions.
        scrollPane.setShowFocusedControl(true);

        contentComposite = new Composite(scrollPane, SWT.NONE);
        // The extra 13-pixel top margin applies on macOS only.
        contentComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).equalWidthColumns(true).spacing(5, 3).marginSize(3, 3).margins(0, Platform2.isMac() ? 13 : 0, 0, 0).build());
        contentComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        // Expand mode is not turned on for this ScrolledComposite, so it does not size its content
        // itself; updateContentSize measures and resizes contentComposite directly.
        scrollPane.setContent(contentComposite);
        // The resize listener is given this builder rather than the scroll pane.
        scrollPane.addControlListener(new RelayoutOnResize(this));

        // Rows are added to contentComposite in this order, which is their top-to-bottom order on
        // screen: query, projection, sort.
        buildQueryRow();
        // Sizes the content right after the query row exists; reset calls it again to bring the
        // height back after rows were cleared.
        updateContentSize();

        buildProjectionRow();

        buildSortRow();

        // create the replacement for the Visual Query Builder if the query cannot be represented in the query builder
        messagePanel = new Composite(stackHost, SWT.NONE);
        // Message panel shown in place of the editor when a loaded query has parts the builder
        // cannot represent.
        messagePanel.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(8, 8).marginSize(16, 16).build());
        messagePanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        var infoLabel = new Label(messagePanel, SWT.NONE);
        infoLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.CENTER, SWT.TOP).build());
        infoLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));

        var queryLabel = new Label(messagePanel, SWT.NONE);
        queryLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.CENTER, SWT.TOP).build());
        queryLabel.setText("The current query cannot be represented in the query builder.");

        // Grabs both directions and aligns top-left, so a long problem list starts under the fixed
        // explanation text.
        problemLabel = new Label(messagePanel, SWT.NONE);
        problemLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.BEGINNING, SWT.TOP).build());
        problemLabel.setText("");

        // Starts with the editor on top; the message panel stays hidden until showProblems is
        // called.
        showQueryPanel();
    }

    // -------------------------------------------------------------------------------------------------------------------------------
    // build the query part of the Visual Query Builder UI
    // -------------------------------------------------------------------------------------------------------------------------------
    private void buildQueryRow() {
        // the row container
        queryRow = new CompletionWorker(contentComposite, SWT.BORDER);
        // Each row is a bordered CompletionWorker whose children form three wrapped columns:
        // header label, toggle holder and the editor group spanning two cells.
        queryRow.setBackground(headerBackground);

        // the first wrapped column is the label
        final var label = new Label(queryRow, SWT.NONE);
        label.setAlignment(SWT.CENTER);
        label.setText("Query");
        label.setBackground(headerBackground);
        label.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
        // Text widths need a GC, so the header width is measured lazily on the first paint: the
        // widest of "Either", "Where" and "Neither" in the current font, plus 5 scaled pixels on
        // macOS.
        label.addPaintListener(e -> {
            // 0 means not yet measured; once a width is stored this block does not run again.
            if (labelWidth == 0) {
                labelWidth = Math.max(e.gc.textExtent("Either").x, e.gc.textExtent("Where").x); // for wrapping
                labelWidth = Math.max(labelWidth, e.gc.textExtent("Neither").x); // for wrapping

                if (Platform2.isMac()) {
                    labelWidth += SwtUtils.scaleX(5);
                }

                // The query group may not exist yet at the first paint; when it does, it is laid
                // out again so the measured labelWidth takes effect.
                if (queryGroup != null) {
                    queryGroup.updateLayout();
                }
            }
        });

        // the second wrapped column is the three-state toggle button holder
        toggleHolder = new Composite(queryRow, SWT.NONE);
        toggleHolder.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER).build());
        toggleHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(0, 0).columns(1).margins(0, Platform2.isWindows() ? 6 : 0, 0, 0).build());
        toggleHolder.setBackground(headerBackground);

        queryToggle = new TriStateCheckbox(toggleHolder);
        queryToggle.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER).build());
        queryToggle.setBackground(headerBackground);
        // Every row starts with its toggle at TRUE; reset puts all three back to TRUE.
        queryToggle.setState(TriState.TRUE);
        queryToggle.setToolTipText("Include query criteria");
        // Any state other than FALSE selects the group, so the third state also counts as
        // selected; projectionChanged is then called on the group's callbacks.
        queryToggle.onChange(state -> {
            queryGroup.setSelected(state != TriState.FALSE);
            queryGroup.getCallbacks().projectionChanged();
        });

        // the third wrapped column is the ConditionGroup
        queryGroup = createQueryGroup();
        // the group editor spans two columns and fills horizontally
        queryGroup.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).hint(0, 3).build());
    }

    private ConditionGroup createQueryGroup() {
        // The top-level group has no parent (null), combines its children with AND, and is given
        // the row's toggle.
        return ConditionGroup.create(queryRow, null, LogicalOperator.AND, createQueryHandler(), queryToggle);
    }

    /**
     * The handler is given this builder.
     */
    private RefreshTarget createQueryHandler() {
        return new TypeBreakdownLabelProvider(this);
    }

    /**
     * Unlike clear, also sets the three toggles back to TRUE, pushes the now empty state to the
     * consumers under the usual fire checks, and recomputes the content height.
     */
    final void reset() {
        queryGroup.clear();
        projectionGroup.clear();
        sortGroup.clear();
        queryToggle.setState(TriState.TRUE);
        projectionToggle.setState(TriState.TRUE);
        sortToggle.setState(TriState.TRUE);
        fireAllChanged();
        updateContentSize(); // reset height of the scrollpane
    }

    // get a list of all nested FieldNameCombos
    final List getQueryCriteria() {
        // Only conditions that are FieldRuleEditor rows contribute; any other kind of entry is
        // filtered out before getAutoComplete is called.
        return queryGroup.getConditions().stream().filter(x -> x instanceof FieldRuleEditor).map(x -> ((FieldRuleEditor) x).getAutoComplete()).collect(Collectors.toList());
    }

    final List getProjectionItems() {
        return projectionGroup.getRows().stream().filter(x -> x instanceof ProjectionFieldEditor).map(x -> ((ProjectionFieldEditor) x).getAutoComplete()).collect(Collectors.toList());
    }

    final List getSortItems() {
        // Same filtering for sort rows: only SortFieldRow items give their combo.
        return (List) sortGroup.getItems().stream().filter(x -> x instanceof SortFieldRow).map(x -> ((SortFieldRow) x).getAutoComplete()).collect(Collectors.toList());
    }

    // select or deselect all elements in items
    private void applyToAll(List items, boolean select) {
        // Entries are cast to FieldNameCombo, so a list holding anything else fails with
        // ClassCastException; null entries are skipped.
        for (FieldNameCombo item : (List<FieldNameCombo>) items) {
            if (item == null) {
                continue;
            }
            if (select) {
                item.select();
            } else {
                item.deselect();
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------------
    // build the projection part of the Visual Query Builder UI
    // -------------------------------------------------------------------------------------------------------------------------------
    private void buildProjectionRow() {
        // the row container
        projectionRow = new CompletionWorker(contentComposite, SWT.BORDER);
        projectionRow.setBackground(headerBackground);

        // the first wrapped column is the label
        final var label = new Label(projectionRow, SWT.NONE);
        label.setAlignment(SWT.CENTER);
        label.setText("Projection");
        label.setBackground(headerBackground);
        // Unlike the query label, this one fills its cell horizontally and has no paint-time width
        // measuring.
        label.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // the second wrapped column is the three-state toggle button holder
        toggleHolder = new Composite(projectionRow, SWT.NONE);
        toggleHolder.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER).build());
        toggleHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(0, 0).columns(1).margins(0, Platform2.isWindows() ? 6 : 0, 0, 0).build());
        toggleHolder.setBackground(headerBackground);

        projectionToggle = new TriStateCheckbox(toggleHolder);
        projectionToggle.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER).build());
        projectionToggle.setBackground(headerBackground);
        projectionToggle.setState(TriState.TRUE);
        projectionToggle.setToolTipText("Include projections");
        // Same rule as the query toggle: anything but FALSE includes every projection row, then
        // projectionChanged is called on the projection group's callbacks.
        projectionToggle.onChange(state -> {
            projectionGroup.setAllIncluded(state != TriState.FALSE);
            projectionGroup.getCallbacks().projectionChanged();
        });

        // the third wrapped column is the projection editor
        projectionGroup = createProjectionGroup();
        // the editor spans two columns, fills horizontally and vertically and grabs space
        projectionGroup.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).hint(0, 3).build());
    }

    private ProjectionEditor createProjectionGroup() {
        // Parented on the projection row and given that row's toggle; its BodyContext callbacks
        // get this builder.
        return ProjectionEditor.create(projectionRow, createProjectionHandler(), projectionToggle);
    }

    private RefreshTarget createProjectionHandler() {
        return new BodyContext(this);
    }

    // -------------------------------------------------------------------------------------------------------------------------------
    // build the sort part of the Visual Query Builder UI
    // -------------------------------------------------------------------------------------------------------------------------------
    private void buildSortRow() {
        // the row container
        sortRow = new CompletionWorker(contentComposite, SWT.BORDER);
        sortRow.setBackground(headerBackground);

        // the first wrapped column is the label
        final var label = new Label(sortRow, SWT.NONE);
        label.setAlignment(SWT.CENTER);
        label.setText("Sort");
        label.setBackground(headerBackground);
        label.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // the second wrapped column is the three-state toggle button holder
        toggleHolder = new Composite(sortRow, SWT.NONE);
        // toggleHolder is reassigned by each build*Row call, so after construction the field holds
        // the sort row's holder.
        toggleHolder.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER).build());
        toggleHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(0, 0).columns(1).margins(0, Platform2.isWindows() ? 6 : 0, 0, 0).build());
        toggleHolder.setBackground(headerBackground);

        sortToggle = new TriStateCheckbox(toggleHolder);
        sortToggle.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER).build());
        sortToggle.setBackground(headerBackground);
        sortToggle.setState(TriState.TRUE);
        sortToggle.setToolTipText("Include sort");
        // Anything but FALSE sets every sort row's flag on, then the sort group's callbacks are
        // notified.
        sortToggle.onChange(state -> {
            sortGroup.setAllFlags(state != TriState.FALSE);
            sortGroup.getCallbacks().projectionChanged();
        });

        // the third wrapped column is the sort container
        sortGroup = createSortGroup();
        // the container spans two columns, fills horizontally and vertically and grabs space
        sortGroup.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).hint(0, 3).build());
    }

    private SortContainer createSortGroup() {
        // Parented on the sort row, with its own SortPanelCallbacks and the row's toggle.
        return SortContainer.getInstance(sortRow, createSortHandler(), sortToggle);
    }

    private RefreshTarget createSortHandler() {
        return new SortPanelCallbacks(this);
    }

    // -------------------------------------------------------------------------------------------------------------------------------
    // Show the Visual Query Builder panel.
    // -------------------------------------------------------------------------------------------------------------------------------
    public void showQueryPanel() {
        // Changing topControl alone does not update a StackLayout on screen; layout(true, true) is
        // needed to show the new top child.
        stackLayout.topControl = scrollPane;
        stackHost.layout(true, true);
    }

    // -------------------------------------------------------------------------------------------------------------------------------
    // Show the Message panel showing the problems while parsing the query.
    // -------------------------------------------------------------------------------------------------------------------------------
    public void showProblems(List problems) {
        // An empty list still switches to the message panel; only the problem text is blanked.
        if (problems.isEmpty()) {
            problemLabel.setText("");
        } else {
            // Example: problems ["a", "b"] give "Problems:\n - a\n - b"; the heading appears only
            // when at least one problem exists.
            String problemsText = (String) problems.stream().map(p -> " - " + p).collect(Collectors.joining("\n", "Problems:\n", ""));
            problemLabel.setText(problemsText);
        }

        stackLayout.topControl = messagePanel;
        stackHost.layout(true, true);
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    // Load the given query into the Visual Query Builder.
    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    public void setQuery(FindQuery query) {
        // Problems from all three parsers land in one list; any entry at the end keeps the editor
        // hidden.
        final List problems = new LinkedList();
        // Taken before parsing because FieldRuleEditor.parse receives the aliases for every
        // criterion.
        this.fieldAliases = query.getNames();

        // Redraw of the query group is suspended while rows are rebuilt and restored in finally,
        // so an exception during parsing still leaves the group drawing.
        queryGroup.setRedraw(false);
        try {
            // clear empties all three groups but leaves the toggle states as they are, unlike
            // reset.
            this.clear();

            // parse the query
            Document queryDoc = query.getFilter();
            // A missing filter, projection or sort leaves that group empty and adds no problem.
            if (queryDoc != null) {
                parseQuery(queryDoc, problems);
            }

            // parse the projection
            Document projection = query.getProjection();
            if (projection != null) {
                parseProjection(projection, problems);
            }

            // parse the sort
            Document sort = query.getSort();
            if (sort != null) {
                parseSort(sort, problems);
            }

            // show either the Query Builder or the problems
            if (problems.isEmpty()) {
                // Consumers are called only when every part parsed; with problems, none of the
                // three fire methods runs and nothing is sent.
                showQueryPanel();
                fireQueryChanged();
                fireProjectionChanged();
                fireSortChanged();
            } else {
                showProblems(problems);
            }

            // skip and limit are stored whether parsing succeeded or not.
            this.skip = query.getSkip();
            this.limit = query.getLimit();
        } finally {
            queryGroup.setRedraw(true);
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    // Process the query document and build the query part of the Visual Query Builder.
    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    private void parseQuery(Document queryDoc, List problems) {
        // Top-level criteria go straight into the root AND group with no extra subgroup; onChanged
        // follows once every row is added.
        parseCriteria(queryGroup, queryDoc, problems);
        queryGroup.onChanged();
    }

    /**
     * Each element of an $and, $or or $nor array is parsed into the same subgroup, so their keys
     * become siblings there.
     */
    private void parseCriteriaList(ConditionGroup excitingGroup, List criteriaList, List problems) {
        // for each element in the criteriaList, ...
        for (int i = 0; i < criteriaList.size(); i++) {
            Document thisDocument = (Document) criteriaList.get(i);
            // A null element is reported with its index and the group's tooltip, e.g. "Null value
            // at index 1 of ..." for the second element, and skipped; the rest of the list is
            // still parsed.
            if (thisDocument == null) {
                problems.add("Null value at index " + i + " of " + excitingGroup.getTooltip());
                continue; // with the next element
            }

            parseCriteria(excitingGroup, thisDocument, problems);
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    // Process the criteria document and add the individual criteria and nested groups to the given condition group.
    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    private void parseCriteria(ConditionGroup excitingGroup, Document criteria, List problems) {
        // Keys are handled in document order, and the branch order matters: list-valued logical
        // operators first, then $elemMatch, then $not with $elemMatch, then $text, and everything
        // else as one field rule.
        for (String key : criteria.keySet()) {
            Object value = criteria.get(key);

            // Only a list value makes $and a group; an $and with any other value falls through to
            // the later checks.
            if ("$and".equals(key) && criteria.get(key) instanceof List) {
                // If the array holds non-documents, getDocumentList logs a warning and returns an
                // empty list, so an empty subgroup is added without a problem entry.
                List criteriaList = getDocumentList(criteria, key);

                // Example: {"$or": [{"a": 1}, {"b": 2}]} adds an OR subgroup holding two field
                // rules, one for a and one for b.
                ConditionGroup subgroup = excitingGroup.addGroup(LogicalOperator.AND);
                parseCriteriaList(subgroup, criteriaList, problems);
                subgroup.onChanged();
            } else if ("$or".equals(key) && criteria.get(key) instanceof List) {
                List criteriaList = getDocumentList(criteria, key);

                ConditionGroup subgroup = excitingGroup.addGroup(LogicalOperator.OR);
                parseCriteriaList(subgroup, criteriaList, problems);
                subgroup.onChanged();
            } else if ("$nor".equals(key) && criteria.get(key) instanceof List) {
                List criteriaList = getDocumentList(criteria, key);

                ConditionGroup subgroup = excitingGroup.addGroup(LogicalOperator.NOR);
                parseCriteriaList(subgroup, criteriaList, problems);
                subgroup.onChanged();
            } else if (getNestedValue(value, "$elemMatch") != null) {
                Object elemMatchObject = getNestedValue(value, "$elemMatch");
                // A non-document $elemMatch value, such as a number, is reported as unsupported
                // rather than parsed.
                if (elemMatchObject instanceof Document) {
                    ConditionGroup subGroup = excitingGroup.addGroup(LogicalOperator.ELEM_MATCH);
                    subGroup.setField(key);
                    parseCriteria(subGroup, (Document) elemMatchObject, problems);
                    subGroup.onChanged();
                } else {
                    problems.add("Unsupported value of key " + key + " of " + excitingGroup.getTooltip());
                }
            } else if (getNestedValue(value, "$not", "$elemMatch") != null) {
                Object notObject = getNestedValue(value, "$not", "$elemMatch");
                if (notObject instanceof Document) {
                    ConditionGroup subGroup = excitingGroup.addGroup(LogicalOperator.NOT_ELEM_MATCH);
                    subGroup.setField(key);
                    parseCriteria(subGroup, (Document) notObject, problems);
                    subGroup.onChanged();
                } else {
                    problems.add("Unsupported value of key " + key + " of " + excitingGroup.getTooltip());
                }
            } else if ("$text".equals(key)) {
                // A $text value counts as a text index search only when it is a document whose
                // $search is a string.
                if (value instanceof Document) {
                    Document searchRequest = (Document) value;
                    if (searchRequest.get("$search") instanceof String) {
                        // text search against text index
                        FieldBinding namedEntity = new FieldBinding(FieldRuleEditor.toRule(key, searchRequest.get("$search")), FieldOperator.TEXT_INDEX_SEARCH);
                        // getString and getBoolean throw ClassCastException when $language or a
                        // flag has another type; the exception is swallowed and the $text entry is
                        // parsed as an ordinary rule below, since continue is reached only on
                        // success.
                        try {
                            // Both sensitivity flags default to false when absent, and $language
                            // is null when absent.
                            excitingGroup.add(namedEntity, searchRequest.getString("$language"), searchRequest.getBoolean("$caseSensitive", false), searchRequest.getBoolean("$diacriticSensitive", false));
                            continue;
                        } catch (ClassCastException ignored) {
                        }
                    }
                }
                // Reached for any $text that is not a well-formed search request, so it is still
                // kept as a rule instead of being reported.
                excitingGroup.add(FieldRuleEditor.parse(key, value, fieldAliases), false, false);
            } else {
                // Any other key, including plain field names and operators not handled above,
                // becomes one FieldRuleEditor row, with the loaded query's aliases passed along.
                excitingGroup.add(FieldRuleEditor.parse(key, value, fieldAliases), false, false);
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Return the list of Document objects in targetDocument with the name fieldName.
    // ----------------------------------------------------------------------------------------------------------------------
    private List getDocumentList(Document targetDocument, String fieldName) {
        List result;
        try {
            // getList throws ClassCastException when an element is not a Document; the warning is
            // logged and an empty list returned, so the caller sees no elements instead of a
            // failure.
            result = targetDocument.getList(fieldName, Document.class);
        } catch (ClassCastException x) { // document contains List, but the elements in the list are objects other than Bson.Document elements.
            Logger.warn(x, "Could not parse query into Visual Query Builder.");
            result = Collections.emptyList();
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    // If value is a Document and contains 'hierarchyOfNestedFieldNames' return the value of the nested field, otherwise return null.
    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    private Object getNestedValue(Object value, String... hierarchyOfNestedFieldNames) {
        // null means not found; it is also returned when the last name maps to a null value.
        Object result = null;

        Object documentOrOther = value;
        for (int i = 0; i < hierarchyOfNestedFieldNames.length; i++) {
            String thisNestedFieldName = hierarchyOfNestedFieldNames[i];
            // A non-document at any step ends the walk, so scalars and lists give null.
            if (!(documentOrOther instanceof Document)) {
                break; // documentOrOther is not a Document object, so there is no nested document
            }

            Document thisNestedDocument = (Document) documentOrOther;
            // A missing name does not end the walk; the next name is looked up in the same
            // document. Example for ("$not", "$elemMatch") and {"$not": {"$elemMatch": D}}: step 0
            // moves into the $not document, step 1 finds $elemMatch at the last index and D is
            // returned.
            if (thisNestedDocument.containsKey(thisNestedFieldName)) {
                Object nextItem = thisNestedDocument.get(thisNestedFieldName);
                if (i == hierarchyOfNestedFieldNames.length - 1) {
                    result = nextItem;
                }
                documentOrOther = nextItem;
            }
        }

        return result;
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    // Process the projection document and build the projection part of the Visual Query Builder.
    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    private void parseProjection(Document projection, List problems) {
        // Each key yields zero or more projection rows depending on its value; rows are added in
        // document order.
        for (String key : projection.keySet()) {
            Object value = projection.get(key);

            if (value instanceof Number) {
                // Any non-zero number includes the field: 1, -1 or 0.5 give INCLUDE, and only 0
                // gives EXCLUDE.
                boolean included = ((Number) value).doubleValue() != 0.0;
                projectionGroup.addFieldAndLayout(key, included ? ProjectionOperator.INCLUDE : ProjectionOperator.EXCLUDE, null, false, false);
            }
            // handle the case that the projection value is a Bson document with options
            else if (value instanceof Document) {
                // Each option key adds its own row, so {"a": {"$slice": 2, "$elemMatch": {...}}}
                // gives a SLICE row and a CUSTOM row for a.
                Document valueAsDocument = (Document) value;

                for (String optionKey : valueAsDocument.keySet()) {
                    // handle the case if optionKey is equal to $slice (a number or an array of 2 numbers)
                    if (optionKey.equalsIgnoreCase("$slice")) {
                        // $slice is matched ignoring case; a SLICE row receives only the slice
                        // value, while CUSTOM rows receive the whole option document.
                        Object sliceValue = valueAsDocument.get(optionKey);

                        // Accepted slice forms are a single number such as 5 or a two-element list
                        // of numbers such as [10, 5]; any other slice value is kept as CUSTOM.
                        if (sliceValue instanceof Number) {
                            projectionGroup.addFieldAndLayout(key, ProjectionOperator.SLICE, sliceValue, false, false);
                        } else if (sliceValue instanceof ArrayList && ((ArrayList) sliceValue).size() == 2) {
                            // Both entries must be numbers; [10, "x"] becomes a CUSTOM row.
                            if (((ArrayList) sliceValue).get(0) instanceof Number && ((ArrayList) sliceValue).get(1) instanceof Number) {
                                projectionGroup.addFieldAndLayout(key, ProjectionOperator.SLICE, sliceValue, false, false);
                            } else {
                                projectionGroup.addFieldAndLayout(key, ProjectionOperator.CUSTOM, value, false, false);
                            }
                        } else {
                            projectionGroup.addFieldAndLayout(key, ProjectionOperator.CUSTOM, value, false, false);
                        }
                    } else {
                        // any other option key is kept as a custom projection
                        projectionGroup.addFieldAndLayout(key, ProjectionOperator.CUSTOM, value, false, false);
                    }
                }

            } else {
                // Strings, booleans, lists and any other value that is neither a number nor a
                // document are reported with the key.
                problems.add("Unsupported projection on '" + key + "'");
            }
        }

        // The group is refreshed once, after every row has been added.
        projectionGroup.refresh();
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    // Build the sort part of the Visual Query Builder.
    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    private void parseSort(Document sort, List problems) {
        // Keys become sort rows in document order, which in MongoDB is also the sort priority.
        for (String key : sort.keySet()) {
            Object value = sort.get(key);

            if (value instanceof Number) {
                // Only exactly 1 is ascending; -1, 2 or 0.5 all become descending rows.
                boolean ascending = ((Number) value).doubleValue() == 1.0;
                sortGroup.insertSortField(key, ascending, false, false);
            } else {
                // Non-number directions such as {"$meta": "textScore"} are reported as
                // unsupported.
                problems.add("Unsupported sort on '" + key + "'");
            }
        }

        sortGroup.onChanged();
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    // Resize the content to the available width (minus a visible vertical scroll bar) and its preferred height.
    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    final void updateContentSize() {
        // On macOS the bar width is never subtracted; elsewhere only while the bar is enabled.
        int vScrollBarTrim = !Platform2.isMac() && scrollPane.getVerticalBar().isEnabled() ? scrollPane.getVerticalBar().getSize().x : 0;
        // Example: a panel 400 pixels wide with an enabled 15-pixel bar gives a content width of
        // 400 - 2 - 15 = 383.
        int width = this.getSize().x - 2 - vScrollBarTrim;
        // The height is the content's preferred height, so the pane scrolls once the rows are
        // taller than the view.
        int height = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        contentComposite.setSize(width, height);
        contentComposite.layout(true, true);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Enable or disable passing changes to the consumers.
    // ----------------------------------------------------------------------------------------------------------------------
    public void setSyncEnabled(boolean enabled) {
        // Changes made while disabled are not replayed later; fireAllChanged sends the current
        // state of all three groups.
        syncEnabled = enabled;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Pass the query of the queryGroup to the query consumer.
    // ----------------------------------------------------------------------------------------------------------------------
    final void fireQueryChanged() {
        // Without the feature nothing is sent at all, whatever the sync flag says.
        if (!AppInfo.hasFeature(AppFeature.VISUAL_QUERY_BUILDER)) {
            return;
        }

        // The disposed-or-null check makes the call a no-op while the group is missing or
        // disposed.
        if (!SwtUtils.isWidgetDisposedOrNull(queryGroup) && syncEnabled) {
            queryConsumer.accept(queryGroup.toJson());
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Pass the projection of the projectionGroup to the projection consumer.
    // ----------------------------------------------------------------------------------------------------------------------
    final void fireProjectionChanged() {
        if (!AppInfo.hasFeature(AppFeature.VISUAL_QUERY_BUILDER)) {
            return;
        }

        if (!SwtUtils.isWidgetDisposedOrNull(projectionGroup) && syncEnabled) {
            projectionConsumer.accept(projectionGroup.toJson());
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Pass the sort of the sortGroup to the sort consumer.
    // ----------------------------------------------------------------------------------------------------------------------
    final void fireSortChanged() {
        if (!AppInfo.hasFeature(AppFeature.VISUAL_QUERY_BUILDER)) {
            return;
        }

        if (!SwtUtils.isWidgetDisposedOrNull(sortGroup) && syncEnabled) {
            sortConsumer.accept(sortGroup.toJson());
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Removes all rows from all three containers.
    // ----------------------------------------------------------------------------------------------------------------------
    public void clear() {
        // Toggles are left as they are; reset does the full reset and also notifies the consumers.
        queryGroup.clear();
        projectionGroup.clear();
        sortGroup.clear();

        // A deep layout so the emptied groups shrink on screen; the content size itself is not
        // recomputed here.
        contentComposite.layout(true, true);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Pass query, projection and sort to their consumers.
    // ----------------------------------------------------------------------------------------------------------------------
    public void fireAllChanged() {
        // Order is query, projection, sort; each call applies its own feature, sync and disposal
        // checks.
        fireQueryChanged();
        fireProjectionChanged();
        fireSortChanged();
    }

    public String getQuery() {
        // Returns an empty string for a missing or disposed group instead of throwing; differsFrom
        // feeds these strings to FindQuery.
        if (SwtUtils.isWidgetDisposedOrNull(queryGroup)) {
            return "";
        }
        return queryGroup.toJson();
    }

    public String getProjection() {
        if (SwtUtils.isWidgetDisposedOrNull(projectionGroup)) {
            return "";
        }
        return projectionGroup.toJson();
    }

    public String getSort() {
        if (SwtUtils.isWidgetDisposedOrNull(sortGroup)) {
            return "";
        }
        return sortGroup.toJson();
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Rebuilds a FindQuery from this builder's JSON and compares it part by part with query,
     * returning true at the first difference; ParseException2 from parsing the JSON reaches the
     * caller.
     */
    public boolean differsFrom(FindQuery query, String dbName, String collectionName) throws ParseException2 {
        var vqbQuery = FindQuery.create(dbName, collectionName)
                .findJsonStrict(getQuery(), getProjection(), false)
                .sortJson(getSort())
                .skip2(getSkip())
                .limit2(getLimit());

        // The filter is always compared, with no presence check first.
        if (!DocumentComparator.documentsEqual(vqbQuery.getFilter(), query.getFilter())) {
            return true;
        }
        // Projections are compared by content only when both sides have one; a projection on just
        // one side is caught by the next check. Example: with no projection on either side, both
        // checks pass.
        if (vqbQuery.hasProjection() && query.hasProjection() && !DocumentComparator.documentsEqual(vqbQuery.getProjection(), query.getProjection())) {
            return true;
        }
        if (vqbQuery.hasProjection() != query.hasProjection()) {
            return true;
        }
        // Sort uses the same two-step rule as projection.
        if (vqbQuery.hasSort() && query.hasSort() && !DocumentComparator.documentsEqual(vqbQuery.getSort(), query.getSort())) {
            return true;
        }
        if (vqbQuery.hasSort() != query.hasSort()) {
            return true;
        }

        // The builder's skip and limit are the values stored by the last setQuery, so they differ
        // only from a query other than the one loaded.
        if (query.getSkip() != vqbQuery.getSkip() || query.getLimit() != vqbQuery.getLimit()) {
            return true;
        }

        return false;
    }

    /**
     * Replaces all three completion lists from the given schema.
     */
    public void setFieldInfo(DocumentField2 fieldInfo) {
        loadFields(fieldInfo);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Collect the escaped field paths, the array field paths and the relative paths per key, sorted and without duplicates.
    // ----------------------------------------------------------------------------------------------------------------------
    private void loadFields(DocumentField2 fieldInfo) {
        // Each key of the field map maps to a list of DocumentField nodes.
        var mapOfFields = fieldInfo.getFieldMap(false);
        // New collections are filled first and the fields assigned at the end, so the previous
        // completion data stays in place until the new data is complete.
        Map newFieldTypes = new HashMap();
        List fieldPathKeyList = new ArrayList();
        List fieldPathKeyArraysList = new ArrayList();

        for (String key : (Set<String>) mapOfFields.keySet()) {
            List<DocumentField> thisList = (List<DocumentField>) mapOfFields.get(key);
            // the list of relative paths for this key
            List thisList2 = (List) newFieldTypes.computeIfAbsent(key, v -> new ArrayList());

            // Every field yields the same escaped dotted path up to three ways: in the array list
            // when it is an ObjectField of type ARRAY, relative to key in the per-key list, and in
            // full in the flat list.
            for (DocumentField documentField : thisList) {
                if (documentField instanceof ObjectField && documentField.getType() == FieldType.ARRAY) {
                    fieldPathKeyArraysList.add(StringEscaper.TextEscaper.escape(restoreControls(documentField)));
                }
                // Example: for key "a" and field path "a.b", the per-key list gets "b" and the
                // flat list gets "a.b".
                thisList2.add(stripPrefix(key, StringEscaper.TextEscaper.escape(restoreControls(documentField))));
                fieldPathKeyList.add(StringEscaper.TextEscaper.escape(restoreControls(documentField)));
            }
            // Different nodes can give the same path, because restoreControls skips object
            // elements inside arrays; each per-key list ends distinct and sorted in natural String
            // order.
            var alteredThisList2 = (List) thisList2.stream().distinct().collect(Collectors.toList()); // remove possible duplicates
            Collections.sort(alteredThisList2); // alphabetise

            // Swaps the working list for the deduplicated, sorted one under the same key.
            newFieldTypes.replace(key, alteredThisList2);
        }

        // The flat lists collect paths from every key, so they are deduplicated and sorted across
        // all keys as well.
        var uniqueFieldPathKeyArraysList = (List) fieldPathKeyArraysList.stream().distinct().collect(Collectors.toList()); // remove possible duplicates
        Collections.sort(uniqueFieldPathKeyArraysList); // alphabetise
        var uniqueFieldPathKeyList = (List) fieldPathKeyList.stream().distinct().collect(Collectors.toList()); // remove possible duplicates
        Collections.sort(uniqueFieldPathKeyList); // alphabetise

        // toArray with a String[] argument gives a String[], which makes these casts hold.
        this.arrayFieldPaths = (String[]) uniqueFieldPathKeyArraysList.toArray(new String[] {});
        this.fieldPaths = (String[]) uniqueFieldPathKeyList.toArray(new String[] {});
        this.fieldTypes = newFieldTypes;
    }

    /**
     * Builds a dotted path from the field's ancestor chain, skipping the root (the node with no parent)
     * and any object element directly inside an array. For example, root > a > [array] > {obj} > b
     * gives "a.b".
     */
    private String restoreControls(DocumentField documentField) {
        // Starts empty, so a field whose only path node is the root yields "".
        String mongoPath = "";
        // construct the dotted path, skipping object elements inside arrays
        for (DocumentField child : documentField.getPathNodes()) {
            var childFieldType = child.getType();
            // The root is recognized by having no parent and contributes no name.
            if (child.getParent() != null) {
                var parentFieldType = child.getParent().getType();
                // Only the OBJECT-under-ARRAY pair is skipped; an ARRAY directly under an ARRAY
                // still contributes its name.
                if (childFieldType == FieldType.OBJECT && parentFieldType == FieldType.ARRAY) {
                    continue; // hop over this array element
                }
                mongoPath = mongoPath + child.getName() + "."; // separate path nodes with a dot
            }
        }
        // The guard is needed because substring on an empty path would be called with end index -1
        // and throw.
        if (!mongoPath.isEmpty()) {
            mongoPath = mongoPath.substring(0, mongoPath.length() - 1); // remove the trailing dot
        }
        return mongoPath;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Replace from input all occurrences of '{stripPrefix}.' with nothing, i.e. remove it from the string
    // ----------------------------------------------------------------------------------------------------------------------
    private String stripPrefix(String stripPrefix, String input) {
        // Every occurrence of the prefix plus a dot is removed, not only a leading one; for key
        // "a", "a.b" becomes "b".
        return input.replace(stripPrefix + ".", "");
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Getters
    // ----------------------------------------------------------------------------------------------------------------------

    static boolean isShowTypeLabel() {
        // Shared by all instances; toggleTypeLabel is the only writer in this class.
        return showTypeLabel;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Setters
    // ----------------------------------------------------------------------------------------------------------------------

    static void toggleTypeLabel() {
        // Flips the shared value and writes it to the preference store right away, so it applies
        // to every builder.
        showTypeLabel = !showTypeLabel;
        preferences.setBoolean("showTypeLabel", showTypeLabel);
    }

    /**
     * Turns a quoted literal into the text the default converter produces for the unquoted value.
     */
    static String formatLiteral(String literal) {
        String asUiControl;
        try {
            // Only ParseException2 from these calls is caught; any other exception reaches the
            // caller.
            String unwrapped = escaper.unquote(literal);
            asUiControl = valueHandler.getDefaultConverter().convert(unwrapped).text;
        } catch (ParseException2 e) {
            asUiControl = "\"\""; // fall back to an empty string literal
        }
        return asUiControl;
    }

    /**
     * Replaces the flat path list directly, without the sorting and deduplication loadFields does;
     * arrayFieldPaths and fieldTypes are left unchanged.
     */
    public void setFieldPaths(String[] fieldPaths) {
        this.fieldPaths = fieldPaths;
    }

    public ConditionGroup getQueryGroup() {
        return queryGroup;
    }

    public ProjectionEditor getProjectionGroup() {
        return projectionGroup;
    }

    public SortContainer getSortGroup() {
        return sortGroup;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Read the sash weights from the store, falling back to the given weights.
    // ----------------------------------------------------------------------------------------------------------------------
    public static int[] readWeights(KeyValueStore codeGear, int leftWidth, int rightWidth) {
        // The defaults are captured here before the parameters are reused below, so any rejected
        // stored value leaves the caller's weights. Example: stored "3" and "1" give {3, 1}; "0"
        // and "0", "-1" and "2", or "x" and "1" give the defaults.
        int[] copyOfKewpieCodeGearKeyBecauseStupid = new int[] { leftWidth, rightWidth };
        // A null store returns the defaults.
        if (codeGear != null) {
            var leftstandWeight = codeGear.get("left_weight");
            var rightstandWeight = codeGear.get("right_weight");
            // Both keys must be present and non-empty; one missing weight keeps both defaults.
            if (!Strings.isNullOrEmpty(leftstandWeight) && !Strings.isNullOrEmpty(rightstandWeight)) {
                try {
                    leftWidth = Integer.parseInt(leftstandWeight);
                    rightWidth = Integer.parseInt(rightstandWeight);
                    // Each weight must be non-negative and the sum non-zero, so 0 and 0 can never
                    // be returned as a stored pair.
                    if (leftWidth >= 0 && rightWidth >= 0 && leftWidth + rightWidth != 0) {
                        copyOfKewpieCodeGearKeyBecauseStupid[0] = leftWidth;
                        copyOfKewpieCodeGearKeyBecauseStupid[1] = rightWidth;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return copyOfKewpieCodeGearKeyBecauseStupid;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Write the sash weights to the store.
    // ----------------------------------------------------------------------------------------------------------------------
    public static void writeWeights(KeyValueStore codeGear, int[] weights) {
        // Writes nothing unless there is a store and exactly two weights.
        if (codeGear == null || weights == null || weights.length != 2) {
            return;
        }
        int leftWeight = weights[0];
        int rightWeight = weights[1];
        // Stored under the same two keys that readWeights reads back.
        codeGear.setObject("left_weight", leftWeight);
        codeGear.setObject("right_weight", rightWeight);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // Return the key to be used in the AppState substate keys.
    // ----------------------------------------------------------------------------------------------------------------------
    public static String getSubordinateStateKey() {
        // Constant key used for this builder's entry among the AppState substates.
        return "queryBuilder";
    }

    /**
     * The node receives the three groups in the fixed order query, projection, sort.
     */
    public final QueryBuilderNode saveState() {
        QueryBuilderNode state = new QueryBuilderNode();
        state.accept(queryGroup);
        state.accept(projectionGroup);
        state.accept(sortGroup);
        return state;
    }

    @Override
    public AppState captureState() {
        // The StatefulObject hook delegates to saveState.
        return saveState();
    }
}
