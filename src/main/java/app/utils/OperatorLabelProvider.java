/*
 * Label provider for the operator column of PipelinePanel's stage tree; it shows each StageEntry's
 * operator and keeps the panel and composite it was built with.
 */
package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.StageEntry;

class OperatorLabelProvider extends DisabledColorLabelProvider {   
  final Composite composite;
  final PipelinePanel parent;

  OperatorLabelProvider(PipelinePanel dbe, Composite composite) {
    super(dbe, composite);
    this.parent = dbe;
    this.composite = composite;
  }

 @Override
 public String textForItem(StageEntry stageEntry) {
   return stageEntry.getOperator();
 }
}
