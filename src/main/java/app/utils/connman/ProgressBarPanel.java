package app.utils.connman;

import java.util.LinkedHashSet;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * The Class ProgressBarPanel.
 */
public class ProgressBarPanel implements ErrorReporter {

  /** The parent. */
  private final Composite parent;
  
  /** The container. */
  Composite container;
  
  /** The tool bar. */
  private ToolBar toolBar;
  
  /** The cancel item. */
  private ToolItem cancelItem;
  
  /** The status label. */
  private Label statusLabel;
  
  /** The completion handlers. */
  private final LinkedHashSet<Runnable> completionHandlers = new LinkedHashSet<>();
  
  /** The log. */
  private final MessageLog log = new MessageLog();
  
  
  /** The cancel listener. */
  private final SelectionAdapter cancelListener;
  
  /**
   * Instantiates a new progress bar panel.
   *
   * @param parent the parent
   */
  public ProgressBarPanel(Composite parent) {
    this.parent = parent;
    // The default cancel listener is kept in a field so setCancelAction can remove exactly this
    // one.
    cancelListener = new OwnerPanelListener(this);
    buildUi();
  }
  
  /* (non-Javadoc)
   * @see app.utils.connman.ErrorReporter#getSource()
   */
  @Override
  public String getSource() {
    return log.getSource();
  }

  /* (non-Javadoc)
   * @see app.utils.connman.ErrorReporter#showMessage(java.lang.String)
   */
  @Override
  public void showMessage(String message) {
    // Messages after disposal are dropped and are not logged either.
    if (SwtUtils.isWidgetDisposedOrNull(parent)) {
      return;
    }
    log.showMessage(message);
    showStatus(message);
  }

  /* (non-Javadoc)
   * @see app.utils.connman.ErrorReporter#log(java.lang.String, boolean, java.lang.Throwable, boolean)
   */
  @Override
  public void log(String message, boolean showMessage, Throwable appException, boolean exceptionOnly) {
    log.log(message, showMessage, appException, exceptionOnly);
  }

  /* (non-Javadoc)
   * @see app.utils.connman.ErrorReporter#finish()
   */
  @Override
  public void finish() {
    log.finish();
    // Disposal runs on the UI thread and at most once; finish() does not run the completion
    // handlers, and finish2() does.
    SwtUtils.runInUiThread(() -> {
      if (!SwtUtils.isWidgetDisposedOrNull(container)) {
        container.dispose();
        parent.layout(true);
      }
    });
  }

  /**
   * Adds the completion handler.
   *
   * @param completionHandler the completion handler
   */
  public void addCompletionHandler(Runnable completionHandler) {
    // The set is insertion-ordered and skips duplicates, so each handler runs once, in the order
    // it was added.
    completionHandlers.add(completionHandler);
  }
  
  /**
   * Cancel.
   */
  public void cancel() {
    if (SwtUtils.isWidgetDisposedOrNull(container) || SwtUtils.isWidgetDisposedOrNull(cancelItem))
      return;
    // A synthetic selection runs whichever cancel listener is attached at the time, either the
    // default one or the one set by setCancelAction.
    cancelItem.notifyListeners(SWT.Selection, new Event());
  }
  
  /**
   * Disposes the panel and runs the completion handlers.
   */
  public void finish2() {
    SwtUtils.runInUiThread(() -> {
      if (!SwtUtils.isWidgetDisposedOrNull(container)) {
        container.dispose();
        parent.layout(true);
      }
      // Handlers run even if the container was already disposed.
      completionHandlers.forEach(t -> t.run());
    });
  }
  
  /**
   * Sets the cancel action.
   *
   * @param cancelAction the new cancel action
   */
  public void setCancelAction(Consumer cancelAction) {
    if (SwtUtils.isWidgetDisposedOrNull(cancelItem))
      return;
    // The current listener is swapped out instead of a second one being added, so a cancel never
    // fires both actions. Only the default listener can be removed this way, so a second call
    // leaves the first replacement in place.
    cancelItem.removeSelectionListener(cancelListener);
    cancelItem.addSelectionListener(new GuardedSelectionListener(this, cancelAction));
  }
  
  /**
   * Makes the bar ready for the next task: a bar removed by finish is built again, and the status
   * text is cleared.
   */
  public void reset() {
    SwtUtils.runInUiThread(() -> {
      if (SwtUtils.isWidgetDisposedOrNull(parent)) {
        return;
      }
      if (SwtUtils.isWidgetDisposedOrNull(container)) {
        buildUi();
        parent.layout(true);
      } else {
        statusLabel.setText("");
      }
    });
  }

  /**
   * Builds the ui.
   */
  private void buildUi() {
    // The 3 columns hold the toolbar, the bar pane and the status label, in that order.
    container = SwtUtils.createBorderedComposite(parent, 3, false, false, false, false);
    
    toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(container);
    toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).grab(false, false).build());
    cancelItem = new ToolItem(toolBar, SWT.PUSH);
    cancelItem.setImage(IconRegistry2.getIcon(GuiIcon.Cancel));
    cancelItem.addSelectionListener(cancelListener);
    
    Composite barPane = new Composite(container, SWT.NONE);
    // A 250-pixel width hint keeps the indeterminate bar visible even though it does not grab
    // space.
    barPane.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).hint(250, SWT.DEFAULT).build());
    barPane.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(0, 0).marginSize(0, 0).margins(0, 0, 0, 0).build());
    
    ProgressBar bar = new ProgressBar(barPane, SWT.INDETERMINATE);
    bar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
    
    statusLabel = new Label(container, SWT.NONE);
    statusLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).span(1, 1).grab(true, false).build());
  }
  
  /**
   * Show status.
   *
   * @param message the message
   */
  private void showStatus(String message) {
    SwtUtils.runInUiThread(() -> {
      if (SwtUtils.isWidgetDisposedOrNull(container))
        return;
      // The status text always gets a trailing "...", e.g. "Connecting" becomes "Connecting...".
      statusLabel.setText(message + "...");
      // Both layouts are needed because a longer label can change the container's size inside its
      // parent.
      container.layout(true);
      parent.layout(true);
    });
  }
}
