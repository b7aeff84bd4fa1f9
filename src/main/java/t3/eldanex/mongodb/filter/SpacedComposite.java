/*
 * Composite that spans four columns of its parent grid and fills the width. It holds its children
 * in a single column with no spacing or margins.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class SpacedComposite extends Composite {

  public SpacedComposite(Composite parent) {
    super(parent, SWT.NONE);
    // The four-column span and horizontal grab let it stretch across a whole parent row.
    setLayoutData(LayoutDataBuilder.create().grab(true, false).span(4, 1).alignment(SWT.FILL, SWT.CENTER).build());
    setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(0, 0).marginSize(0, 0).margins(0, 0, 0, 0).build());
  }

}
