/*
 * Composite holding an execution-time icon and a right-aligned formatted duration. It stays hidden
 * until a non-empty duration text is set. A hover tooltip shows the start, end and elapsed times,
 * but only when all three are set. Call setStartTime before setEndTime, because setting the start
 * clears the end.
 */
package app.utils.gui;

import static t3.utils.widgets.GridLayoutBuilder.withPlatformSpacing;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.TextUtils2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A label with an execution time icon and a formatted duration.
 */
public class DurationLabel extends Composite
{
    protected Label iconLabel;
    protected Label timeLabel;
    protected Duration duration = Duration.ZERO;
    /**
     * Null while no tooltip is open; the close callback passed to ValueEditorHost sets it back to
     * null.
     */
    protected ValueEditorHost tooltip;
    protected LocalDateTime startTime;
    protected LocalDateTime endTime;

    public DurationLabel(Composite parent, int style)
    {
        super(parent, style);
        this.setLayout(withPlatformSpacing().columns(2).build());

        // The icon is on the left:
        iconLabel = new Label(this, SWT.NONE);
        iconLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.END).span(1, 1).grab(true, false).build());
        Image executionTimeImage = IconRegistry2.getIcon(GuiIcon.ExecutionTime);
        iconLabel.setImage(executionTimeImage);

        // The text is right-aligned:
        timeLabel = new Label(this, SWT.NONE);
        timeLabel.setAlignment(SWT.RIGHT);
        // The width hint is measured from the zero-duration text, so the label reserves that width
        // from the start.
        timeLabel.setText(String.format(" %s", TextUtils2.formatDuration(Duration.ZERO, true)));
        Point size = timeLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        GridData gridData = LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.END).span(1, 1).grab(true, false).build();
        gridData.heightHint = -1;
        gridData.widthHint = size.x;
        timeLabel.setLayoutData(gridData);

        // Hidden until setText receives a non-empty value.
        setVisible(false);

        timeLabel.addMouseTrackListener(new HoverTrackAdapter(this));
    }

    /**
     * Null or empty text hides the whole composite, icon included, rather than showing a blank
     * label.
     */
    private void setText(String value)
    {
        // Don't display any text if it has no value:
        if (null == value || value.isEmpty())
        {
            setVisible(false);
            timeLabel.setText("");
        }
        else
        {
            setVisible(true);
            timeLabel.setText(value);
        }
    }

    final void showTooltip(MouseEvent e)
    {
        // Closes any earlier tooltip first, so at most one is open.
        hideTooltip();

        // Without both timestamps and a duration, no tooltip is made.
        if (startTime != null && endTime != null && duration != null)
        {
            // Make the dialog:
            tooltip = new ValueEditorHost(new Point(0, 0), timeLabel.getShell(), timeLabel,
                    null,
                    ()-> tooltip = null,
                    false,
                    true, null);

            StyledString time = new StyledString();
            String startedText = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z")
                    .withZone(ZoneId.systemDefault())
                    .format(startTime);
            TextUtils2.appendLine(time, TextUtils2.styledKeyField("Time started:", startedText));

            String endText = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z")
                    .withZone(ZoneId.systemDefault())
                    .format(endTime);
            TextUtils2.appendLine(time, TextUtils2.styledKeyField("Time finished:", endText));

            TextUtils2.appendLine(time, TextUtils2.styledKeyField("Time elapsed:", TextUtils2.formatDuration(duration, true)));
            tooltip.setStyledText(time);
            // The location is computed only after the text is set, because computeTooltipLocation
            // reads the tooltip's size.
            tooltip.setLocation(computeTooltipLocation(timeLabel));
            tooltip.setVisible(true);
        }
    }

    public void hideTooltip()
    {
        if (tooltip != null)
            tooltip.close();
    }

    public void setDuration(Duration value)
    {
        setDurationWithFormat(value, true);
    }

    public void setDurationWithFormat(Duration value, boolean displayMillis)
    {
        duration = value;

        String text;
        // A null duration hides the label. A duration below one millisecond, such as 500
        // microseconds, has toMillis() equal to 0 and is formatted as 0.
        if (value == null)
            text = null;
        else if (value.isZero() || value.toMillis() == 0)
            text = TextUtils2.formatDuration(0L, displayMillis);
        else
            text = TextUtils2.formatDuration(value, displayMillis);

        setText(text);
    }

    /** This can be null */
    public void setStartTime(LocalDateTime startTime)
    {
        // A new start invalidates any earlier end, so the tooltip stays off until setEndTime is
        // called again.
        this.startTime = startTime;
        this.endTime = null;
    }

    public void setEndTime(LocalDateTime endTime)
    {
        this.endTime = endTime;
    }

    /**
     * Maps the control to display coordinates through its parent, then aligns the right edges and
     * moves the tooltip up by its height plus 5. For example, a control at (300,200), 80 wide,
     * with a tooltip of 150x40 gives x=300+80-150=230 and y=200-45=155.
     */
    protected Point computeTooltipLocation(Control control)
    {
        // Find our parent to compute the location:
        Point target;
        Control parent = control.getParent();
        if (parent != null)
            target = parent.toDisplay(control.getLocation());
        else
            target = control.getLocation();

        // Align the right edge of the tooltip with the right edge of the control:
        Point toolSize = tooltip.getTooltipSize();
        target.x += control.getSize().x - toolSize.x;
        // Place it above the target:
        target.y -= toolSize.y + 5;

        return target;
    }

    public DurationLabel withLayoutData()
    {
        // Centered in its cell and grabbing no extra space.
        GridData gridData = LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(false, false).span(1, 1).build();
        setLayoutData(gridData);
        return this;
    }
}
