/*
 * A borderless black shell, made see-through by its alpha, that dims the main window during a
 * tour; AbstractTour places it at the main window's corner and gives it a region whose hole leaves
 * the highlighted target visible.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.gui.theming.ThemeSettings;

class InhibitorShell extends BaseTourWindow {
  final Runnable refocusAction;

  public InhibitorShell(Shell shell, Runnable refocusAction) {
    // Passes a 0 by 0 size; in AbstractTour the region, not this size, decides which area is
    // dimmed.
    super(shell, 0, 0);
    setShellStyle(SWT.NO_TRIM | SWT.RESIZE);
    this.refocusAction = refocusAction;
  }

  @Override
  protected void configureShell(Shell newShell) {
    // full window overlay
    newShell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
    // set the alpha to cover the main window
    newShell.setAlpha(ThemeSettings.instance.isDarkTheme() ? Platform2.isWindows() ? 200 : 240 : 175);
    newShell.addFocusListener(new FocusRunListener(this));
  }

  @Override
  protected Point getInitialSize() {
    return new Point(width, height);
  }

  /**
   * No widgets are created, so the shell shows only its black background.
   */
  protected Composite createMainContent(Composite parent) {
    return null;
  }

  @Override
  protected Control createContents(Composite parent) {
    return createMainContent(parent);
  }
}
