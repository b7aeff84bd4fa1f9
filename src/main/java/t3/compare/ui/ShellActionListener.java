package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Shell;

/**
 * Selection adapter holding a comparison set, a shell and a compare task.
 */
public class ShellActionListener extends SelectionAdapter {
    /**
     * These fields are only stored by the constructor, and no selection handling is overridden
     * here.
     */
    private ComparisonSet sourceView;
    private Shell shell;
    private BaseCompareTask dialog;

    public ShellActionListener(ComparisonSet v, Shell s, BaseCompareTask d) {
        this.sourceView = v;
        this.shell = s;
        this.dialog = d;
    }

}
