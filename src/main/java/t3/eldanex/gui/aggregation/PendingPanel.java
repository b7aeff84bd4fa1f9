/*
 * Placeholder panel for a pending aggregation. Its toolbar is disabled and holds only a disabled
 * Execute item added before the inherited ones. Its content is one progress display wired to the
 * refresh callback. startTimer passes a start time to that display.
 */
package t3.eldanex.gui.aggregation;

import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.ToolBarComposite;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ProgressComposite;

public class PendingPanel extends ToolBarComposite {

    protected Runnable refreshCallback;
    private ProgressComposite progress;

    public PendingPanel(Composite parent, Runnable refreshCallback) {
        super(parent, false);
        this.refreshCallback = refreshCallback;
        // Called here, after the callback field is set, so that the progress composite is created
        // with the callback.
        onContentReady();
    }

    @Override
    protected void onContentReady() {
        contentComposite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(1).build());
        // A one-column grid with no margins holds the single progress composite.
        progress = new ProgressComposite(contentComposite, SWT.NONE, true, true, this.refreshCallback);

        toolBar.setEnabled(false);
    }

    @Override
    protected void onToolBarReady() {
        final ToolItem runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
        runItem.setToolTipText("Execute");
        runItem.setEnabled(false);

        super.onToolBarReady();
    }

    public void startTimer(LocalDateTime timerStart) {
        // Relies on onContentReady having created progress, which the constructor ensures.
        progress.setStartTime(timerStart);
    }
}
