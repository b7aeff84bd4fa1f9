/*
 * Provides the Input data stage, which sets the query, sort and limit applied to the source
 * collection. Three text fields feed populateParams, which validates each non-empty entry and
 * collects every error with a prefix. buildCollectionInfo turns those parameters into a FindQuery
 * for the owner's connection, database and collection. showInput lists the whole collection in a
 * new result tab. showOutput shows the filtered data and first clears old result tabs unless the
 * owner retains results. Edits to any field refresh the summary and mark the owner modified, and a
 * key shortcut in any field runs showOutput.
 */
package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.TabCloseUtils;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.datefilter.ParseException2;
import app.utils.docsview.LiveCollectionView;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

@SuppressWarnings("Duplicates")
public final class QueryOptions extends MapReduceStageTab implements Displayable {

    /**
     * These are the query, sort and limit inputs; buildLayout gives each of them its starting
     * text.
     */
    protected Text queryText, sortText, limitText;
    @SuppressWarnings("Convert2Lambda")
    protected ModifyListener modifyListener = new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent e) {
            updateSummary();
        }
    };
    private static final String TAG = "DataInTab";

    /**
     * The initial values also go into the lookup keys, so StatefulObject receives them along with
     * the owner. A new tab is built and activated only when no instance comes back.
     */
    public static QueryOptions create(MapReduceTab y, String initialQuery, String initialSort, String initialLimit) {
        KeyValues keys = new KeyValues("owner", y, "query", initialQuery, "sort", initialSort, "limit", initialLimit);
        //noinspection Duplicates
        QueryOptions result = (QueryOptions) StatefulObject.instantiateByKey(QueryOptions.class, keys);
        if (result == null) {
            result = new QueryOptions(y, initialQuery, initialSort, initialLimit);
            result.activate();
        }
        return result;
    }

    /**
     * Null initial values leave the layout defaults in place, because each setter ignores null.
     */
    public QueryOptions(MapReduceTab y, String initialQuery, String initialSort, String initialLimit) {
        super(y);
        tabItem.setToolTipText("Query/Sort/Limit (configure && optimize input data)");
        buildLayout(this);
        setQuery(initialQuery);
        setSort(initialSort);
        setLimit(initialLimit);
    }

    /**
     * Restore path: the fields get their defaults through the one-argument constructor. The
     * controls are then captured and the saved DataInTab state is applied.
     */
    QueryOptions(DataInTab tab, KeyValues kv) {
        this((MapReduceTab)kv.get("owner"));
        captureControls();
        restoreState(tab);
    }

    /**
     * Same as passing null for query, sort and limit, so the fields keep "{ }", "{ }" and an empty
     * limit.
     */
    public QueryOptions(MapReduceTab y) {
        this(y, null, null, null);
    }

    /**
     * All errors from populateParams are joined with newlines into one exception, so a bad query
     * and a bad limit are reported together. Parse failures from FindQuery are rethrown with short
     * fixed messages.
     */
    protected CollectionInfo buildCollectionInfo() throws Exception {
        FindQuery info = FindQuery.createWithConnection(owner.getConnection(), owner.getDatabaseName(), owner.getCollectionName());

        Map param = new HashMap();
        List errors = populateParams(param);
        if (!errors.isEmpty()) throw new Exception(String.join("\n", errors));
        // The "query" key is absent only when the query field was empty; nullToEmpty then hands
        // filterJson an empty string.
        String query = Strings.nullToEmpty(TextUtils2.toStringOrNull(param.get("query"))).trim();
        try {
            info.filterJson(query);
        }
        catch (ParseException2 ex) {
            throw new Exception("Invalid query string");
        }

        String sort = Strings.nullToEmpty(TextUtils2.toStringOrNull(param.get("sort"))).trim();
        // An empty sort skips sortJson altogether.
        if (!sort.isEmpty()) {
            try {
                info.sortJson(sort);
            }
            catch (ParseException2 ex) {
                throw new Exception("Invalid sort string");
            }
        }

        // populateParams stores a limit only when it is above 0, so 0 here stands for no limit
        // entered. For example, the text "25" gives limit2(25), and an empty field gives
        // limit2(0).
        info.limit2((Integer) param.getOrDefault("limit", 0));
        return info;
    }

    @Override
    public void showInput() {
        TelemetryLogger.INSTANCE.logExecutedInputToStageInMapReduceScreen("DATA_IN",
                owner.retainResults, AppProperties.getInstance().getDefaultCollectionView().toString());
        // The collection is shown without the filter, sort or limit, and earlier result tabs are
        // not closed first.
        LiveCollectionView view = owner.addResultTab("Input collection");
        view.setTabItem(owner.getTabItem());
        try {
            FindQuery info = FindQuery.createWithConnection(owner.getConnection(), owner.getDatabaseName(), owner.getCollectionName());
            // Any failure while creating or attaching the query is logged at debug level and shown
            // through the owner.
            view.setSource(owner.getConnection(), info);
        }
        catch (Exception ex) {
            Logger.debug(ex);
            owner.showError(ex.getMessage());
        }
    }

    @Override
    public void showOutput() {
        TelemetryLogger.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("DATA_IN",
                owner.retainResults, AppProperties.getInstance().getDefaultCollectionView().toString());
        // Old result tabs are closed first unless the retain toggle is on.
        if (!owner.retainResults) TabCloseUtils.closeAllTabs(owner.resultsFolder);
        LiveCollectionView view = owner.addResultTab("Filtered input data");
        view.setTabItem(owner.getTabItem());
        try {
            // buildCollectionInfo may throw with the joined validation messages, which then reach
            // showError.
            view.setSource(owner.getConnection(), buildCollectionInfo());
        }
        catch (Exception ex) {
            Logger.debug(ex);
            owner.showError(ex.getMessage());
        }
    }

    @Override
    public String getInputLabel() {
        return "Show input collection";
    }

    @Override
    public String getOutputLabel() {
        return "Show filtered input data";
    }

    @Override
    public String getTabName() {
        return "Input data";
    }

    protected void buildLayout(Composite parent) {
        Composite body = new Composite(parent, SWT.NONE);
        body.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        // Each row has four columns: a label, a text field spanning two columns, and an info
        // toolbar. The check-box header spans all four columns.
        body.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4).marginSize(5,5).build());

        Composite header = new Composite(body, SWT.NONE);
        header.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        header.setLayoutData(LayoutDataBuilder.fillDefaults().span(4,1).build());
        createCheckBox(header, "Use filter/sort/limit");

        new Label(body, SWT.NONE).setText("Query:");
        queryText = new Text(body, SWT.BORDER);
        // Query and sort start as "{ }"; the limit starts empty.
        queryText.setText("{ }");
        queryText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2,1).build());
        SwtUtils.createToolBar(body, "Optional. Filter the data that will be part of this map-reduce job");

        new Label(body, SWT.NONE).setText("Sort:");
        sortText = new Text(body, SWT.BORDER);
        sortText.setText("{ }");
        sortText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2,1).build());
        SwtUtils.createToolBar(body, "Optional. Sort the data before they are fed to this map-reduce job. Must be in an existing index for this collection. Will only affect performance.");

        new Label(body, SWT.NONE).setText("Limit:");
        limitText = new Text(body, SWT.BORDER);
        limitText.setText("");
        limitText.setLayoutData(LayoutDataBuilder.fillDefaults().span(2,1).build());
        SwtUtils.createToolBar(body, "Optional. Specifies a maximum number of documents for the input into the map function. Leave it blank to use all documents.");

        ShortcutTable table = new ShortcutTable();
        // One shortcut table serves all three fields and runs showOutput when the plain-key
        // matcher accepts a key press.
        table.newBuilder(ShortcutBinder.plainKeyMatcher()).action(this::showOutput);
        KeyListener listener = ShortcutListeners.keyListener(table);
        queryText.addKeyListener(listener);
        sortText.addKeyListener(listener);
        limitText.addKeyListener(listener);
        queryText.addModifyListener(modifyListener);
        sortText.addModifyListener(modifyListener);
        limitText.addModifyListener(modifyListener);
        // Every edit also marks the owner as modified.
        ModifyListener dirtier = modifyEvent -> owner.setModified(true);
        queryText.addModifyListener(dirtier);
        sortText.addModifyListener(dirtier);
        limitText.addModifyListener(dirtier);
        QueryOptionsFocusListener focuser = new QueryOptionsFocusListener(this);
        queryText.addFocusListener(focuser);
        sortText.addFocusListener(focuser);
        limitText.addFocusListener(focuser);

        bindControl(queryText, "query");
        bindControl(sortText, "sort");
        bindControl(limitText, "limit");
        // Runs once, after the fields hold their default text.
        updateSummary();
    }

    public void setQuery(String q) {
        // Null keeps the current text; the same holds for the sort and limit setters.
        if (q != null) queryText.setText(q);
    }

    public void setSort(String s) {
        if (s != null) sortText.setText(s);
    }

    public void setLimit(String s) {
        if (s != null) limitText.setText(s);
    }

    /**
     * Joins the non-empty query, the sort and the trimmed limit into one text, separated by blank
     * lines.
     */
    public void updateSummary() {
        StringBuilder tooltip = new StringBuilder();
        String query = queryText.getText();
        if (!query.isEmpty()) {
            tooltip.append("Query: ");
            tooltip.append(query);
        }
        String sort = sortText.getText();
        if (!sort.isEmpty()) {
            tooltip.append("\n\nSort: ");
            tooltip.append(sort);
        }
        String limit = limitText.getText().trim();
        if (!limit.isEmpty()) {
            tooltip.append("\n\nLimit: ");
            tooltip.append(limit);
        }
    }

    @Override
    public void onActivated(boolean activated) {
        super.onActivated(activated);
        if (activated) {
            // With the filter in use, the query field gets focus; otherwise the toggle button
            // does.
            if (isUseInJob()) queryText.setFocus();
            else toggleButton.setFocus();
        }
    }

    @Override
    protected List populateParams(Map map) {
        // Each field is checked independently, and all problems are returned instead of stopping
        // at the first.
        List errors = new ArrayList(3);
        String query = queryText.getText();
        // The query is not trimmed, so whitespace-only text still goes to validateSyntax, and the
        // default "{ }" is always checked.
        if (!query.isEmpty()) {
            String error = owner.jobRunner.validateSyntax(query);
            if (error == null) map.put("query", query);
                     else errors.add("[" + getTabName() + "] Query: " + error);
        }
        // The sort is trimmed both before the empty check and before it is stored.
        String sort = sortText.getText().trim();
        if (!sort.isEmpty()) {
            String error = owner.jobRunner.validateSyntax(sort);
            if (error == null) map.put("sort", sort);
                     else errors.add("[" + getTabName() + "] Sort: " + error);
        }
        if (!limitText.getText().trim().isEmpty()) {
            try {
                // Integer.decode accepts decimal, hex and octal forms: "0x10" gives 16 and "010"
                // gives 8. Zero and negative values are rejected, e.g. "-5" yields "[Input data]
                // Limit: Must be greater than 0".
                Integer limit = Integer.decode(limitText.getText().trim());
                if (limit > 0) map.put("limit", limit);
                else errors.add("[" + getTabName() + "] Limit: Must be greater than 0");
            }
            catch (NumberFormatException ex) {
                // Text that cannot be parsed, such as "ten", is quoted untrimmed in the message.
                errors.add("[" + getTabName() + "] Limit: Cannot parse number out of '" + limitText.getText() + "'");
            }
        }
        return errors;
    }

    /*
    AppState
     */

    public static String getSubordinateStateKey() {
        return "dataInTab";
    }

    @Override
    public AppState captureState() {
        return createState();
    }

    /**
     * Fills a new DataInTab through restoreControls and then saveState.
     */
    public final DataInTab createState() {
        DataInTab result = new DataInTab();
        restoreControls(result);
        saveState(result);
        return result;
    }
}
