/*
 * Modal dialog titled "No active license" that hosts the content built by a NoLicensePage. It
 * opens centred on its parent shell and cannot shrink below its first size. The page's close
 * action returns code 2, while the Close button goes through the standard cancel handling, so
 * callers can tell the two apart.
 */
package t3.eldanex.gui.activation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class NoLicenseDialog extends TrayDialog {
  public final static int CLOSE_RETURN_CODE = 2;

  public NoLicenseDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("No active license");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Runnable closeAction = () -> {
      setReturnCode(CLOSE_RETURN_CODE);
      close();
    };
    // The empty page name is enough here, because the page only supplies buildContent.
    NoLicensePage noLicensePage = new NoLicensePage("");
    return noLicensePage.buildContent(parent, closeAction);
  }

  @Override
  protected void initializeBounds() {
    super.initializeBounds();
    // Pins the minimum to the size computed when the bounds were first set.
    getShell().setMinimumSize(getShell().getSize());
  }

  @Override
  protected Point getInitialLocation(Point initialSize) {
    Rectangle bounds = getParentShell().getBounds();
    // Centres on the parent: parent x=100, width=800 and dialog width 400 give (800-400)/2+100 =
    // 300.
    int x = (bounds.width - initialSize.x) / 2 + bounds.x;
    int y = (bounds.height - initialSize.y) / 2 + bounds.y;
    return new Point(x, y);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The only button uses CANCEL_ID, so pressing it closes with the cancel code and not
    // CLOSE_RETURN_CODE.
    createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
  }
}
