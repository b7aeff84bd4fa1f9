/*
 * Row composite placed inside a ConditionGroup, filling the width and spanning two of the parent's
 * columns. Its own grid has four columns of unequal width, four whether or not the group is
 * expanded.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ConditionGroupComposite extends Composite
{
    public ConditionGroupComposite(ConditionGroup parent)
    {
        super(parent, SWT.NONE);
        setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        setLayout(GridLayoutBuilder.create().columns(parent.isExpanded() ? 4 : 4).equalWidthColumns(false).marginSize(0, 0).spacing(5, -1).margins(0, 5, 0, 0).build());
    }
}
