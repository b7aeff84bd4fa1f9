/*
 * Shows an indeterminate progress bar beside a status message, both hidden until showMessage is
 * called. Each show or hide sets visibility and text together and then lays out the panel again,
 * so the label is resized to its new text. Hiding also clears the text. The panel draws its own
 * border when painted.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

class ProgressPanel {
    private final Composite panel;
    private final Label messageLabel;
    private final ProgressBar progressBar;

    ProgressPanel(Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(LayoutDataBuilder.createDefault().build());
        panel.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(6, 6, 5, 6).columns(2).build());

        panel.addPaintListener(event -> SwtUtils.drawBorder(event.gc, panel, false, true, true, true));

        progressBar = new ProgressBar(panel, SWT.INDETERMINATE);
        progressBar.setLayoutData(LayoutDataBuilder.createDefault().minimumSize(100, -1).build());

        messageLabel = new Label(panel, SWT.NONE);
        messageLabel.setLayoutData(LayoutDataBuilder.createDefault().build());

        hideMessage();
    }

    void showMessage(String message) {
        progressBar.setVisible(true);
        messageLabel.setVisible(true);
        messageLabel.setText(message);
        panel.layout();
    }

    void hideMessage() {
        progressBar.setVisible(false);
        messageLabel.setVisible(false);
        messageLabel.setText("");
        panel.layout();
    }
}
