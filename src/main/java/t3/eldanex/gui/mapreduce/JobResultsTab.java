package t3.eldanex.gui.mapreduce;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.ExceptionMessages;
import app.utils.connman.Connection3;
import app.utils.gui.DurationLabel;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.docsview.DocsChangeListener;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryKind;
import app.utils.docsview.StaticDocumentsView;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.time.TaskScheduler;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.mapreduce.MapReduceListener;
import t3.utils.mapreduce.MapReduceOutAction;

/**
 * Shows the status and results for one submitted map-reduce job. Spawned from {@linkplain MapReduceTab} parent.
 */
final class JobResultsTab extends AbstractTab implements DocsChangeListener, MapReduceListener {

  /*
   * Data
   */  
  
  /**
   * User-targeted tab label, if any, e.g. "Finished job".
   */
  protected final String tabTitle;
  
  /**
   * A flag that shows whether the job is currently running; initially true.
   */
  protected boolean running = true;

  /**
   * A flag that shows if there are documents to be sampled.
   */
  protected boolean hasResults = false;
  
  /**
   * Copy of the map-reduce options of the job.
   */
  protected final Map options;
  
  /**
   * Output action selected for the job.
   */
  protected MapReduceOutAction selectedJob = null;
  
  /**
   * Result database of the job; the owner's database is used when null.
   */
  protected String sourceName = null;
  
  /**
   * Collection holding the job output, sampled after the job finishes.
   */
  protected String resultPath = null;
  
  /**
   * Whether closing the tab was requested.
   */
  protected boolean sharded = false;
  
  /**
   * Whether the job was nonAtomic.
   */
  protected boolean nonAtomic = false;
  
  /**
   * Start time of the map-reduce job.
   */
  protected Date startTime = new Date();
  
  /**
   * End time of the map-reduce job; set when the job stops running if not set before.
   */
  protected Date endTime;
  
  /*
   * Timing statistics, may not be available right away.
   */
  
  /**
   * Overall duration of the job.
   */
  protected long durationMillis = -1;

  /**
   * Time spent by the job in the queue.
   */
  protected long inputCount = -1;

  /**
   * Time spent by the job in the map phase.
   */
  protected long outputCount = -1;

  /**
   * Time spent by the job in the reduce phase.
   */
  protected long emitCount = -1;

  /*
   * Lazily-initialized controls
   */
  
  /**
   * Lazily-initialized composite that holds the views.
   */
  protected Composite contentArea = null;
  
  /**
   * Error messages of the job.
   */
  protected List errors = null;
  
  /**
   * Result lines received from the job.
   */
  protected List resultLines = null;

  /**
   * Text view showing the errors, lazily initialized.
   */
  protected Text textView = null;
  
  /**
   * Documents view for the inline job results, lazily initialized.
   */
  protected StaticDocumentsView resultsView = null;
  
  /**
   * Live collection view for the output collection, lazily initialized.
   */
  protected LiveCollectionView sampleView = null;

  protected TabItem2 tabItem2;

  /**
   * Handles the details button.
   */
  protected Consumer detailsConsumer = new DetailsButtonConsumer(this);
  
  private static final String TAB_ID = "OptionsTab";
  
  /**
   * Owning map-reduce tab.
   */
  final MapReduceTab owner;
  
  /**
   * Creates the tab in the results folder of the owner.
   */
  public JobResultsTab(MapReduceTab owner, Map options, String tabTitle, TabItem2 tabItem2) {
    super(owner.resultsFolder);
    this.owner = owner;
    this.tabTitle = tabTitle;

    setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
    setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    
    this.tabItem2 = tabItem2;
    
    // Copied and wrapped so later changes to the caller's map do not alter this job's options.
    this.options = Collections.unmodifiableMap(new HashMap(options));
    tabItem.setShowClose(true);
    
    createResultsView(false);
    
    // The results view exists from the start so the duration timer and the waiting message have
    // somewhere to show.
    DurationLabel bar = resultsView.getDurationLabel();
    bar.setDurationWithFormat(Duration.ZERO, false);
    // The timer is scheduled only while the label is still alive.
    if(!bar.isDisposed()) {
      LocalDateTime now = LocalDateTime.now();
      bar.setStartTime(now);
      TimerTask t = TaskScheduler.schedule(bar, now);
      resultsView.setRefreshTimer(t);
    }
    
    resultsView.showStatus("Waiting for database...", true, false);
    resultsView.setBusyFlag(true);
    
    refresh();
  }

  /**
   * Creates the tab with the "Finished job" title.
   */
  public JobResultsTab(MapReduceTab owner, Map options, TabItem2 tabItem2) {
    this(owner, options, "Finished job", tabItem2);
  }
  
  /**
   * Returns a lazy-initialized composite inside this tab.
   */
  protected Composite getContentArea() {
    if(contentArea != null)
      return contentArea;

    contentArea = new Composite(this, SWT.NONE);
    contentArea.setLayout(GridLayoutBuilder.create().build());
    contentArea.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    return contentArea;
  }
  
  /**
   * Replaces the inline results view with a live view of the output collection; with newView
   * false, an existing live view is reused.
   */
  protected LiveCollectionView createSampleView(boolean newView) {
    
    if (resultsView != null && !resultsView.isDisposed()) {
      resultsView.dispose();
    }
    
    if (sampleView != null) {
      if (!newView && !sampleView.isDisposed()) {
        return sampleView;
      }
      sampleView.dispose();
    }
  
    sampleView = new ResultsTab(this, getContentArea(), QueryKind.MAP_REDUCE, owner.appWindow.getToolContext(), owner.getConnection(), AppProperties.getInstance().getDefaultCollectionView(), AppFeature.MAP_REDUCE);
    sampleView.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    sampleView.setExportEnabled(true);
    sampleView.setTabItem(this.tabItem2);
    
    return sampleView;
  }
  
  protected StaticDocumentsView createResultsView(boolean newView) {
    if (resultsView != null) {
      if (!newView && !resultsView.isDisposed()) {
        return resultsView;
      }
      resultsView.dispose();
    }
    
    int initNumDocsInDocsView;
    Connection3 connction3 = owner.getConnection();
    // A per-connection document limit wins unless the connection uses the global one; with no
    // connection the global setting applies.
    if (connction3 != null && !connction3.getInfo().isUseDefaultNumDocs()) {
      initNumDocsInDocsView = connction3.getInfo().getInitNumDocsInDocsView();
    }
    else {
      initNumDocsInDocsView = AppProperties.getInstance().getInitNumDocsInDocsView();
    }

    // Show cached results
    resultsView = new ResultsDocsTab(this, getContentArea(), QueryKind.MAP_REDUCE, owner.appWindow.getToolContext(), AppProperties.getInstance().getDefaultCollectionView(), initNumDocsInDocsView);
    resultsView.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    resultsView.setExportEnabled(true);
    resultsView.setTitle("Map-Reduce job results");
    
    resultsView.setTabItem(tabItem2);
    
    return resultsView;
  }
  
  protected Text createTextView(boolean newView) {
    
    if(textView != null) {
      if(!newView && !textView.isDisposed())
        return textView;
      textView.dispose();
    }
    
    textView = new Text(getContentArea(), SWT.MULTI | SWT.WRAP);
    textView.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    textView.setEditable(false);
    // Moving above null puts the error text at the top of the stacking order, before any results
    // view.
    textView.moveAbove(null);
    textView.addFocusListener(new JobResultsFocusListener(this));
    return textView;
  }
  
  /**
   * Returns the duration of the job, null if unknown.
   */
  protected Duration elapsedTime() {
    // A reported duration wins; otherwise the two timestamps give it, e.g. start 10:00:00.000 and
    // end 10:00:02.500 give 2500 ms. Zero or negative reported values fall back to the timestamps.
    if (durationMillis > 0) {
      return Duration.ofMillis(durationMillis);
    }
    else if (startTime != null && endTime != null) {
      return Duration.ofMillis(endTime.getTime() - startTime.getTime());
    }
    return null;
  }
  
  @Override
  public String getTabTitle() {
    
    String title;
    // The error prefix applies both while running and after, e.g. "[error] Running...".
    if(running) {
      title = "Running...";
    }
    else {
      title = tabTitle != null ? tabTitle : "...";
    }
    
    if (errors != null && ! errors.isEmpty()) {
      title = "[error] " + title;
    }
    
    return title;
  }
  
  @Override
  public void setResults(List resultLines1) {
    // Copied so the caller can reuse its list afterwards.
    this.resultLines = new ArrayList(resultLines1);
  }
  
  @Override
  public void refresh() {
    
    // Listeners may call after the tab was closed; a disposed widget cannot be updated.
    if(isDisposed())
      return;
    
    Runnable r = () -> {
      
      tabItem.setText(getTabTitle());
      
      // Show found errors
      if(errors != null)
        createTextView(true).setText(String.join("\n\n", errors));
      
      // Show the inline result lines (in a new view when the job's end has disposed the waiting one)
      if(resultLines != null) {
        createResultsView(false);
        resultsView.setConnection(owner.getConnection());
        resultsView.setDbName(owner.getDatabaseName());
        resultsView.setCollectionName(owner.getCollectionName());
        resultsView.setDocumentList(resultLines);
        resultsView.finishOperation();
      }
    
      // The output collection is sampled only after the job stopped and reported results; a
      // failure is logged and added to the error text.
      if(resultPath != null && !running && hasResults) {
        try {
          // A null source name falls back to the owner's database.
          String srcName = sourceName == null ? owner.getDatabaseName() : sourceName;
          
          String colPath = resultPath;
          
          FindQuery qry = FindQuery.createWithConnection(owner.getConnection(), srcName, colPath);
          createSampleView(true).setSource(owner.getConnection(), qry);
        } catch (Exception ex) {
          Logger.error(ex);
          createTextView(false).append("\n\n" + ex.getMessage());
        }
      }
      
      getContentArea().layout();
      
      // Select the tab
      CTabFolder parent = (CTabFolder)getParent();
      parent.setSelection(tabItem);
      // The owner's status is refreshed only when this folder or tab holds focus, so a background
      // job does not overwrite another tab's status.
      if (parent.isFocusControl() || tabItem.getControl().isFocusControl()) {
        owner.refreshStatus();
      }
    };
    
    try {
      // checkWidget throws when called off the UI thread; the same work is then queued on the UI
      // thread.
      checkWidget();
      r.run();
    }
    catch (SWTException ex) { // not run on the UI thread
      Display.getDefault().asyncExec(r);
    }
  }
  
  @Override
  public void onChange() {
    // Inline result lines take precedence over an output collection.
    if (!running && hasResults) {
      if (resultLines != null) {
        createResultsView(false).onChange();
      }
      else if (resultPath != null) {
        createSampleView(false).onChange();
      }
      else {
        Logger.error("Job has successfully finished but no result references exist.");
      }
    }
  }

  @Override
  public void setRunning(boolean running) {
    if (isDisposed()) {
      return;
    }
    
    this.running = running;
    if(!running) {
      // An end time reported by the job is kept; only a missing one is taken from the clock.
      if (endTime == null) {
        endTime = new Date();
      }
      // The widget work runs on the UI thread, since this may be called from the job thread.
      getDisplay().asyncExec(() -> {
        if(isDisposed()) {
          return;
        }
        // Without results the waiting view is removed, leaving only the error text, if any.
        if (!hasResults) {
          resultsView.finishOperation();
          resultsView.dispose();
        }
        this.layout(true, true);
      });
    }
  }

  @Override
  public void onError(Throwable throwable, boolean done) {
    if(errors == null)
      errors = new ArrayList();
    // A null throwable still records a generic entry, so the title gets the error prefix.
    if(throwable != null)
      errors.add(ExceptionMessages.withCause(null, throwable));
    else
      errors.add("Error");
    // A final error also stops the job and redraws the tab.
    if(done) {
      setRunning(false);
      refresh();
    }
  }

  @Override
  public void setInputCount(long millis) {
    this.inputCount = millis;
  }

  @Override
  public void setOutputCount(long millis) {
    this.outputCount = millis;
  }

  @Override
  public void setEmitCount(long millis) {
    this.emitCount = millis;
  }

  @Override
  public void setDurationMillis(long millis) {
    this.durationMillis = millis;
  }

  @Override
  public void setResultCollection(String resultName) {
    this.resultPath = resultName;
  }
  @Override
  public void setResultDatabase(String resultName) {
    this.sourceName = resultName;
  }

  @Override
  public void setStartTime(Date dateObj) {
    this.startTime = dateObj;
  }

  @Override
  public void setEndTime(Date dateObj) {
    this.endTime = dateObj;
  }

  @Override
  public void setHasResults(boolean havingRecords) {
    this.hasResults = havingRecords;
  }

  @Override
  public void setOutAction(MapReduceOutAction selJob) {
    this.selectedJob = selJob;
  }

  @Override
  public void setSharded(boolean reqClose) {
    this.sharded = reqClose;
  }

  @Override
  public void setNonAtomic(boolean detach) {
    this.nonAtomic = detach;
  }
  
  @Override
  public void closeAsync() {
    getDisplay().asyncExec(()-> {
      close();
    });
  }
 
  @Override
  public boolean askPermission(String message) {
    // An array holds the answer because the lambda cannot assign a local; syncExec blocks until
    // the dialog closes.
    Boolean[] answer = { false };
    getDisplay().syncExec(() -> {
      // Button index 0 is "Yes"; any other result, including dismissal, counts as no.
      answer[0] = 0 == MessageDialogs.showRememberedMessage(
          getShell(),
          "Map-Reduce Job",
          message,
          5,
          "MapReduceJobs_userPermits_" + message,
          new String[] {"Yes", "No"},
          0,
          1);
    });
    
    return answer[0];
  }
  
  protected void openDialog(Shell shell) {
    BaseDialog2 dlg = new JobInfoDialog(this, shell);
    dlg.create();
    dlg.open();
  }
  
  @Override
  public final AppState captureState() {
    return new OptionsTabType(this);
  }
}
