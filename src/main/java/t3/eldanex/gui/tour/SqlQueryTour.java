/*
 * A five-step guided tour of the SQL query tool, steps 0 through 4, kept as one instance that init
 * creates. Each show method acts only when the current step matches and the tour is not closed.
 * The welcome and finish steps queue all their work on the display. The middle steps set the title
 * and body on the calling thread and queue the cutout and anchoring only while their target widget
 * is alive. The finish step also resizes the window to its content after anchoring.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.DocLinks;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.widgets.SwtUtils;

public class SqlQueryTour extends AbstractTour {
  /**
   * Null until init runs; getInstance returns whatever init stored.
   */
  private static SqlQueryTour instance;

  /**
   * Later calls keep the first instance and ignore their shell.
   */
  public static void init(Shell shell) {
    if (instance == null) {
      instance = new SqlQueryTour(shell);
    }
  }

  public static SqlQueryTour getInstance() {
    return instance;
  }

  private SqlQueryTour(Shell shell) {
    // A lastStepIndex of 4 gives the welcome, three feature steps at indices 1 to 3, and the
    // finish step.
    super(shell, 4, GuiIcon.GlobalToolBarSQL, "Start querying", "Welcome to the SQL Query tool", DocLinks.sqlQueryTour.asString());
  }

  public void showWelcome() {
    if (getStep() == 0 && !closed) {
      SwtUtils.asyncExecOnDisplay(() -> {
        // Only this step calls start; start returns early once it has run, so the windows open
        // only once.
        start();
        tourWindow.setTitle("Welcome to the SQL Query tool");
        tourWindow.setBody("Write queries using familiar SQL syntax to browse and manage your MongoDB database.");
        Rectangle targetBounds = shell.getBounds();
        // use a fake target
        // we want to center the window with no arrow
        Rectangle window = new Rectangle(targetBounds.x + targetBounds.width / 2 - tourWindow.width / 2,
                targetBounds.y + targetBounds.height / 2 - tourWindow.height / 2, tourWindow.width, tourWindow.height);
        // A 1x1 cutout at the shell centre dims almost the whole window, while the step window is
        // centred with no arrow.
        applyCutout(new Rectangle(targetBounds.x + targetBounds.width / 2, targetBounds.y + targetBounds.height / 2, 1, 1));
        showAnchored(window, ArrowPosition.NONE);
      });
    }
  }

  public void showWriteStatements(Composite target) {
    if (getStep() == 1 && !closed) {
      // Title and body are set before the queued work, on the caller's thread.
      tourWindow.setTitle("Write your SQL statements");
      tourWindow.setBody("If you're new to MongoDB but are familiar with SQL, the SQL editor translates SQL into MongoDB queries. Get autocompletion, formatting options, and a syntax guide at a glance.");
      // asyncExecIfAlive takes the target, so nothing is measured for a widget that is gone.
      SwtUtils.asyncExecIfAlive(target, (Runnable) () -> {
        // get the target's relative location on the display
        Point displayPoint = target.toDisplay(0, 0);
        // get the target size
        Rectangle targetBounds = target.getBounds();
        // take offset and size into account
        Rectangle windowBounds = new Rectangle(displayPoint.x - 1, displayPoint.y - 1, targetBounds.width + 2, targetBounds.height + 2);
        // The rectangle is the target plus a one-pixel margin on each side; a 500x300 target at
        // display (20,80) gives (19,79,502,302).
        applyCutout(windowBounds);
        showAnchored(windowBounds, ArrowPosition.BOTTOM);
      });
    }
  }

  public void showRunAndSave(ToolBar toolbar) {
    if (getStep() == 2 && !closed) {
      tourWindow.setTitle("Run, save, and manage your statements");
      tourWindow.setBody("Run your SQL queries, save, and load your most used queries. Please note, you can only run one SQL query at a time.");
      // The queued work is tied to the toolbar, and the rectangle covers the full toolbar with
      // one-pixel margins.
      SwtUtils.asyncExecIfAlive(toolbar, (Runnable) () -> {
        // get the target's relative location on the display
        Point displayPoint = toolbar.toDisplay(0, 0);
        // get the target size
        Rectangle targetBounds = toolbar.getBounds();
        // take offset and size into account
        Rectangle windowBounds = new Rectangle(displayPoint.x - 1, displayPoint.y - 1, targetBounds.width + 2, targetBounds.height + 2);
        applyCutout(windowBounds);
        showAnchored(windowBounds, ArrowPosition.BOTTOM);
      });
    }
  }

  public void showExploreResults(Composite target) {
    // The results target is highlighted the same way but with the TOP arrow position.
    if (getStep() == 3 && !closed) {
      tourWindow.setTitle("Explore the results");
      tourWindow.setBody("Explore your data, see how it\u2019s parsed into MongoDB query format, and export ready to use code in multiple scripting languages.");
      SwtUtils.asyncExecIfAlive(target, (Runnable) () -> {
        // get the target's relative location on the display
        Point displayPoint = target.toDisplay(0, 0);
        // get the target size
        Rectangle targetBounds = target.getBounds();
        // take offset and size into account
        Rectangle windowBounds = new Rectangle(displayPoint.x - 1, displayPoint.y - 1, targetBounds.width + 2, targetBounds.height + 2);
        applyCutout(windowBounds);
        showAnchored(windowBounds, ArrowPosition.TOP);
      });
    }
  }

  public void showFinish() {
    // Compares with lastStepIndex, which is 4 here.
    if (getStep() == lastStepIndex && !closed) {
      SwtUtils.asyncExecOnDisplay(() -> {
        tourWindow.setTitle("All set!");
        tourWindow.setBody("You are ready to query your MongoDB database using SQL syntax. Learn more about how to use this tool in our Knowledge Base.");
        // get the target bounds
        Rectangle targetBounds = shell.getBounds();
        // use a fake target
        // we want to center the window with no arrow
        Rectangle window = new Rectangle(targetBounds.x + targetBounds.width / 2 - tourWindow.width / 2,
                targetBounds.y + targetBounds.height / 2 - tourWindow.height / 2, tourWindow.width, tourWindow.height);
        applyCutout(new Rectangle(targetBounds.x + targetBounds.width / 2, targetBounds.y + targetBounds.height / 2, 1, 1));
        showAnchored(window, ArrowPosition.NONE);
        // Runs after anchoring, so the window is fitted to the longer finish text once it has been
        // placed.
        tourWindow.resizeToContent();
      });
    }
  }

  @Override
  public TourKind getTourKind() {
    return TourKind.SQL;
  }
}
