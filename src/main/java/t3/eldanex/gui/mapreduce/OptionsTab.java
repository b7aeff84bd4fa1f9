/*
 * Stage tab holding the job's output settings inside a scrolled panel: output action, output
 * collection and database, the sharded and non-atomic flags, and a preview limit. Controls are
 * bound to state keys with bindControl, each edit marks the owner modified, and focus on them sets
 * the owner's focus area to STAGES. The chosen output action decides which controls are enabled.
 * The output database combo shows display labels, which a bidirectional map converts to and from
 * real database names. populateParams turns the current choices into job parameters and returns
 * validation messages.
 */
package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection3;
import t3.utils.mapreduce.MapReduceOutAction;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public final class OptionsTab extends MapReduceStageTab {

    /**
     * Action applied by buildLayout when the tab is first built.
     */
    public final MapReduceOutAction defaultOutputAction = MapReduceOutAction.INLINE;
    public final boolean debugMode = false;
    public final boolean strictMode = false;

    /**
     * Current output action, kept in step with the combo by setOutput; updateEnabledState and
     * populateParams read this field rather than the combo.
     */
    protected MapReduceOutAction outputAction;

    protected Label outputCollectionLabel;
    protected Text outputCollectionText;

    Text previewLimitText;
    Combo outputActionCombo;
    /**
     * Holds the enum values in the same order as the combo items, so a combo index and an index in
     * this list name the same action.
     */
    protected List outputActions = new ArrayList<>();

    protected Label outputDatabaseLabel;
    protected Combo outputDatabaseCombo;
    /**
     * Maps each database's display label, as shown in the combo, to its actual name; inverse()
     * gives the label for a name.
     */
    private final BiMap databaseNames = HashBiMap.create();

    protected Button shardedButton;
    protected Button nonAtomicButton;

    private static final String TAB_KEY = "OptionsTab";

    /**
     * Returns the instance restored for this owner by the state framework, or builds a new one and
     * registers it with activate.
     */
    public static OptionsTab getInstance(MapReduceTab mapReduceTab) {
        // The "owner" entry is read back by the restoring constructor.
        KeyValues keyValues = new KeyValues("owner", mapReduceTab);
        OptionsTab result = (OptionsTab) StatefulObject.instantiateByKey(OptionsTab.class, keyValues);
        if (result == null) {
            result = new OptionsTab(mapReduceTab);
            result.activate();
        }
        return result;
    }

    public OptionsTab(MapReduceTab mapReduceTab) {
        super(mapReduceTab);
        buildLayout(this);
        tabItem.setToolTipText("Set the various options");
    }

    OptionsTab(OptionsTabState state, KeyValues keyValues) {
        // The owner comes from the "owner" entry that getInstance supplies.
        this((MapReduceTab) keyValues.get("owner"));
        captureControls();
    }

    @Override
    public String getTabName() {
        return "Options";
    }

    protected void buildLayout(Composite parent) {
        ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
        sc.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        Composite main = new Composite(sc, SWT.NONE);
        main.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        main.setLayout(GridLayoutBuilder.swtDefaults().marginSize(5, 5).build());

        buildOutputControls(main);
        // Applying the default output at once sets the combo selection and the enabled state of
        // the dependent controls. Because outMap is null, it also replaces the "<collection_name>"
        // hint with an empty string.
        setOutput(defaultOutputAction, null);

        sc.setContent(main);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        // With both expand flags set, this minimum size, taken from the content's preferred size,
        // makes scroll bars appear only when the tab is smaller than that.
        sc.setMinSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    protected void buildOutputControls(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.swtDefaults().columns(3).build());
        panel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        FocusListener focus = new OptionsTabFocusListener(this);
        SelectionListener sel = new OptionsStagesSelectListener(this);

        Label label = new Label(panel, SWT.NONE);
        label.setText("Output action:");

        outputActionCombo = SwtUtils.createCombo(panel);
        outputActionCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        // Combo items and outputActions are filled in the same loop, which keeps their indexes
        // aligned.
        for (MapReduceOutAction mode : MapReduceOutAction.values()) {
            outputActionCombo.add(mode.toString());
            outputActions.add(mode);
        }

        outputActionCombo.addSelectionListener(new JobSelectionListener(this));
        outputActionCombo.addFocusListener(focus);

        // One help paragraph per mode, separated by blank lines; get() relies on MapReduceOutAction having
        // at least one value.
        String helpItems = Arrays.asList(MapReduceOutAction.values())
                .stream().map(m -> m.toString().toUpperCase() + ": " + m.getHelp())
                .reduce((s1, s2) -> s1 == null ? s2 : s1 + "\n\n" + s2).get();

        // Joining a single string returns it unchanged. This combined tooltip is replaced by the
        // current action's help once setOutput calls updateEnabledState.
        outputActionCombo.setToolTipText(String.join("\n\n", helpItems));
        SwtUtils.createToolBar(panel, helpItems);

        outputActionCombo.addModifyListener(e -> owner.setModified(true));
        bindControl(outputActionCombo, "outputAction");

        // Output collection
        outputCollectionLabel = new Label(panel, SWT.NONE);
        outputCollectionLabel.setText("Output collection:");

        outputCollectionText = new Text(panel, SWT.BORDER);
        outputCollectionText.setText("<collection_name>");
        outputCollectionText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        outputCollectionText.selectAll();

        SwtUtils.createToolBar(panel, "The collection to export the results. Will be created if it does not already exist.");

        outputCollectionText.addModifyListener(e -> owner.setModified(true));
        outputCollectionText.addFocusListener(focus);
        bindControl(outputCollectionText, "outputCollection");

        // Output database
        outputDatabaseLabel = new Label(panel, SWT.NONE);
        outputDatabaseLabel.setText("Output database:");

        outputDatabaseCombo = SwtUtils.createCombo(panel);
        outputDatabaseCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        SwtUtils.createToolBar(panel, "The name of the database that you want the map-reduce operation to write its output.\n\nBy default this will be the same database as the input collection.");

        outputDatabaseCombo.addModifyListener(e -> owner.setModified(true));

        outputDatabaseCombo.addFocusListener(focus);

        // Runs while the combo is still empty, so nothing is selected yet and the owner's current
        // database becomes the initial selection.
        selectCurrentDatabase();
        bindControl(outputDatabaseCombo, "outputDatabase");

        // Buttons
        Composite bpanel = new Composite(panel, SWT.NONE);
        bpanel.setLayout(GridLayoutBuilder.swtDefaults().columns(8).build());
        bpanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(3, 1).create());

        shardedButton = SwtUtils.createButton(bpanel);
        shardedButton.setText("Sharded output");
        shardedButton.setSelection(false);
        SwtUtils.createToolBar(bpanel, "If checked *and* you have enabled sharding on output database, the map-reduce operation will shard the output collection using the _id field as the shard key.");

        shardedButton.addSelectionListener(new UnwindListener(this));
        shardedButton.addFocusListener(focus);
        shardedButton.addSelectionListener(sel);
        bindControl(shardedButton, "sharded");

        label = new Label(bpanel, SWT.NONE);
        label.setText("   ");

        nonAtomicButton = SwtUtils.createButton(bpanel);
        nonAtomicButton.setText("Non-atomic");
        nonAtomicButton.setSelection(false);
        SwtUtils.createToolBar(bpanel, "By default unchecked. The map-reduce operation locks the database during post-processing. If checked, the post-processing step prevents MongoDB from locking the database: during this time, other clients will be able to read intermediate states of the output collection.\n\nThis applies only to the merge and reduce output modes, which may take minutes to execute.");

        nonAtomicButton.addSelectionListener(new EnableOnSelectListener(this));
        nonAtomicButton.addFocusListener(focus);
        nonAtomicButton.addSelectionListener(sel);

        bindControl(nonAtomicButton, "nonAtomic");

        label = new Label(bpanel, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        buildPreviewControls(bpanel);
    }

    // Database stuff

    void selectCurrentDatabase() {
        // The name is read first, while the old items and selection are still in place, and is
        // reselected by its label after the items are replaced.
        String currentDatabase = getSelectedDatabase();
        loadDatabaseNames();
        populateDatabaseCombo();

        // resolveDatabaseName turns the name into its label, or keeps the name when no label is
        // known; indexOf gives -1 when that text is not among the items.
        int current = outputDatabaseCombo.indexOf(resolveDatabaseName(currentDatabase));
        outputDatabaseCombo.select(current);
    }

    // Maps the display label of each database of the connection to its name.
    private void loadDatabaseNames() {
        // Without a connection, the map ends up empty and the combo gets no items.
        List dbNames = owner.getConnection() != null ? new ArrayList<>(owner.getConnection().getDatabaseNames()) : new ArrayList<>();
        databaseNames.clear();

        dbNames.forEach((dbName) -> {
            String display = Connection3.databaseLabel(owner.getConnection(), (String) dbName);
            databaseNames.put(display, dbName);
        });
    }

    // Load combo with names of the databases.
    void populateDatabaseCombo() {
        // Labels are sorted in natural string order, so the combo order does not follow the
        // connection's listing order.
        outputDatabaseCombo.setItems((String[]) databaseNames.keySet().stream().sorted().toArray(i -> new String[i]));
    }

    // Preview controls
    protected void buildPreviewControls(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.swtDefaults().columns(2).build());
        panel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        Label label = new Label(panel, SWT.NONE);
        label.setText("Preview limit:");
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(128 * 1024, 16 * 1024 * 1024).create());

        previewLimitText = new Text(panel, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
        // Default preview limit, bound under the "limit" key.
        previewLimitText.setText("50");
        previewLimitText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        previewLimitText.addModifyListener(e -> owner.setModified(true));
        previewLimitText.addFocusListener(new OptionsTabFocusListener(this));

        bindControl(previewLimitText, "limit");

        SwtUtils.createToolBar(parent, "Number of documents to show when viewing intermediate steps of the map-reduce process.\n\nThese are inline results of custom map-reduce jobs which are limited to maximum BSON document size");
    }

    public void setOutput(MapReduceOutAction output, String outMap) {
        // A null outMap is treated as empty.
        outMap = Strings.nullToEmpty(outMap);

        if (output == null) {
            // Without an explicit action, a blank collection name means INLINE and any other name
            // means MERGE. For example, setOutput(null, "results") selects MERGE and puts
            // "results" in the collection field.
            output = outMap.isEmpty() ? MapReduceOutAction.INLINE : MapReduceOutAction.MERGE;
        }

        // indexOf relies on outputActions matching the combo order.
        outputActionCombo.select(outputActions.indexOf(output));
        outputAction = output;

        outputCollectionText.setText(outMap);

        updateEnabledState();
    }

    protected void updateEnabledState() {
        outputActionCombo.setToolTipText(outputAction != null ? outputAction.getHelp() : "");
        // INLINE disables the output collection, database and sharding controls. The non-atomic
        // button is enabled only for MERGE and REDUCE, so every other action leaves it disabled.
        outputCollectionLabel.setEnabled(outputAction != MapReduceOutAction.INLINE);
        outputCollectionText.setEnabled(outputAction != MapReduceOutAction.INLINE);
        outputDatabaseLabel.setEnabled(outputAction != MapReduceOutAction.INLINE);
        outputDatabaseCombo.setEnabled(outputAction != MapReduceOutAction.INLINE);
        shardedButton.setEnabled(outputAction != MapReduceOutAction.INLINE);
        nonAtomicButton.setEnabled(outputAction == MapReduceOutAction.MERGE || outputAction == MapReduceOutAction.REDUCE);
    }

    public void selectDatabase(String db) {
        // Returns quietly once the combo is disposed.
        if (outputDatabaseCombo.isDisposed()) {
            return;
        }
        // Takes a database name, maps it to its label (or uses it as is when unknown), and changes
        // the selection only when that label is present.
        int index = outputDatabaseCombo.indexOf((String) databaseNames.inverse().getOrDefault(db, db));
        if (index != -1) {
            outputDatabaseCombo.select(index);
        }
    }

    public String getSelectedDatabase() {
        int index = outputDatabaseCombo.getSelectionIndex();
        // The map is loaded lazily, so a label can be translated even if no load has happened yet.
        if (databaseNames.isEmpty()) {
            loadDatabaseNames();
        }

        // With no selection, the owner's database name is returned; otherwise the selected label
        // is mapped back to its name.
        return index != -1 ? (String) databaseNames.get(outputDatabaseCombo.getItem(index)) : owner.getDatabaseName();
    }

    private String resolveDatabaseName(String db) {
        return (String) databaseNames.inverse().getOrDefault(db, db);
    }

    // events
    @Override
    public void onActivated(boolean caret) {
        super.onActivated(caret);
        // When the tab is selected, focus goes to the output action combo.
        if (caret) {
            outputActionCombo.setFocus();
        }
    }

    @Override
    protected List populateParams(Map params) {
        // These three entries are added on every call, before any check, even when validation
        // later fails.
        params.put("outAction", outputAction);
        params.put("inputDB", owner.getDatabaseName());
        params.put("mapReduce", owner.getCollectionName());

        List errors = new ArrayList(1);

        // An empty input collection adds an error and asks the owner to refresh its collection
        // list; validation still continues.
        if (owner.getCollectionName().isEmpty()) {
            errors.add("[Map-Reduce] Input collection required");
            owner.refreshCollections();
        }

        // Inline output needs no target, so at most the input-collection message can be returned
        // here.
        if (outputAction == MapReduceOutAction.INLINE) {
            return errors;
        }

        String out = outputCollectionText.getText().trim();

        // Checks run in order and only the first failing one is reported. For example,
        // "system.users" yields "[Options] Collection name cannot start with 'system.'" and no
        // "out" entry.
        if (out.isEmpty()) {
            errors.add("[" + getTabName() + "] Output collection missing");
        } else if (out.startsWith("$")) {
            errors.add("[" + getTabName() + "] Collection name cannot start with '$'");
        } else if (out.startsWith("system.")) {
            errors.add("[" + getTabName() + "] Collection name cannot start with 'system.'");
        } else if (out.startsWith(".")) {
            errors.add("[" + getTabName() + "] Collection name cannot start with '.'");
        } else {
            params.put("out", out);
        }

        // db is added even when the collection name was rejected. sharded and nonAtomic are added
        // only while their buttons are enabled, which depends on the output action.
        params.put("db", getSelectedDatabase());
        if (shardedButton.isEnabled()) {
            params.put("sharded", shardedButton.getSelection());
        }
        if (nonAtomicButton.isEnabled()) {
            params.put("nonAtomic", nonAtomicButton.getSelection());
        }
        return errors;
    }

    // Stateful
    public static String getSubordinateStateKey() {
        return "optionsTab";
    }

    /**
     * Returns a new OptionsTabState on each call, built through restoreControls and then
     * resetState; captureState returns it.
     */
    public final OptionsTabState saveToState() {
        OptionsTabState snapshot = new OptionsTabState();
        this.restoreControls(snapshot);
        this.resetState(snapshot);
        return snapshot;
    }

    private void resetState(OptionsTabState snapshot) {
    }

    private void loadState(OptionsTabState snapshot) {
        outputAction = MapReduceOutAction.fromString((String) snapshot.get("outAction"));
        updateEnabledState();
    }

    @Override
    public AppState captureState() {
        return saveToState();
    }
}
