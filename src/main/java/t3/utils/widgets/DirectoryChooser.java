/*
 * Wraps an SWT DirectoryDialog: the constructor fixes the parent shell and title, setFilterPath
 * optionally sets the starting folder, and open builds and shows a fresh dialog on each call.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class DirectoryChooser {
  private final Shell parent;
  private final String title;
  private String filterPath;

  public DirectoryChooser(Shell parent, String title) {
    this.parent = parent;
    this.title = title;
  }

  public DirectoryChooser setFilterPath(String filterPath) {
    this.filterPath = filterPath;
    return this;
  }

  public String open() {
    return (String) FileDialogs.executeOrShowError(parent, () -> {
      DirectoryDialog dialog = new DirectoryDialog(parent);
      dialog.setText(title);
      if (filterPath != null) {
        dialog.setFilterPath(filterPath);
      }
      // DirectoryDialog.open returns the chosen path, or null when the user cancels.
      return dialog.open();
    }, null);
  }
}
