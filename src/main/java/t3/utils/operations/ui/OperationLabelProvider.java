/*
 * Supplies text and icons for the operation tree. A node's own styled label is used as its text,
 * and nodes that hold an ElapsedTimer show that timer's icon.
 */
package t3.utils.operations.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationNode;

class OperationLabelProvider extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {


  OperationLabelProvider() {
    super();
  }

  @Override
  public StyledString getStyledText(Object element) {
    if(element instanceof OperationNode) return ((OperationNode)element).getStyledLabel();
    // Any element that is not a node gets an empty styled string, never null.
    return new StyledString("");
  }


  @Override
  public Image getImage(Object element) {
    if(element instanceof OperationNode) {
      final OperationNode node = (OperationNode)element;
      // Step nodes hold an OperationStep rather than an ElapsedTimer, so they fall through to the
      // default image.
      Object data = node.getData();
      if(data instanceof ElapsedTimer) return ((ElapsedTimer)data).getIcon();
    }
    return super.getImage(element);
  }

}
