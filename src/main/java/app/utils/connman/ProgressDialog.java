package app.utils.connman;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.ExceptionMessages;
import app.utils.Platform2;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * <p>This is a dialog that shows the progress of an operation,
 * such as a connection attempt, as a list of steps together
 * with their status.</p>
 *
 * <p>The basic layout is:</p>
 *
 * <pre><code>
 *   Connecting to (connection name)
 *   [========         ]
 *   ... update message ...
 *    [show details]   [OK]  [Cancel]
 * </code></pre>
 *
 * <p>where <code>[========]</code> is a progress bar, and
 * any element that is in square brackets is a button.  The
 * update message may be swapped out for the details area if
 * the user selects that button.</p>
 *
 * <p>The dialog also listens for ESC to cancel the operation.</p>
 */
public class ProgressDialog extends BaseDialog2
    implements ErrorReporter
{
    /**
     * Actions to perform when the dialog closes
     */
    private final LinkedHashSet closeActions = new LinkedHashSet();

    /**
     * The actions to perform if there is an indication that the
     * operation should be cancelled.
     */
    final LinkedHashSet cancelActions = new LinkedHashSet();

    /**
     * True if the dialog has been opened
     */
    boolean opened = false;

    /**
     * If this field is true, then we are done
     */
    private boolean finished = false;

    /**
     * If this is true, then open the window when a
     * message is received
     */
    private boolean autoOpen = true;

    /**
     * Set once the operation has been cancelled; the dialog then
     * no longer opens itself or shows results.
     */
    private boolean ready = false;

    /**
     * Whether the details area is shown initially
     */
    private boolean hideDetails;

    /**
     * Controls whether the window closes itself when the messages stop
     */
    private boolean closeOnDone;

    /**
     * The icon shown beside the status
     */
    private Image icon;

    /**
     * The information that points to which connection is currently
     * being attempted.
     */
    private String header = "", status = "";

    /**
     * The "show details" or "hide details" button.
     */
    private Button detailsButton;

    /**
     * Shows the latest update message while the details area is hidden.
     */
    private Label statusLabel;

    /**
     * The sash form that contains the details.  We
     * store it in the instance so that we can always get
     * back to the form.
     */
    ResizableSashForm detailsPane;

    /**
     * The table that displays the operations and their status
     */
    private Table table;

    /**
     * Text boxes holding the error details of each update
     */
    private Map errorTexts = new HashMap();

    /**
     * Stacks the progress bar so replaceProgressBar can swap in a finished bar in the same place.
     */
    private StackLayout stackLayout;

    /**
     * This is the widget that gets displayed when we have an indeterminate
     * quantity of progress.
     */
    private ProgressBar progressBar;

    /**
     * Our message updater.  All the work is deferred into this class
     */
    private MessageLog tracker = new MessageLog();

    /**
     * The table row of each update
     */
    private Map rowItems = Collections.synchronizedMap(new HashMap());

    /**
     * The worker thread that processes the queued updates
     */
    private Thread worker = null;

    /**
     * Cleared on dispose so the worker loop exits after its next wake-up.
     */
    private boolean running = true;

    /**
     * Build the dialog with the given shell as parent. The dialog will
     * be initially hidden.
     * <p>
     * @param parentShell the parent shell, or <code>null</code> to create a top-level
     *   shell
     */
    public ProgressDialog(Shell parentShell, final boolean hideDetails) 
    {
        super(parentShell);

        // Read again in createButtonsForButtonBar, where it is passed as the visibility of the
        // details area.
        this.hideDetails = hideDetails;
        // With details shown the dialog stays open at the end so the user can read them; with
        // details hidden it closes itself.
        this.closeOnDone = !hideDetails;
        // Blocking is the default; showMessage turns it off before opening from a UI task, so that
        // open returns at once.
        setBlockOnOpen(true);
        // APPLICATION_MODAL keeps the rest of the application from taking input while the dialog
        // is open.
        this.setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.TITLE);
        this.setTitle("Connecting");
        this.icon = IconRegistry2.getIcon(GuiIcon.Server);
        // These defaults show unless setConnectingTo or setHeaderAndStatus replaces them before
        // open; the header starts empty, so its row is left out.
        this.status = "Connecting...";

        // Cancelling sets ready, which stops auto-opening, makes isSilent true and blocks the done
        // state in finish.
        addCancelListener(() -> 
        {
            // Once cancelled, don't show any further progress.
            ready = true;
        });
    }

    /**
     * Default constructor - the details area starts out hidden.
     * @param parentShell
     */
    public ProgressDialog(Shell parentShell)
    {
        // Passing false leaves the details hidden and makes the dialog close itself when finished.
        this(parentShell, false);
    }

    /**
     * Configures the parent dialog so that we allow the user to click escape
     * to exit out.
     */
    @Override
    public void create() 
    {
        // The shell exists only after super.create, so the listeners below are added after it.
        super.create();

        // Add a listener to perform cancellation actions
        // when the shell is closed
        getShell().addListener(SWT.Close, e ->
        {
            // Closing the shell counts as cancelling.
            this.cancelActions.forEach((Consumer<CancelAction>) Runnable::run);
        });
        // When the user presses escape, run the cancel listeners
        getShell().addListener(SWT.Traverse, (Event e) -> 
        {
            // Escape also runs the cancel actions.
            if (e.detail == SWT.TRAVERSE_ESCAPE)
            {
                Logger.debug("Escape pressed");
                // Every cancel action runs here, including the constructor's, which sets ready so
                // the dialog stops opening itself.
                this.cancelActions.forEach((Consumer<CancelAction>) Runnable::run);
            }
        });
    }

    @Override
    public boolean isSilent()
    {
        // Reports silence once the operation has been cancelled.
        return ready;
    }

    /**
     * Describes the parent thing we are doing.
     * @param h a description of the current state of the dialog
     * @param s a description of the operation the dialog is performing
     */
    public void setHeaderAndStatus(final String h, final String s)
    {
        setHeader(h);
        setStatus(s);
    }

    /**
     * Sets the header text; null is treated as empty.
     * @param h
     */
    public void setHeader(String h)
    {
        // Null is stored as empty, so createDialogArea skips the header label.
        this.header = Strings.nullToEmpty(h);
    }

    /**
     * Changes the status message.
     *
     * @param s A short message that explains what we are doing to
     *      the new connection
     */
    public void setStatus(String s)
    {
        // Null is stored as empty, so the status row with its icon is skipped.
        this.status = Strings.nullToEmpty(s);
    }

    /**
     * con must not be null; its name becomes the status line under the header.
     */
    public void setConnectingTo(Connection2 con)
    {
        // Header and status are read only while the dialog area is built, so this must run before
        // open.
        setHeaderAndStatus("Connecting to:", con.getName());
    }

    /**
     * Sets the icon that is displayed beside the status
     * @param i the Image to display as the icon for the message
     */
    public void setIcon(Image i)
    {
        // Read only when the dialog area is built, so a later change does not reach the shown
        // label.
        this.icon = i;
    }

    /**
     * Tells whether the window should open itself if we receive a message.
     * @param b
     */
    public void setAutoOpen(boolean b)
    {
        // showMessage checks this both before posting and again inside the posted UI task, so a
        // change in between still counts.
        this.autoOpen = b;
    }

    /**
     * Sets the dialog title.  You probably should only set this once,
     * but we allow people to go ahead and poke it.
     * @param s
     */
    public void setTitle(String s)
    {
        super.setTitle(s);
    }


    /**
     * Adds the details toggle, a spacer, and the OK and Cancel buttons.
     */
    @Override
    protected void createButtonsForButtonBar (final Composite parent) 
    {
        // Set to grab all excess space at the end of the dialog
        parent.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // Button ID 3 is the details toggle; the default flag is true here.
        detailsButton = createButton(parent, 3, "Show details", true);
        detailsButton.addSelectionListener(new DetailsToggleListener(this));
        // Needs detailsPane and statusLabel, so the dialog area must already exist when the button
        // bar is built.
        setDetailsVisible(hideDetails);

        // Add a grab-adsorber that will take up all the extra space, and keep our first
        // button over toward the left.
        Label d = new Label(parent, SWT.NONE);
        d.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // Create the buttons at the bottom of the dialog.
        final GridLayout gridLayout = (GridLayout) parent.getLayout();
        // One more column because the spacer label is an extra child of the button bar.
        gridLayout.numColumns = gridLayout.numColumns + 1;
        // Unequal columns let the spacer label take the spare width instead of widening every
        // button.
        gridLayout.makeColumnsEqualWidth = false;

        // Set up the OK button, but make sure it's disabled until I say so.
        Button b = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // Enabled only by finish, when the dialog stays open.
        b.setEnabled(false);
        b.addSelectionListener(new ActionHandler(this));


        // Cancel is created as a non-default button; of the two created as default, OK comes later
        // and so becomes the shell's default.
        b = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        b.addSelectionListener(new CancelListener(this));
    }

    @Override
    protected Control createDialogArea (final Composite parent) 
    {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(LayoutDataBuilder.createDefault().size(500, -1).grab(true, true).build());
        area.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(10, 10).spacing(10, 10).build());

        // When the area is disposed, run the close actions and stop the worker.
        area.addDisposeListener((DisposeEvent e) -> 
        {
            Logger.debug("Disposing/Closing");
            // Close actions run in insertion order because closeActions is a LinkedHashSet.
            this.closeActions.forEach((Consumer<CloseAction>) Runnable::run);
            // Stops the worker if it is still waiting for updates, so it does not outlive the
            // dialog.
            if (null != worker && worker.isAlive())
            {
                // Cleared before the interrupt so the woken worker sees it and leaves its loop
                // instead of waiting again.
                running = false;
                worker.interrupt();
            }
        });


        // Composite for header
        // This is output that is set up *before* opening the dialog, and
        // it is output that normally does *NOT* change.
        Composite headings = new Composite(area, SWT.NONE);
        GridData header_other_layout_data = LayoutDataBuilder.createDefault().grab(true, false).build();
        headings.setLayoutData(header_other_layout_data);
        // Two columns: the status row holds the icon and the text, and the header label spans
        // both.
        headings.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(10, 10).columns(2).build());

        // Empty header or status leaves out its row, so set them before opening.
        if (!header.isEmpty())
        {
            Label l = new Label(headings, SWT.NONE);
            l.setLayoutData(LayoutDataBuilder.createDefault().span(2, 1).grab(true, false).build());
            l.setText(this.header);
        }

        if (!status.isEmpty())
        {
            Label l = new Label(headings, SWT.NONE);
            l.setImage(icon);
            GridData l_ld = LayoutDataBuilder.createDefault().alignment(SWT.BEGINNING, SWT.BEGINNING).build();
            l.setLayoutData(l_ld);
    
            l = new Label(headings, SWT.NONE);
            l.setText(status);
        }


        // Put the progress bar into his own area
        Composite progress_composite = new Composite(area, SWT.NONE);
        progress_composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        progress_composite.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(10, 10).build());

        // This inner composite holds only the stacked bars, so the StackLayout shows one of them
        // at a time.
        Composite pc_composite = new Composite(progress_composite, SWT.NONE);
        pc_composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        stackLayout = new StackLayout();
        pc_composite.setLayout(stackLayout);

        progressBar = new ProgressBar(pc_composite, SWT.INDETERMINATE);
        // Indeterminate while running; replaceProgressBar puts a full smooth bar in its place on
        // error or finish.
        stackLayout.topControl = progressBar;

        // Add the widgets that hold the details, but don't worry about
        // whether they are visible or not.
        createDetailsArea(area);
        // Update and show the whole mess
        area.layout();
        return area;
    }


    /**
     * Builds the status label and the details area, which holds the
     * table of operations and any error texts.
     *
     * @param composite The Composite that we are filling
     */
    protected void createDetailsArea (final Composite composite) 
    {
        // Created before detailsPane, so in the grid the label sits above the sash form; only one
        // of the two is visible at a time.
        statusLabel = new Label(composite, SWT.NONE);
        GridData lab_layout = LayoutDataBuilder.createDefault().grab(true, false).build();
        statusLabel.setLayoutData(lab_layout);

        // Vertical layout that lets me grab the bottom part of the sash
        // and resize it.
        detailsPane = new ResizableSashForm(composite, SWT.VERTICAL);
        // Grab all excess space, with a preferred size of 700/300
        final GridData detailsLayoutData = LayoutDataBuilder.createDefault().grab(true, true).size(700, 300).build();
        detailsPane.setLayoutData(detailsLayoutData);

        // We need to have a composite for the list, in order to work with the TableColumnLayout.
        final TableComposite uploadComposite = new TableComposite(detailsPane, SWT.NONE);

        // The table of operations
        table = (Table) WidgetFactory2.tableFactory.createTable(uploadComposite);

        // On Windows with a custom-drawn theme the row text is painted by hand so selected rows
        // use the selection text color.
        if (Platform2.isWindows() && ThemeSettings.instance.isThemeApplied())
        {
            table.addListener(SWT.EraseItem, e ->
            {
                // Leave drawing the foreground to the PaintItem listener
                e.detail &= ~SWT.FOREGROUND;
            });

            // Runs only with the custom theme on Windows, after EraseItem has left the foreground
            // undrawn.
            table.addListener(SWT.PaintItem, e ->
            {
                TableItem item = (TableItem)e.item;
                // Draw selected rows with the selection text color
                if ((e.detail & SWT.SELECTED) != 0) 
                {
                    final Display display = item.getDisplay();
                    e.gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
                    e.detail &= ~SWT.SELECTED;
                }

                // The text starts at a different x-value depending on
                // whether there is an image being drawn or not.
                final String text = item.getText(e.index);
                final Image image = item.getImage(e.index);

                // This is the center geometrically
                final int yOffset = (e.height - e.gc.textExtent(text).y) / 2;

                //This is where the image starts, along with its usual margin
                int textStart = 5;
                if (image != null)
                {
                    // Draw the image where it should start, but give it a
                    // 1-pixel border
                    e.gc.drawImage(image, e.x, e.y + 1);

                    // Add to our starting value
                    // the width of the image and
                    // its usual margin
                    textStart += 20;
                }

                // Transparent drawing keeps the row background, including the selection highlight,
                // behind the text. With an image the text starts at x + 25 (5 + 20), otherwise at
                // x + 5. Example: a 20-pixel row with 14-pixel text gives yOffset 3.
                e.gc.drawText(text, e.x + textStart, e.y + yOffset, true);
            });

        }
        // Column 0 is the operation and column 1 the status; showUpdate writes to them by these
        // indexes.
        final TableColumn operation_column = new TableColumn(table, SWT.NONE);
        operation_column.setText("Operation");

        final TableColumn status_column = new TableColumn(table, SWT.NONE);
        status_column.setText("Status");


        final TableColumnLayout tableColumnLayout = new TableColumnLayout();
        uploadComposite.setLayout(tableColumnLayout);
        // The operation column gets 75% of the width and status 25%.
        tableColumnLayout.setColumnData(operation_column, new ColumnWeightData(75));
        tableColumnLayout.setColumnData(status_column, new ColumnWeightData(25));

        // On Linux a viewer with wrapped label providers is put over the table.
        if (Platform2.isLinux())
        {
            TableViewer viewer = new TableViewer(table);
            TableViewerColumn vc = new TableViewerColumn(viewer, operation_column);
            vc.setLabelProvider(SwtUtils.wrapLabelProvider(new ColumnLabelProvider()));
            vc = new TableViewerColumn(viewer, status_column);
            vc.setLabelProvider(SwtUtils.wrapLabelProvider(new ColumnLabelProvider()));
        }
    }

    /**
     * Shows the details area and hides the status label, or the other way round.
     * @param visible
     */
    protected void setDetailsVisible(boolean visible) 
    {
        // The button text names the action the next click will take.
        if (visible)
            detailsButton.setText("Hide details");
        else
            detailsButton.setText("Show details");

        ((GridData)detailsPane.getLayoutData()).exclude = !visible;

        // exclude takes the pane out of the grid and setVisible hides it; both are needed so no
        // empty gap remains.
        detailsPane.setVisible(visible);
        ((GridData)statusLabel.getLayoutData()).exclude = visible;
        statusLabel.setVisible(!visible);

        // Re-layout the containers around the sash form so that it resizes.
        Composite c = detailsPane.getParent();
        // Passing true twice lays out all descendants too, not only the direct children.
        c.layout(true, true);
        applySize();
    }

    @Override
    public int open()
    {
        // Make a note that we opened the dialog
        if (opened)
        {
            Logger.warn("Already open or opening");
            // A second call returns -1 without opening anything.
            return -1;
        }
        else
        {
            // Set before the worker starts and before super.open, so updates are shown as soon as
            // they arrive and later showMessage calls no longer try to open.
            opened = true;
            if (worker != null)
            {
                Logger.warn("Thread already exists");
            }
            // The worker must run before super.open, which blocks when blockOnOpen is true.
            worker = new SafeInterruptThread(this, this::processUpdates, "ProgressDialog.ProgressProcessor");
            worker.start();

            // Returns when the dialog closes in blocking mode, or right away when showMessage
            // turned blocking off.
            final int retVal = super.open();
            // Break out of the 'poll' if the dialog is deleted.
            if (worker != null)
                worker.interrupt();

            return retVal;
        }

    }

    private void processUpdates()
    {
        // Loops until the close update, an SWTException, or running being cleared; a plain
        // interrupt only wakes take.
        while(true)
        {
            try
            {
                // Wait for the next update
                final ProgressUpdate update = (ProgressUpdate) tracker.getQueue().take();

                // An update flagged this way asks us to close this window
                if (update.indeterminate)
                {
                    // close must run on the UI thread; syncExec waits for it, then the worker
                    // ends.
                    Display.getDefault().syncExec(() -> close());
                    // Any updates still queued behind this one are never shown.
                    break;
                }
                else
                {
                    // Show the update on the UI thread
                    Display.getDefault().syncExec(() -> 
                    {
                        // We must have the dialog opened
                        if (opened)
                        {
                            // Updates taken before the dialog is opened are dropped, not held for
                            // later.
                            showUpdate(update);
                        }
                    });
                }
            }
            // If the display has gone away, stop polling
            catch (SWTException e)
            {
                // An SWTException, such as a disposed display, stops the worker.
                break;
            }
            catch (InterruptedException intxcp)
            {
                // Eat it and keep going
            }
            // If we've been told we should stop, then
            // yeah, we should stop.
            if (!running)
            {
                break;
            }
        }
        // Clears the field so dispose and open no longer see a live worker.
        worker = null;
    }


    /**
     * Runs only on the UI thread, through syncExec from the worker; returns quietly once the table
     * or the row is disposed.
     */
    private void showUpdate(ProgressUpdate update)
    {
        // Check to make sure we aren't disposed
        if (table.isDisposed())
            return;

        // See if I have seen the update before
        TableItem ti = (TableItem) rowItems.get(update);
        // Each update object gets one row, updated in place when it is reported again.
        if (ti == null)
        {
            // New rows are appended, so the table lists operations in the order they were first
            // reported.
            ti = new TableItem(table, SWT.NONE);
            rowItems.put(update, ti);
        }
        else
        {
            // The row may have been disposed in the meantime
            if (ti.isDisposed())
                return;
        }
        // Column 0 is rewritten on each report, so a repeated update can change its operation
        // text.
        ti.setText(0, update.message);
        ti.setForeground(0, Theme.resolveColorFrom("text", getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK)));

        // Set the text, and set the color based on whether the operation
        // is in progress, completed, or has failed.
        if (update.finished == null)
        {
            // We interpret this to mean that things are still in progress
            ti.setForeground(1, Theme.resolveColorFrom("progress-tracker-in-progress", Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE)));
            ti.setText(1, "In progress");
        }
        else
        {
            // A cancelled update shows n/a whether it finished or failed; otherwise true is OK and
            // false is Failed.
            if (update.finished)
            {
                // Cancelled operations are shown as not applicable
                if (update.cancelled)
                {
                    if (ThemeSettings.instance.isDarkTheme())
                        ti.setForeground(1, getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY));
                    else
                        ti.setForeground(1, getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
                    ti.setText(1, "n/a");
                }
                else
                {
                    ti.setForeground(1, Theme.resolveColorFrom("progress-tracker-ok", Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN)));
                    ti.setText(1, "OK");
                }
            }
            else
            {
                // Cancelled operations are shown as not applicable
                if (update.cancelled)
                {
                    if (ThemeSettings.instance.isDarkTheme())
                        ti.setForeground(1, getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY));
                    else
                        ti.setForeground(1, getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
                    ti.setText(1, "n/a");
                }
                else
                {
                    ti.setForeground(1, Theme.resolveColorFrom("progress-tracker-failed", Display.getCurrent().getSystemColor(SWT.COLOR_RED)));
                    ti.setText(1, "Failed");
                }
            }
        }

        // Move the currently selected item to be us.
        table.setSelection(ti);


        // Change the text on the label
        if (update.finished != Boolean.FALSE) // null or true
        {
            // We don't know when we are "done", so just
            // put an ellipsis at the end of it.
            statusLabel.setText(update.message + "  ...");
        }
        else
            statusLabel.setText("FAILED: " + update.message);


        // Show the error details, unless the operation was cancelled
        if (update.error != null && !update.cancelled)
        {
            // Log the error as well
            Logger.error(update.error, "Update is {0}", update);
            // Display the message in the tracker dialog
            Text errorText = (Text)errorTexts.get(update);
            // One error box per update; its sash weight is doubled only when it is first created.
            if (errorText == null)
            {
                // Each error box becomes another pane of the sash form, below the table.
                errorText = new Text(detailsPane, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
                errorText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
                // Give a little more space to the details pane if we can
                int[] wwww = detailsPane.getWeights();
                // Doubles the weight of the newest pane, so weights 100 and 100 become 100 and
                // 200.
                wwww[wwww.length - 1] *= 2;
                detailsPane.setWeights(wwww);
                // Stored so a later report of the same update reuses this box instead of adding a
                // pane.
                errorTexts.put(update, errorText);
            }

            // ConnectionException messages are shown as they are; other errors also include their
            // causes.
            if (update.error instanceof ConnectionException)
            {
                errorText.setText(((ConnectionException)update.error).getMessage());
            }
            else
            {
                errorText.setText(ExceptionMessages.withCause("", update.error));
            }

            // An error ends the indeterminate state, so the progress bar shows as full.
            replaceProgressBar();
        }

        applySize();
    }

    @Override
    public void showMessage(final String message)
    {
        // If we have been told to automatically open the
        // window, and we have received information to report,
        // then show the window.
        if (autoOpen && !ready && !opened)
        {
            // showMessage may be called off the UI thread, so the opening is posted to the
            // display.
            Display.getDefault().asyncExec(() -> 
            {
                // Let the last minute change to auto-open be respected.
                // Also don't open it if the application is not running.
                if (autoOpen && !ready && !opened && AppWindow.getInstance().isRunning())
                {
                    // Tell super.open() not to block.
                    setBlockOnOpen(false);
    
                    // With blocking off, open returns at once; its interrupt of the worker only
                    // wakes take, since running stays true.
                    open();
                    SwtUtils.activateShell(getShell());
                }
            });
        }

        // The message always reaches the log, whether or not the window opens.
        tracker.showMessage(message);
    }

    /**
     * Passes a diagnostic event on to the message log.
     *
     * @param message A message describing the event
     * @param isError Marks whether this message represents an error
     * @param t A throwable representing the error that caused or prompted this message, or <code>null</code>
     * @param silent Passed on to the message log
     */
    @Override
    public void log(String message, boolean isError, Throwable t, boolean silent)
    {
        tracker.log(message, isError, t, silent);
    }

    @Override
    public String getSource()
    {
        return tracker.getSource();
    }

    /**
     * Marks the operation as finished, then either closes the dialog
     * or enables the OK button.
     */
    @Override
    public void finish()
    {
        finished = true;

        // The tracker is finished before the UI task is posted, and that task runs later on the UI
        // thread.
        tracker.finish();
        // Posted asynchronously, so finish returns before the dialog closes or the OK button is
        // enabled.
        Display.getDefault().asyncExec(() -> 
        {
            // Runs on the UI thread after the tracker has finished.
            if (closeOnDone)
            {
                close();
            }
            else
            {
                // If we haven't been told to clear the window
                // at the end, and the window is visible...
                if (!ready && opened)
                {
                    // Only reached while the dialog is open and not cancelled, so the user can
                    // read the details and dismiss it.
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                    // Swap out the meter to show the dialog is done
                    replaceProgressBar();
                }
            }
        });
    }

    /**
     * Call on the UI thread once the bars exist; it can run more than once, replacing the previous
     * full bar each time.
     */
    private void replaceProgressBar()
    {
        // The new bar is made before the old top control is disposed, since it takes the old bar's
        // parent.
        this.progressBar = new ProgressBar(progressBar.getParent(), SWT.SMOOTH);
        // Disposes whichever bar was on top: the indeterminate one the first time, a full one
        // afterwards.
        stackLayout.topControl.dispose();
        stackLayout.topControl = progressBar;
        // A full bar shows the operation as done.
        progressBar.setSelection(progressBar.getMaximum());
    }

    public void setCloseOnDone(final boolean close)
    {
        // finish reads this in its UI task, so a change made before that task runs still applies.
        this.closeOnDone = close;
    }

    /**
     * Run this method to run this action before closing
     * @param r
     */
    public void addCloseListener(final CloseAction r)
    {
        // Adding the same action twice has no effect because the set ignores duplicates.
        this.closeActions.add(r);
    }

    /**
     * Runs this action when the attempt is cancelled.
     * Cancellation happens when the shell is closed
     * or the user presses escape
     * @param r
     */
    public void addCancelListener(final CancelAction r)
    {
        // Cancel actions may run several times, once for Escape and again on shell close.
        this.cancelActions.add(r);
    }
}
