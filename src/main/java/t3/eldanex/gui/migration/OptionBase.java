package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

/**
 * Common base for target option tabs; it adds nothing to TargetTab.
 */
abstract class OptionBase extends TargetTab {
    public OptionBase(Composite parent, final String intro) {
        super(parent, intro);
    }
}
