package t3.conflicts.panels;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.store.client.StoreException;
import app.task.ActionExecutor;
import app.task.TaskContext;
import app.collection.history.ui.ConflictRow;
import app.utils.connman.Connection3;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Generic panel which has a spinner while loading a view.
 *
 */
public abstract class ScanPanel extends Composite {

  /**
   * The spinner shown while loading.
   */
    protected BusySpinner spinner;

  /**
   * The {@link ActionExecutor} which will perform the fetching.
   */
    protected ActionExecutor fetchTask;

  /**
   * The connection to use
   */
  protected final Connection3 connection;

  /**
   * The data source to use.
   */
  protected final String dataSource;

  /**
   * The scope in which we want to compare data.
   */
  protected final String scope;

  /**
   * Collection of listeners who want to receive the result
   * of a successful fetch.
   */
  protected final List resultListeners = new ArrayList<>();

  /**
   * Collection of listeners who will be notified when the user
   * clicks the "stop scan" button.
   */
  protected final List doneListeners = new ArrayList<>();

  /**
   * Subclasses must set their own layout and call createScanPane; the spinner stays null until
   * then.
   */
  public ScanPanel(final Composite parent, final int style, final Connection3 connection, final String dataSource,
      final String scope) {

    super(parent, style);
    this.connection = connection;
    this.dataSource = dataSource;
    this.scope = scope;


  }

  /**
   * Creates the scan pane.
   *
   * @param parent The parent composite.
   *
   * @return The scan pane.
   */
  protected Composite createScanPane(final Composite parent) {

    // Pane shown while a scan is running, with a stop scan button.
    final Composite scanPane = new Composite(parent, SWT.NONE);

    // One column stacks the spinner, the message and the button vertically.
    scanPane.setLayout(GridLayoutBuilder.create().
        columns(1).
        marginSize(0, 0).
        spacing(5, 5).
        margins(0, 5, 5, 5).
        build());

    scanPane.setLayoutData(LayoutDataBuilder.create().
        alignment(SWT.FILL, SWT.FILL).
        grab(true, false).
        build());

    // Spacer
    final Label spacer1 = new Label(scanPane, SWT.NONE);
    // The top and bottom spacers both grab extra height, which keeps the content vertically
    // centered.
    spacer1.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.FILL, SWT.FILL).
        grab(true, true).
        build());

    //
    // Create the spinner animation.
    //
    final Composite busyContainer = new Composite(scanPane, SWT.NONE);
    busyContainer.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.CENTER, SWT.CENTER).
        grab(true, false).
        build());

    // The spinner field is set here. Stopping the scan and starting a fetch both use it, so
    // createScanPane must run before either one.
    this.spinner = SpinnerFactory.createLoadingSpinner(busyContainer,
        SWT.CENTER, SpinnerSize.Spinner16x16);

    final Label label = new Label(scanPane, SWT.WRAP);
    // The default height hint lets the wrapping label ask for its full text height.
    label.setLayoutData(LayoutDataBuilder.createLabel().
        size(-1, SWT.DEFAULT).
        alignment(SWT.CENTER, SWT.CENTER).
        grab(true, false).
        build());

    // loadingMessage is called here, while the subclass constructor is still running, so it must
    // not depend on subclass fields.
    label.setText(loadingMessage());
    label.setAlignment(SWT.CENTER);

    // Create the cancel button
    final Button cancelButton = new Button(scanPane, SWT.PUSH);
    cancelButton.setText("Stop scan");

    cancelButton.setLayoutData(LayoutDataBuilder.create().
        alignment(SWT.CENTER, SWT.TOP).
        grab(true, false).
        build());

    // The listener holds this panel and reads its doneListeners, fetchTask and spinner when the
    // button is clicked.
    cancelButton.addSelectionListener(new StopScanListener(this));

    // Spacer
    final Label spacer2 = new Label(scanPane, SWT.NONE);
    spacer2.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.FILL, SWT.FILL).
        grab(true, true).
        build());

    return scanPane;

  }

  /**
   * Returns the loading message that will be shown while
   * the data is fetched.
   *
   * @return The loading message as a string.
   */
  protected abstract String loadingMessage();

  /**
   * Sets the view to show a blank dialog.
   */
  public abstract void resetView();

  /**
   * Starts the fetch for the given entry.
   *
   * @param entry The entry to use for the scan.
   *
   * @throws StoreException Thrown if the fetch cannot be started.
   *
   * @return A {@link CompletableFuture} that will complete
   *   when the data is available.
   */
  public abstract CompletableFuture<TaskContext> startFetch(final ConflictRow entry) throws StoreException;

  /**
   * Shows the control with the indicated layout
   *
   * @param control The control to show
   * @param layout The layout to use.
   */
  void showControl(final Control control, final StackLayout layout) {
    // The control must be a child of this composite for the StackLayout to show it.
    layout.topControl = control;
    // Forces a relayout of all descendants so the new top control is sized and drawn.
    layout(true, true);
  }

  /**
   * Adds a new result listener to this panel.
   *
   * @param listener The listener in question.
   */
  public void addResultListener(final Consumer<TaskContext> listener) {
    resultListeners.add(listener);
  }

}
