package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

/**
 * Common base for target option tabs; it adds nothing to AbstractSqlOptionPanel.
 */
abstract class OptionBase extends AbstractSqlOptionPanel {
    public OptionBase(Composite parent, final String intro) {
        super(parent, intro);
    }
}
