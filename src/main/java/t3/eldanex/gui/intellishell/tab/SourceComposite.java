/*
 * An SWT composite that records its IntelliShellScriptTab and passes the parent and style to
 * Composite.
 */
package t3.eldanex.gui.intellishell.tab;

import org.eclipse.swt.widgets.Composite;

public class SourceComposite extends Composite {

    final IntelliShellScriptTab owner;

    public SourceComposite(IntelliShellScriptTab owner, Composite parent, int style) {
        super(parent, style);
        this.owner = owner;
    }
}
