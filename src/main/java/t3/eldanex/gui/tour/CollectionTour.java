/*
 * Drives a guided tour of the collection viewer through one shared instance. Each show method acts
 * only when getStep() equals its own step (0 welcome, 1 filter, 2 query, 3 run, 4 explore,
 * lastStepIndex finish) and the tour is not closed. It then sets the tour window's title and body
 * and places the window. The welcome and finish steps center the window on the shell with no
 * arrow, while the others cut out the screen area around a given widget and anchor the window to
 * it. Placement runs in a task posted to the display.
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

public class CollectionTour extends AbstractTour
{
    //--------------------
    // constructor
    //--------------------

    public static void install(Shell shell)
    {
        // Only the first call creates the tour; later calls keep the existing instance even when
        // given another shell.
        if (instance == null)
            instance = new CollectionTour(shell);
    }

    /**
     * Null until install has run.
     */
    public static CollectionTour getInstance()
    {
        return instance;
    }

    private CollectionTour(Shell shell)
    {
        super(shell, 5, GuiIcon.GlobalToolBarCollection, "Start querying",
            "Welcome to the Collection Viewer", DocLinks.instance.asString());
    }

    //--------------------------
    // public methods
    //--------------------------

    /**
     * Explains to users what this window can do.
     */
    public void showWelcomeTip()
    {
        // Ignored unless the tour is at step 0 and still open.
        if ((getStep() != 0) || closed) return;
        SwtUtils.asyncExecOnDisplay(() ->
        {
            // start() runs before the window text is set, inside the same posted task.
            start();

            tourWindow.setTitle("Welcome to the Collection Viewer");
            tourWindow.setBody(
                "Learn how to explore collections and manage your data in four short steps.");

            // show tour window centered on the shell
            Rectangle shellBounds = shell.getBounds();
            // Centers the tour window on the shell. With the shell at x 100 and 800 wide and the
            // window 300 wide, x is 100 + 400 - 150 = 350; y is worked out the same way.
            Rectangle tourBounds  = new Rectangle(
                shellBounds.x + (shellBounds.width / 2) - (tourWindow.width / 2),
                shellBounds.y + (shellBounds.height / 2) - (tourWindow.height / 2),
                tourWindow.width, tourWindow.height);
            // The cutout is a 1 by 1 rectangle at the shell's center, paired with no arrow.
            applyCutout(new Rectangle(
                shellBounds.x + (shellBounds.width / 2),
                shellBounds.y + (shellBounds.height / 2), 1, 1));
            showAnchored(tourBounds, ArrowPosition.NONE);
        });
    }

    /**
     * Explains the user about filtering.
     */
    public void showFilterTip(Composite filterArea)
    {
        // The texts are set at once; only the placement runs in the posted task.
        if ((getStep() != 1) || closed) return;
        tourWindow.setTitle("Filter your data");
        tourWindow.setBody("Browse the entire collection, or write your own query to filter " +
            "the data you need. Custom JavaScript and parameters are supported for advanced use.");

        SwtUtils.asyncExecIfAlive(filterArea, () -> {
            // Bounds are read inside the posted task, when the area's layout is current. The
            // cutout adds a 1-pixel margin on each side, so an area at screen (200, 150) sized 400
            // by 30 gives (199, 149, 402, 32).
            Point dispScreenPos  = filterArea.toDisplay(0, 0);
            Rectangle pageRegion = filterArea.getBounds();
            Rectangle cutout     = new Rectangle(dispScreenPos.x - 1, dispScreenPos.y - 1,
                pageRegion.width + 2, pageRegion.height + 2);
            applyCutout(cutout);
            showAnchored(cutout, ArrowPosition.BOTTOM);
        });
    }

    /**
     * Explains the user about visual query builder.
     */
    public void showQueryTip(Composite queryArea)
    {
        if ((getStep() != 2) || closed) return;
        tourWindow.setTitle("Create and run complex queries in minutes");
        tourWindow.setBody("Visual Query Builder helps you to create complex queries in minutes.");
        SwtUtils.asyncExecIfAlive(queryArea, () -> {
            Point dispScreenPos  = queryArea.toDisplay(0, 0);
            Rectangle pageRegion = queryArea.getBounds();
            Rectangle cutout     = new Rectangle(dispScreenPos.x - 1, dispScreenPos.y - 1,
                pageRegion.width, pageRegion.height + 2);
            applyCutout(cutout);
            showAnchored(cutout, ArrowPosition.BOTTOM_RIGHT);
        });
    }

    /**
     * Explains the user about running, saving and loading queries.
     */
    public void showRunTip(ToolBar queriesArea)
    {
        if ((getStep() != 3) || closed) return;
        tourWindow.setTitle("Run, save, and manage your queries");
        tourWindow.setBody("Run your queries, save, and load your most used queries, " +
            "and copy and paste them for use in other tools.");

        SwtUtils.asyncExecIfAlive(queriesArea, () -> {
            Point dispScreenPos  = queriesArea.toDisplay(0, 0);
            Rectangle pageRegion = queriesArea.getBounds();
            // The width is the sum of the tool item widths, so the cutout covers the items and not
            // the whole tool bar. Three 24-pixel items give 72, plus 2 for the margin.
            int width = 0;
            for (ToolItem item: queriesArea.getItems())
            {
                width += item.getBounds().width;
            }
            Rectangle cutout = new Rectangle(dispScreenPos.x - 1, dispScreenPos.y - 1,
                width + 2, pageRegion.height + 2);
            applyCutout(cutout);
            showAnchored(cutout, ArrowPosition.BOTTOM);
        });
    }

    /**
     * Explains the user about working with the table.
     */
    public void showExploreTip(Composite tableArea)
    {
        if ((getStep() != 4) || closed) return;
        tourWindow.setTitle("Explore the results");
        tourWindow.setBody("Explore your data and customize the way you browse it. " +
            "Add data, remove data, or edit data. Access data using ready-made code for the " +
            "most popular scripting languages.");
        SwtUtils.asyncExecIfAlive(tableArea, () -> {
            Point dispScreenPos  = tableArea.toDisplay(0, 0);
            Rectangle pageRegion = tableArea.getBounds();
            Rectangle cutout     = new Rectangle(dispScreenPos.x - 1, dispScreenPos.y - 1,
                pageRegion.width + 2, pageRegion.height + 2);
            applyCutout(cutout);
            showAnchored(cutout, ArrowPosition.TOP);
        });
    }

    /**
     * Wrap-up the tour with a closing message.
     */
    public void showFinishTip()
    {
        // The finish step is whatever lastStepIndex holds, not a fixed number.
        if ((getStep() != lastStepIndex) || closed) return;
        SwtUtils.asyncExecOnDisplay(() -> {
            tourWindow.setTitle("All set!");
            tourWindow.setBody("You are ready to start querying. Learn more about how " +
                "to use this tool in our Knowledge Base.");

            // show tour window centered on the shell
            Rectangle bounds     = shell.getBounds();
            Rectangle tourBounds = new Rectangle(
                bounds.x + (bounds.width / 2) - (tourWindow.width / 2),
                bounds.y + (bounds.height / 2) - (tourWindow.height / 2),
                tourWindow.width, tourWindow.height);
            applyCutout(new Rectangle(bounds.x + (bounds.width / 2),
                bounds.y + (bounds.height / 2), 1, 1));
            showAnchored(tourBounds, ArrowPosition.NONE);
        });
    }

    @Override
    public TourKind getTourKind()
    {
        return TourKind.COLLECTION;
    }

    //--------------------------
    // private attributes
    //--------------------------

    private static CollectionTour instance;
}
