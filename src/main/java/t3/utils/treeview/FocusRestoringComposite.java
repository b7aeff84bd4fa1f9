package t3.utils.treeview;

import org.eclipse.swt.widgets.Composite;

import app.utils.Platform2;

class FocusRestoringComposite extends Composite
{
    final BaseNode viewer;

    FocusRestoringComposite(BaseNode viewer, Composite parent, int style)
    {
        super(parent, style);
        this.viewer = viewer;
    }

    /**
     * Reparenting a control that holds focus can drop the focus; moving it first keeps keyboard
     * focus inside the viewer.
     */
    @Override public boolean setParent(Composite parent)
    {
        // On Windows, hand the focus to the focus target before the focused control is reparented.
        if (Platform2.isWindows() && viewer.resultTree.isFocusControl())
        {
            // forceFocus is used rather than setFocus so the target takes focus even when it would
            // not normally accept it.
            viewer.getParent().forceFocus();
        }

        return super.setParent(parent);
    }
}
