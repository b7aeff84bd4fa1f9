/*
 * Provides the map() stage: a header label with an info toolbar above a script editor preloaded
 * from a template resource. populateParams validates the script through the owner's jobRunner and
 * stores it under the "map" key. The stage's input is not computed here: showInput and
 * getInputLabel defer to the QueryOptions tab, and use its filtered output when that stage is in
 * use. Output comes from a preview job that the owner runs. State is captured into a
 * MapFunctionTab snapshot.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TextUtils2;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

@SuppressWarnings({"Duplicates"})
public final class MapOptions extends MapReduceStageTab implements Displayable {

    protected ContentAssistHelper editor;
    private static final String TAG = "MapFunctionTab";

    // Returns an instance from StatefulObject for this owner when one comes back; otherwise it
    // builds a new tab and activates it.
    public static MapOptions create(MapReduceTab y) {
        KeyValues keys = new KeyValues("owner", y);
        //noinspection Duplicates
        MapOptions result = (MapOptions) StatefulObject.instantiateByKey(MapOptions.class, keys);
        if (result == null) {
            result = new MapOptions(y);
            result.activate();
        }
        return result;
    }

    // The tooltip is set before buildLayout runs; buildLayout fills this composite with the header
    // and the editor.
    public MapOptions(MapReduceTab y) {
        super(y);
        tabItem.setToolTipText("Set the map() function");
        buildLayout(this);
    }

    // Restore path: the owner is read from the key-value data, the public constructor builds the
    // layout, and then captureControls runs.
    MapOptions(MapFunctionTab tab, KeyValues data) {
        this((MapReduceTab)data.get("owner"));
        captureControls();
    }

    @Override
    public String getTabName() {
        return "map()";
    }

    protected void buildLayout(Composite parent) {
        Composite header = new Composite(parent, SWT.NONE);
        header.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        // Two columns hold the label and the info toolbar; this stage has no use-in-job check box.
        header.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).marginSize(5, 5).build());
        new Label(header, SWT.NONE).setText("map() function:");
        SwtUtils.createToolBar(header,
                TextUtils2.readResource(MapReduceTab.class, "/t3/eldanex/infotext/map_function_info.txt"));

        SwtUtils.createSeparator(parent);

        @SuppressWarnings("deprecation") ContentAssistHelper ctrl = createJsonEditor(parent);
        editor = ctrl;
        editor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        editor.setText(TextUtils2.readResource(MapReduceTab.class, "/t3/eldanex/infotext/map_function_template.txt"));
        editor.addEditorFocusListener(new StagesFocusListener(this));

        bindControl(editor, "mapFunction");
    }

    @Override
    protected List populateParams(Map map) {
        List errors = new ArrayList(1);
        String js = editor.getText();
        // A null result means the script is valid, and it is stored under "map". Otherwise nothing
        // is stored and the error gets a prefix, e.g. "msg" becomes "[map()] msg".
        String error = owner.jobRunner.validateMapFunction(js);
        if (error == null) map.put("map", editor.getText());
                  else errors.add("[" + getTabName() + "] " + error);
        return errors;
    }

    @Override
    public void showInput() {
        TelemetryLogger.INSTANCE.logExecutedInputToStageInMapReduceScreen("MAP",
            owner.retainResults, AppProperties.getInstance().getDefaultCollectionView().toString());
        // The map input is the Input data stage's result: its filtered output when its filter is
        // in use, the raw collection otherwise.
        QueryOptions predecessor = (QueryOptions)owner.findOption(QueryOptions.class);
        if (predecessor.isUseInJob()) predecessor.showOutput();
            else predecessor.showInput();
    }

    @Override
    public void showOutput() {
        TelemetryLogger.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("MAP",
            owner.retainResults, AppProperties.getInstance().getDefaultCollectionView().toString());
        // Runs the owner's preview job with true as the flag; the label names the result tab.
        owner.runPreviewJob("map() sample output", true);
    }

    @Override
    public String getOutputLabel() {
        return "Sample the output of the map() function per document input.\n\n" +
                "A custom map-reduce job will be submitted to the server with a limit of " + owner.getLimit();
    }

    @Override
    public String getInputLabel() {
        QueryOptions predecessor = (QueryOptions)owner.findOption(QueryOptions.class);
        // With no Input data stage, the interface's default label is used. When its filter is in
        // use, a fixed text describes the processed documents. Otherwise its own label, "Show
        // input collection", is reused.
        if (predecessor == null) return Displayable.super.getInputLabel();
        if (predecessor.isUseInJob()) return "Show the documents that will be processed by the map function";
        return predecessor.getInputLabel();
    }

    @Override
    public void onActivated(boolean b) {
        super.onActivated(b);
        // Every activation moves focus to the editor's text control.
        if (b) editor.getViewer().getControl().setFocus();
    }

    /*
    AppState
     */

    public static String getSubordinateStateKey() {
        return "mapFunctionTab";
    }

    @Override
    public AppState captureState() {
        return createState();
    }

    // Fills a new MapFunctionTab through restoreControls only.
    public final MapFunctionTab createState() {
        MapFunctionTab result = new MapFunctionTab();
        restoreControls(result);
        return result;
    }
}
