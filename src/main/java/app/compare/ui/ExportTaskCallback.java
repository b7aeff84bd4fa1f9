/*
 * Relays a CSV export's progress and outcome to an ElapsedTimer. Each callback hops onto the UI
 * thread and does nothing unless the timer still reports the given event as active. Finishing
 * completes the timer, and cancelling or an error fails it with an exception.
 */
package app.compare.ui;

import app.export.CsvExporter;
import app.export.ExportListener;
import app.utils.docsview.DocsViewEvent;
import t3.utils.ops.ElapsedTimer;
import t3.utils.widgets.SwtUtils;

class ExportTaskCallback implements ExportListener {
  
  final ElapsedTimer timer;
  final DocsViewEvent event;
  final CsvExporter exporter;
  final SyncViewContainer container;

  ExportTaskCallback(SyncViewContainer host, ElapsedTimer et, DocsViewEvent ev, CsvExporter ex) {
    this.container = host;
    this.timer = et;
    this.event = ev;
    this.exporter = ex;
  }
  
  
  @Override
  public void onFinished() {
    SwtUtils.runInUiThread(() -> {
      
      if (!timer.isActive(event)) return;
      
      timer.complete("", "All document pairs exported");
    });
  }

  @Override
  public void onCancel() {
    SwtUtils.runInUiThread(() -> {
      
      if (!timer.isActive(event)) return;
      
      timer.fail("", new Exception("Cancelled"));
    });
  }

  @Override
  public void onError(Throwable err) {
    SwtUtils.runInUiThread(() -> {
      
      if (!timer.isActive(event)) return;
      
      timer.fail("", err);
    });
  }

  @Override
  public void update() {
    SwtUtils.runInUiThread(() -> {
      
      if (!timer.isActive(event)) return;
      
      // Progress is reported as rows written of the total rows.
      timer.updateProgress(exporter.getProcessedSize(), exporter.getTotalSize());
    });
  }

}
