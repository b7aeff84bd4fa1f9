/*
 * Builds the finalize() stage of the map-reduce screen. It has a header with an info toolbar and a
 * "Use finalize" check box, above a script editor seeded from a template resource. When a job is
 * assembled, populateParams validates the editor text through the owner's jobRunner. It then
 * either adds the text under the "finalize" key or reports an error prefixed with the tab name.
 * showInput and showOutput log telemetry and then ask the owner to run a sample job into a result
 * tab. State is captured into a FinalizeTab snapshot and restored from one through the
 * package-private constructor.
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
public final class DataTab extends MapReduceStageTab implements Displayable {

    protected ContentAssistHelper editor;
    private static final String TAG = "FinalizeTab";

    // Returns an instance that StatefulObject builds from the owner key when it can. Only a
    // freshly constructed tab is activated here; a returned one is handed back as is.
    public static DataTab create(MapReduceTab y) {
        KeyValues keys = new KeyValues("owner", y);
        //noinspection Duplicates
        DataTab result = (DataTab) StatefulObject.instantiateByKey(DataTab.class, keys);
        if (result == null) {
            result = new DataTab(y);
            result.activate();
        }
        return result;
    }

    public DataTab(MapReduceTab y) {
        super(y);
        buildLayout(this);
        // The stage starts disabled, and buildLayout has already unchecked the "Use finalize" box
        // through setUseInJob(false).
        enabled = false;
        tabItem.setToolTipText("Set the finalize(key, value) function");
    }

    // Restore path: the owner is read from the key-value data and the public constructor builds
    // the layout. Only then are the controls captured and the saved FinalizeTab applied, so the
    // state lands on widgets that already exist.
    DataTab(FinalizeTab tab, KeyValues data) {
        this((MapReduceTab)data.get("owner"));
        captureControls();
        restoreState(tab);
    }

    // Copies both the script text and the use-in-job flag from another finalize tab.
    public void copyFrom(DataTab o) {
        editor.setText(o.editor.getText());
        setUseInJob(o.isUseInJob());
    }

    @Override
    public String getTabName() {
        return "finalize()";
    }

    protected void buildLayout(Composite parent) {
        Composite header = new Composite(parent, SWT.NONE);
        header.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        // Four columns hold the label, the info toolbar and the check box on one row.
        header.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4).marginSize(5, 5).build());
        new Label(header, SWT.NONE).setText("finalize(key, reducedValue) function:");
        SwtUtils.createToolBar(header,
                TextUtils2.readResource(MapReduceTab.class, "/t3/eldanex/infotext/finalize_function_info.txt"));
        createCheckBox(header, "Use finalize");
        setUseInJob(false);

        SwtUtils.createSeparator(parent);

        @SuppressWarnings("deprecation") ContentAssistHelper ctrl = createJsonEditor(parent);
        editor = ctrl;
        editor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        setTemplate(TextUtils2.readResource(MapReduceTab.class, "/t3/eldanex/infotext/finalize_function_template.txt"));
        // This listener is attached after setTemplate, so loading the template text does not reach
        // it.
        editor.getDocument().addDocumentListener(new DocumentChangeListener(this));
        editor.addEditorFocusListener(new DataTabFocusListener(this));

        // Registers the editor with bindControl under the "finalizeFunction" key.
        bindControl(editor, "finalizeFunction");
    }

    public void setTemplate(String t) {
        editor.setText(t);
        updateSummary();
    }

    @Override
    protected List populateParams(Map map) {
        // The text is added only when validateFinalizeFunction returns null. Otherwise the message
        // gets the tab name as a prefix, e.g. an error "bad" becomes "[finalize()] bad". The list
        // holds at most one entry.
        List errors = new ArrayList(1);
        String js = editor.getText();
        String error = owner.jobRunner.validateFinalizeFunction(js);
        if (error == null) map.put("finalize", editor.getText());
                      else errors.add("[" + getTabName() + "] " + error);
        return errors;
    }

    @Override
    public void showInput() {
        TelemetryLogger.INSTANCE.logExecutedInputToStageInMapReduceScreen("FINALIZE",
            owner.retainResults, AppProperties.getInstance().getDefaultCollectionView().toString());
        // The flag passed to runJobToTab is false here and true in showOutput; the label names the
        // result tab.
        owner.runJobToTab("finalize() sample input", false);
    }

    @Override
    public void showOutput() {
        TelemetryLogger.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("FINALIZE",
            owner.retainResults, AppProperties.getInstance().getDefaultCollectionView().toString());
        owner.runJobToTab("finalize() sample output", true);
    }

    @Override
    public String getInputLabel() {
        return "Sample input to the finalize() function.\n\n" +
                "A custom map-reduce job will be submitted to the server with a limit of " + owner.getLimit();
    }

    @Override
    public String getOutputLabel() {
        return "Sample output of the finalize() function.\n\n" +
                "A custom map-reduce job will be submitted to the server with a limit of " + owner.getLimit();
    }

    public void updateSummary() {
        StringBuilder selections = new StringBuilder();
        String finalize = editor.getText().trim();
        if (!finalize.isEmpty()) {
            selections.append(finalize);
        }
    }

    @Override
    public void onActivated(boolean activated) {
        super.onActivated(activated);
        if (activated) {
            // Focus goes to the editor when finalize is in use; otherwise it goes to the toggle
            // button.
            if (isUseInJob()) editor.getViewer().getControl().setFocus();
                         else toggleButton.setFocus();
        }
    }

    /*
    AppState
     */

    public static String getSubordinateStateKey() {
        return "finalizeTab";
    }

    @Override
    public AppState captureState() {
        return createState();
    }

    // Builds a new FinalizeTab and fills it through restoreControls and then saveState.
    public final FinalizeTab createState() {
        FinalizeTab result = new FinalizeTab();
        restoreControls(result);
        saveState(result);
        return result;
    }
}
