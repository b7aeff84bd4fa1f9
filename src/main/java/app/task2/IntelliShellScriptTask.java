/*
 * Runs a ScriptJob of IntelliShell units as a task. Instances come from the static factories
 * create and fromMap9, which call activate after construction. The package-private Map constructor
 * rebuilds the job from the "intelliShellScriptJob" entry that toMap writes. run and
 * execute(context, schedule) open the script tab, while execute(boolean) passes the job to the
 * application window. The job field is final, so copyTask builds a new task around
 * job.duplicate().
 */
package app.task2;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import t3.eldanex.gui.scriptjob.model.JobUnit;
import t3.eldanex.gui.scriptjob.model.ScriptJob;
import app.model.Displayable;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import t3.utils.dock.tabs.ExecutionContext;
import app.utils.state.AppState;

public class IntelliShellScriptTask extends Task {

    /**
     * toMap writes this, but the Map constructor does not check it.
     */
    private static final int VERSION = 1;
    private final ScriptJob job;
    private static final String TYPE_NAME = "IntelliShellScriptTask";

    /**
     * Constructs and then calls activate; the two-argument constructor is private, so outside
     * callers come through here.
     */
    public static IntelliShellScriptTask create(String name, ScriptJob job) {
        IntelliShellScriptTask task = new IntelliShellScriptTask(name, job);
        task.activate();
        return task;
    }

    /**
     * Rebuilds a saved task from its map and then calls activate, like create.
     */
    public static IntelliShellScriptTask fromMap9(Map map) {
        IntelliShellScriptTask task = new IntelliShellScriptTask(map);
        task.activate();
        return task;
    }

    private IntelliShellScriptTask(String name, ScriptJob job) {
        super(name);
        this.job = job;
    }

    IntelliShellScriptTask(Map map) {
        super(map);
        job = new ScriptJob((Map)map.get("intelliShellScriptJob"));
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        map.put("intelliShellScriptJob", job.toMap());
        return map;
    }

    @Override
    public void run(ExecutionContext context) {
        OpenTabManager.getInstance().openIntelliShellScript(context, this, false);
    }

    /**
     * Opens the same tab as run, but passes the schedule flag instead of false.
     */
    public void execute(ExecutionContext context, boolean schedule) {
        OpenTabManager.getInstance().openIntelliShellScript(context, this, schedule);
    }

    @Override
    public void execute(boolean schedule) {
        // Passes the job and the schedule flag to applyEditorOption, without checking canRun.
        AppWindow.getInstance().applyEditorOption(this.job, schedule);
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.INTELLISHELL_SCRIPT;
    }

    @Override
    public List getReferencedIds() {
        // One source id per unit, in unit order; duplicate ids are kept.
        return (List) job.getUnits().stream().map(u -> ((JobUnit) u).getSourceId()).collect(Collectors.toList());
    }

    @Override
    public String getDescription() {
        StringBuilder descriptionBuilder = new StringBuilder();
        descriptionBuilder.append("IntelliShell Script\n");
        // Lists at most 10 units. For example, 14 units give Unit 1 to Unit 10 and then "And 4
        // more units".
        int helpPreviewLimit = 10;
        helpPreviewLimit = Math.min(helpPreviewLimit, job.getUnits().size());
        for (int i = 0; i < helpPreviewLimit; i++) {
            JobUnit unit = (JobUnit) job.getUnits().get(i);
            descriptionBuilder.append(String.format("\nUnit %d:\n", i + 1));
            descriptionBuilder.append(unit.describe());
        }
        if (helpPreviewLimit < job.getUnits().size())
            descriptionBuilder.append(String.format("And %d more units", job.getUnits().size() - helpPreviewLimit));
        return descriptionBuilder.toString();
    }

    public ScriptJob getJob() {
        return job;
    }

    public IntelliShellScriptTask getTaskSnapshot() {
        return (IntelliShellScriptTask) super.copy(); //clones job
    }

    /**
     * Returns the same reference as getJob.
     */
    public ScriptJob getJobRef() {
        return job;
    }

    public IntelliShellScriptTask cloneWithJobCopy() {
        // Builds a new task with the same name around job.duplicate(); unlike create, it does not
        // call activate.
        return new IntelliShellScriptTask(getName(), this.job.duplicate());
    }

    @Override
    public AppState captureState() {
        AppState state = new IntelliShellScriptTaskState();

        //store the serialized task so that a new task can be restored from it
        state.put2("intelliShellScriptTaskMap", this.toMap());
        return state;
    }

    @Override
    public boolean canExecute(Shell shell) {
        // Asks for confirmation, giving the number of units in the job.
        return ConfirmDialogs.confirmIntelliShellScript(shell, this.job.getUnits().size(), JobMode.JOB_EXECUTION);
    }

    @Override
    public Task copyTask() {
        return this.cloneWithJobCopy();
    }

    @Override
    public Task copy() {
        return this.getTaskSnapshot();
    }

    @Override
    public Displayable getTypeInfo() {
        return getTaskType();
    }

}
