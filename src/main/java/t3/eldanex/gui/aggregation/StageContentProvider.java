/*
 * Content provider that ignores its input element and always supplies the pipeline's stage entries
 * as an array, in their list order.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class StageContentProvider implements IStructuredContentProvider {
  final PipelineEditor owner;

  StageContentProvider(PipelineEditor owner) {
    this.owner = owner;
  }

  @Override
  public Object[] getElements(Object inputElement) {
    return owner.pipeline.stageEntries.toArray();
  }

}
