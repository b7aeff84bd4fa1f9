/*
 * Records a telemetry event each time a tab whose control is an ExplainTab is selected, then lets
 * the default selection handling run; a selection with no item is only passed on.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;
import t3.utils.explain.model.ExplainTab;

class ExplainPlanTabListener extends SelectionAdapter {
  final ProfilerView panel;
  
  ExplainPlanTabListener(ProfilerView panel) {
    this.panel = panel;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    if (null != e.item && ((CTabItem) e.item).getControl() instanceof ExplainTab) {
      TelemetryLogger.INSTANCE.logQueryProfilerOpenExplainPlan();
    }
    
    super.widgetSelected(e);
  }
}
