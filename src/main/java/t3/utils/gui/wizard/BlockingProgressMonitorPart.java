/*
 * Progress monitor part that also opens or closes JFace's shared blocked-operation dialog when the
 * monitor is blocked or unblocked, unless the helper's suppressDialogs flag is set. It tracks the
 * current task name so the dialog can show it.
 */
package t3.utils.gui.wizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class BlockingProgressMonitorPart extends ProgressMonitorPart {

    /**
     * Latest name from beginTask or setTaskName. A sub-task name is used only while no task name
     * is known.
     */
    String taskName = null;

    final DialogHelper helper;

    BlockingProgressMonitorPart(
            final DialogHelper helper,
            final Composite parent,
            final Layout layout,
            final boolean showInDialog) {
        super(parent, layout, showInDialog);
        this.helper = helper;
    }

    @Override
    public void setBlocked(final IStatus reason) {
        super.setBlocked(reason);
        if (!helper.suppressDialogs) {
            Dialog.getBlockedHandler().showBlocked(getShell(), this, reason, this.taskName);
        }
    }

    @Override
    public void clearBlocked() {
        super.clearBlocked();
        if (!helper.suppressDialogs) {
            Dialog.getBlockedHandler().clearBlocked();
        }
    }

    @Override
    public void beginTask(final String name, final int totalWork) {
        super.beginTask(name, totalWork);
        this.taskName = name;
    }

    @Override
    public void setTaskName(final String name) {
        super.setTaskName(name);
        this.taskName = name;
    }

    @Override
    public void subTask(final String name) {
        super.subTask(name);

        // Falls back to the sub-task name so the blocked dialog has a name to show when no task
        // name was given.
        if (this.taskName == null) {
            this.taskName = name;
        }
    }
}
