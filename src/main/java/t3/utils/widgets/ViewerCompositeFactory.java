/*
 * Gives a column viewer's editors a parent Composite, created inside the viewer's control with
 * layout data from LayoutDataBuilder and cached in editorParent. A new one is built only when none
 * exists yet or the cached one has been disposed.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.widgets.Composite;

public abstract class ViewerCompositeFactory extends ViewerEditorBase {
    private Composite editorParent;

    public ViewerCompositeFactory(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected Composite getEditorParent() {
        if (editorParent != null && !editorParent.isDisposed()) {
            return editorParent;
        }
        ColumnViewer viewer = getViewer();
        Composite cp = new Composite((Composite) viewer.getControl(), 0);
        cp.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false)
                .alignment(4, 16777216)
                .build());
        editorParent = cp;
        return cp;
    }

}
