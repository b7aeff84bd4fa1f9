package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SwtUtils;

public interface ExportPageSupport  {
    Composite getParent();
    boolean isDisposed();
    default void refreshIfAlive() {
        // Does nothing once disposed.
        if (isDisposed()) return ;
        refreshAncestors();
    }   
    
    /**
     * Walks up from the parent, refreshing each ancestor that implements RefreshableContainer. It stops at
     * the first widget SwtUtils.isWidgetAlive rejects.
     */
    default void refreshAncestors() {
        Composite parent = getParent();
        while (SwtUtils.isWidgetAlive(parent)) {
            if (parent instanceof RefreshableContainer) {
                ((RefreshableContainer) parent).refresh();
            }
            parent = parent.getParent();
        }
    }


    /** Refreshes the export page this control belongs to (nothing once disposed). */
    default void refreshPage() {
        refreshIfAlive();
    }

    default void refreshView() {
        refreshIfAlive();
    }
}
