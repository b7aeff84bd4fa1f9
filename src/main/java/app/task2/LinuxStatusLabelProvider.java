/*
 * Reuses the Windows status label provider, but takes each row's image from the owning task tree
 * panel's iconFor.
 */
package app.task2;

import org.eclipse.swt.graphics.Image;

class LinuxStatusLabelProvider extends WindowsStatusLabelProvider {

    final TaskTreePanel view;

    LinuxStatusLabelProvider(TaskTreePanel parent) {
        view = parent;
    }

    @Override
    public Image getImage(Object element) {
        return view.iconFor(((Task) element));
    }
}
