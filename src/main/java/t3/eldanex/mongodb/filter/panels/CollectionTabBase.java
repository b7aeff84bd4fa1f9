package t3.eldanex.mongodb.filter.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class CollectionTabBase extends Composite
{
    public CollectionTabBase(Composite parent)
    {
        super(parent, SWT.NONE);
        setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // Two columns of unequal width with 5 px spacing. The widget fills the width but does not
        // grab height.
        setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).spacing(5, 5).marginSize(0, 0).margins(0, 3, 10, 5).build());
    }
}
