/*
 * Stage tab for the job's reduce(key, values) function: a header with help and a "Use reduce"
 * checkbox sits above a JSON editor filled from a template. forOwner reuses a tab restored by the
 * state framework, or creates and activates a new one. populateParams validates the code through
 * the owner's job runner before adding it as "reduce". showInput and showOutput log telemetry,
 * then ask the owner to run a preview job or a job into a tab, each named after the sample.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TextUtils2;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Tab for the map-reduce reduce() function.
 */
public final class ReduceFunctionTab extends MapReduceStageTab implements Displayable {

  protected ContentAssistHelper editor;
  
  private static final String TAB_ID = "ReduceFunctionTab";
  
  /**
   * Returns a restored or new tab for the given owner.
   */
  public static ReduceFunctionTab forOwner(MapReduceTab owner) {
    // The "owner" entry is what the restoring constructor reads back.
    KeyValues kv = new KeyValues("owner", owner);
    ReduceFunctionTab tab = (ReduceFunctionTab) StatefulObject.instantiateByKey(ReduceFunctionTab.class, kv);
    if (tab == null) { // no saved instance found
      tab = new ReduceFunctionTab(owner);
      tab.activate();
    }
    return tab;
  }
  
  /**
   * Creates the tab content for the given owner.
   */
  public ReduceFunctionTab(MapReduceTab owner) {
    super(owner);
    tabItem.setToolTipText("Set the reduce(key, values) function");
    createControls(this);
  }
  
 ReduceFunctionTab(ReduceFunctionTabState state, KeyValues kv) {
    // The delegated constructor builds every control before they are captured and the saved state
    // is applied.
    this((MapReduceTab)kv.get("owner"));
    captureControls();
    restoreState(state);
  }
  
  @Override
  public String getTabName() {
    return "reduce()"; 
  }
    
  /**
   * Creates the content.
   */
  protected void createControls(Composite stack) {
    
    Composite topLabel = new Composite(stack, SWT.NONE);
    topLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    // Four columns hold the label, the help tool bar and the checkbox added by createCheckBox.
    topLabel.setLayout(GridLayoutBuilder.create().columns(4).spacing(5, 5).build());
    
    Label label = new Label(topLabel, SWT.NONE);
    label.setText("reduce(key, values) function:");
    
    SwtUtils.createToolBar(topLabel, TextUtils2.readResource(MapReduceTab.class, "/t3/eldanex/infotext/reduce_function_info.txt"));
    
    createCheckBox(topLabel, "Use reduce");
    SwtUtils.createSeparator(stack);
    
    editor = createJsonEditor(stack);
    editor.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    
    // Add preset template code
    editor.setText(TextUtils2.readResource(MapReduceTab.class, "/t3/eldanex/infotext/reduce_function_template.txt"));
    editor.addEditorFocusListener(new StagesFocusListenerReduce(this));
    // The editor is bound under "reduceFunction" once the template text is already in it.
    bindControl(editor, "reduceFunction");
  }

  @Override
  protected List populateParams(Map params) {
    List errors = new ArrayList(1);
    // validateReduceFunction returns null when the code is accepted. Otherwise the message is
    // returned as "[reduce()] " plus the message, and no "reduce" entry is added.
    String message = owner.jobRunner.validateReduceFunction(editor.getText());
    if (message == null) {
      // All good
      params.put("reduce", editor.getText());
    }
    else {
      // There were errors
      errors.add("[" + getTabName() + "] " + message);
    }
    return errors;
  }
  
  @Override
  public void showInput() {
    // Telemetry records the stage, the owner's retainResults flag and the default collection view
    // before the job is started.
    TelemetryLogger.INSTANCE.logExecutedInputToStageInMapReduceScreen("REDUCE", owner.retainResults, AppProperties.getInstance().getDefaultCollectionView().toString());
    // Run a preview job on the tab contents
    String name = "reduce() sample input";
    // Input sampling goes through runPreviewJob, while showOutput uses runJobToTab.
    owner.runPreviewJob(name, false);
  }
  
  @Override
  public void showOutput() {
    TelemetryLogger.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("REDUCE", owner.retainResults, AppProperties.getInstance().getDefaultCollectionView().toString());
    String name = "reduce() sample output";
    owner.runJobToTab(name, false);
  }

  @Override
  public String getInputLabel() {
    // The owner's limit is read each time the label is built.
    return "Sample the data fed into the reduce() function.\n\nA custom map-reduce job will be submitted to the server with a limit of "
        + owner.getLimit();
  }

  @Override
  public String getOutputLabel() {
    return "Sample the output of the reduce() function.\n\nA custom map-reduce job will be submitted to the server with a limit of "
        + owner.getLimit();
  }
  
  @Override
  public void onActivated(boolean activated) {
    super.onActivated(activated);
    if (activated) {
      // Activation moves focus straight into the editor's text control.
      editor.getViewer().getControl().setFocus();
    }
  }
  
  public static String getSubordinateStateKey() {
    return "reduceFunctionTab";
  }
  
  /**
   * Returns a new ReduceFunctionTabState on each call, filled through restoreControls and then
   * saveState.
   */
  public final ReduceFunctionTabState createState() {
    ReduceFunctionTabState state = new ReduceFunctionTabState();
    restoreControls(state);
    saveState(state);
    return state;
  }
  
  @Override
  public AppState captureState() {
    return createState();
  }
}
