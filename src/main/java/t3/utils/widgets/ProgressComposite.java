package t3.utils.widgets;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.TextUtils2;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;

/**
 * Shown in place of results while an operation runs: a spinner, optionally the time elapsed since
 * the operation started, and a link that cancels it.
 */
public class ProgressComposite extends Composite {

    /**
     * Null when showTime is false; updateTime runs only while it is set.
     */
    private final Label timeLabel;

    private LocalDateTime startTime;

    /**
     * @param showSpinner Whether a spinner turns above the text.
     * @param showTime Whether the elapsed time is shown once a start time is set.
     * @param cancelAction Run when the user cancels; null shows no cancel link.
     */
    public ProgressComposite(Composite parent, int style, boolean showSpinner, boolean showTime, Runnable cancelAction) {
        super(parent, style);
        setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        // Empty rows above and below keep the content centred vertically.
        new Label(this, SWT.NONE).setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        if (showSpinner) {
            BusySpinner spinner = SpinnerFactory.createLoadingButton(this, SWT.NONE, SpinnerSize.Spinner32x32);
            // The spinner is held at the size it had when created, so the layout never stretches
            // it.
            spinner.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false)
                    .size(spinner.getSize().x, spinner.getSize().y).build());
            spinner.startAnimation();
        }

        Label message = new Label(this, SWT.CENTER);
        message.setText("Running...");
        message.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());

        if (showTime) {
            timeLabel = new Label(this, SWT.CENTER);
            timeLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        } else {
            timeLabel = null;
        }

        if (cancelAction != null) {
            Link cancelLink = new Link(this, SWT.NONE);
            cancelLink.setText("<a>Cancel</a>");
            cancelLink.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
            cancelLink.addSelectionListener(new RunnableSelectionListener(this, cancelAction));
        }

        new Label(this, SWT.NONE).setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
    }

    /**
     * Shows the time elapsed since the given start, updated every second while the composite
     * lives.
     */
    public void setStartTime(LocalDateTime startTime) {
        // Stored even without a time label, but the timer starts only when the label exists.
        this.startTime = startTime;
        if (timeLabel != null) {
            updateTime();
        }
    }

    private void updateTime() {
        // Ends the one-second chain once the composite is disposed; each pass schedules the next.
        // A null start time also stops it.
        if (isDisposed() || startTime == null) {
            return;
        }
        timeLabel.setText(TextUtils2.formatDuration(Duration.between(startTime, LocalDateTime.now()), true));
        // Lays the composite out again so the label's width follows the changed text.
        layout(true);
        getDisplay().timerExec(1000, this::updateTime);
    }
}
