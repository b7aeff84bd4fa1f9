/*
 * A seven-step guided tour of the scripting shell, steps 0 through 6, kept as one instance that
 * init creates. Each show method acts only when the tour window's current step equals its index
 * and the tour is not closed. It then queues work on the display thread that sets the title and
 * body, builds a display-space rectangle around the target, cuts that rectangle out of the dimming
 * shell and anchors the step window to it. Only showWelcome calls start, so the later steps do not
 * open the windows themselves.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.DocLinks;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.widgets.SwtUtils;

public class IntelliShellTour extends AbstractTour {
  /**
   * Null until init runs, so getInstance returns null before that.
   */
  private static IntelliShellTour instance;

  /**
   * Later calls keep the first instance, and their shell argument is ignored.
   */
  public static void init(Shell shell) {
    if (instance == null) {
      instance = new IntelliShellTour(shell);
    }
  }

  public static IntelliShellTour getInstance() {
    return instance;
  }

  private IntelliShellTour(Shell shell) {
    // A lastStepIndex of 6 makes showFinish the seventh step, after the welcome and the five
    // feature steps at indices 1 to 5.
    super(shell, 6, GuiIcon.GlobalToolBarIntelliShell, "Start scripting", "Welcome to IntelliShell", DocLinks.intelliShellTour.asString());
  }

  public void showWelcome() {
    // A call made while another step is current, or after close, returns with no effect.
    if (getStep() == 0 && !closed) {
      SwtUtils.asyncExecOnDisplay(() -> {
        // start returns early once started is set, so the windows are opened only once.
        start();
        tourWindow.setTitle("Welcome to IntelliShell");
        tourWindow.setBody("Learn how to master the most powerful custom MongoDB shell in five short steps.");
        // get the target bounds
        Rectangle targetBounds = shell.getBounds();
        // use a fake target
        // we want to center the window with no arrow
        Rectangle window = new Rectangle(targetBounds.x + targetBounds.width / 2 - tourWindow.width / 2,
                targetBounds.y + targetBounds.height / 2 - tourWindow.height / 2, tourWindow.width, tourWindow.height);
        // The cutout is 1x1 at the shell centre, so almost everything is dimmed; shell bounds
        // (100,50,1200,800) put it at (700,450).
        applyCutout(new Rectangle(targetBounds.x + targetBounds.width / 2, targetBounds.y + targetBounds.height / 2, 1, 1));
        // With the same bounds and a 400x200 tour window, the centred window starts at (500,350),
        // with no arrow.
        showAnchored(window, ArrowPosition.NONE);
      });
    }
  }

  public void showWriteScripts(Composite target) {
    if (getStep() == 1 && !closed) {
      SwtUtils.asyncExecOnDisplay(() -> {
        tourWindow.setTitle("Write powerful scripts");
        tourWindow.setBody("Create powerful scripts to browse and edit the data stored in your MongoDB database. Formatting options, powerful autocompletion, and a syntax guide to get you started are available at a glance.");
        // get the target's relative location on the display
        Point displayPoint = target.toDisplay(0, 0);
        // get the target size
        Rectangle targetBounds = target.getBounds();
        // take offset and size into account
        Rectangle windowBounds = new Rectangle(displayPoint.x - 1, displayPoint.y - 1, targetBounds.width + 2, targetBounds.height + 2);
        // The target grows by one pixel on each side, in display coordinates from toDisplay(0,0);
        // a 300x200 target at display (40,60) gives (39,59,302,202).
        applyCutout(windowBounds);
        showAnchored(windowBounds, ArrowPosition.BOTTOM);
      });
    }
  }

  public void showVisualBuilder(ToolBar toolbar, ToolItem itemAt) {
    if (getStep() == 2 && !closed) {
      SwtUtils.asyncExecOnDisplay(() -> {
        tourWindow.setTitle("Create powerful scripts in a visual way");
        tourWindow.setBody("Visual Query Builder helps you to create complex scripts in minutes.");
        // get the target's relative location on the display
        Point displayPoint = toolbar.toDisplay(0, 0);
        // get the target size
        Rectangle targetBounds = itemAt.getBounds();
        // take offset and size into account
        Rectangle windowBounds = new Rectangle(displayPoint.x + targetBounds.x - 1, displayPoint.y - 1, targetBounds.width - 2, targetBounds.height + 2);
        // The item's x is added because tool item bounds are relative to the toolbar; the width
        // shrinks by 2 while the height grows by 2. A toolbar at display (10,20) with an item at
        // (48,0,24,24) gives (57,19,22,26).
        applyCutout(windowBounds);
        showAnchored(windowBounds, ArrowPosition.BOTTOM_RIGHT);
      });
    }
  }

  public void showGenerateScripts(ToolBar toolbar, ToolItem texgAtButton) {
    if (getStep() == 3 && !closed) {
      SwtUtils.asyncExecOnDisplay(() -> {
        tourWindow.setTitle("Automatically generate scripts using natural language");
        tourWindow.setBody("Leverage the power of OpenAI\u2019s GPT technology to automatically generate the code you need using natural language.");
        // get the target's relative location on the display
        Point displayPoint = toolbar.toDisplay(0, 0);
        // get the target size
        Rectangle targetBounds = texgAtButton.getBounds();

        // take offset and size into account
        Rectangle windowBounds = new Rectangle(displayPoint.x - 1, displayPoint.y - 1, targetBounds.width, targetBounds.height + 2);
        // Here the item's x is not added, so the rectangle starts at the toolbar's left edge, has
        // the item's width, and gets one-pixel margins only vertically.
        applyCutout(windowBounds);
        showAnchored(windowBounds, ArrowPosition.BOTTOM_RIGHT);
      });
    }
  }

  public void showRunAndSave(ToolBar toolbar) {
    if (getStep() == 4 && !closed) {
      SwtUtils.asyncExecOnDisplay(() -> {
        tourWindow.setTitle("Run, save, and manage your scripts");
        tourWindow.setBody("Run your scripts, save, and load your most used scripts. Query Assist augments your queries and " +
                "allows for much better management of the results.");
        // get the target's relative location on the display
        Point displayPoint = toolbar.toDisplay(0, 0);
        // get the target size
        Rectangle targetBounds = toolbar.getBounds();
        // take offset and size into account
        Rectangle windowBounds = new Rectangle(displayPoint.x - 1, displayPoint.y - 1, targetBounds.width + 2, targetBounds.height + 2);
        // Highlights the whole toolbar, using its own bounds for the size and one-pixel margins on
        // every side.
        applyCutout(windowBounds);
        showAnchored(windowBounds, ArrowPosition.BOTTOM);
      });
    }
  }

  public void showExploreResults(Composite target) {
    if (getStep() == 5 && !closed) {
      SwtUtils.asyncExecOnDisplay(() -> {
        tourWindow.setTitle("Explore the results");
        tourWindow.setBody("Explore the data returned by the MongoDB Shell. By running your queries with Query Assist, " +
                "get an enhanced view of your data in table, tree, and JSON format.");
        // get the target's relative location on the display
        Point displayPoint = target.toDisplay(0, 0);
        // get the target size
        Rectangle targetBounds = target.getBounds();
        // take offset and size into account
        Rectangle windowBounds = new Rectangle(displayPoint.x - 1, displayPoint.y - 1, targetBounds.width + 2, targetBounds.height + 2);
        applyCutout(windowBounds);
        // The results area gets the TOP arrow position, unlike the earlier BOTTOM placements.
        showAnchored(windowBounds, ArrowPosition.TOP);
      });
    }
  }

  public void showFinish() {
    // Compares with lastStepIndex, which is 6 here, instead of a literal, so it follows the value
    // passed to the constructor.
    if (getStep() == lastStepIndex && !closed) {
      SwtUtils.asyncExecOnDisplay(() -> {
        tourWindow.setTitle("All set!");
        tourWindow.setBody("You are ready to start writing scripts. Learn more about how to use this tool in our Knowledge Base.");
        // get the target bounds
        Rectangle targetBounds = shell.getBounds();
        // use a fake target
        // we want to center the window with no arrow
        Rectangle window = new Rectangle(targetBounds.x + targetBounds.width / 2 - tourWindow.width / 2,
                targetBounds.y + targetBounds.height / 2 - tourWindow.height / 2, tourWindow.width, tourWindow.height);
        // Uses the same centred 1x1 cutout and centred window as the welcome step.
        applyCutout(new Rectangle(targetBounds.x + targetBounds.width / 2, targetBounds.y + targetBounds.height / 2, 1, 1));
        showAnchored(window, ArrowPosition.NONE);
      });
    }
  }

  @Override
  public TourKind getTourKind() {
    return TourKind.INTELLISHELL;
  }
}
