/*
 * Remembers, for each replica set name, whether the shell's redirect message should be off, and
 * applies that to the controller's shell. Once a name is marked true, it stays true for the
 * tracker's lifetime. An unknown name is settled by asking the view on the UI thread. Only a yes
 * is cached, so after a no the view is asked again on the next update.
 */
package t3.eldanex.gui.intellishell;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.utils.widgets.SwtUtils;

class ProgressTracker
{
    final IntelliShellController controller;
    /**
     * Keys are replica set names; only true is ever stored as a value.
     */
    private final HashMap results;

    ProgressTracker(IntelliShellController controller)
    {
        this.controller = controller;
        results = new HashMap();
    }

    public void update(String replSetName, boolean ready)
    {
        // Does nothing unless the controller reports a replica set and the name is non-blank.
        if (!controller.replicaSet || StringUtils.isBlank(replSetName)) {
            return;
        }
        boolean result;
        if (ready) {
            // Store this result in the map. This will override any previous
            // calls. Then show the "ready" state...
            results.put(replSetName, true);
        }
        if (results.containsKey(replSetName)) {
            applyResult(replSetName, (Boolean) results.get(replSetName));
        }
        else {
            result = evaluate(replSetName);
            if (result) {
                results.put(replSetName, true);
            }
            applyResult(replSetName, result);
        }
    }

    private void applyResult(String replSetName, Boolean result)
    {
        if (result) {
            controller.shell.disableRedirectMessage();
        }
        else {
            controller.shell.enableRedirectMessage(replSetName);
        }
    }

    private boolean evaluate(String replSetName)
    {
        AtomicBoolean result = new AtomicBoolean(false);
        // syncExec blocks the caller until the view answers on the UI thread; the AtomicBoolean
        // carries that answer out of the lambda.
        SwtUtils.syncExecOnDisplay(() -> {
            result.set(controller.view.confirmQueryAssist(replSetName));
        });
        return result.get();
    }
}
