package t3.eldanex.gui.tour;

import com.sun.jna.platform.win32.User32;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import app.utils.ReflectionUtils;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.widgets.SwtUtils;

/**
 * Shared tour machinery: a dimming shell with a cutout, a highlight overlay and the step window,
 * all owned by the main Shell shell. Step indices run from 0 to lastStepIndex.
 */
public abstract class AbstractTour {
  protected final Shell shell;
  protected final InhibitorShell inhibitorShell;
  protected final DismissableWindow highlightOverlay;
  protected FeatureTourWindow tourWindow;
  /**
   * -1 never matches a real step, so the first applyCutout always builds a region.
   */
  private int lastStep = -1;
  protected final int lastStepIndex;
  protected boolean started = false;
  protected boolean closed = false;
  private boolean forceRegion = false;
  private long lastRegionTime = 0;
  // the height of the title bar area that stays uncovered
  protected final static int topInset = Platform2.isWindows() ? User32.INSTANCE.GetSystemMetrics(33) +
          User32.INSTANCE.GetSystemMetrics(4) + User32.INSTANCE.GetSystemMetrics(92) : SwtUtils.scaleY(29);

  // the space to reserve to emulate a window to be able to resize the window
  // size of a window resizing grip
  private final static int sideInset = Platform2.isWindows() ? SwtUtils.scaleX(7) : 0;
  /**
   * Both left and right grips are reserved, so the width loses sideInset twice.
   */
  private final static int horizontalInset = sideInset * 2;
  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  /**
   * Maps step index to the action that lays out that step; refreshStep replays it.
   */
  private final HashMap stepActions = new HashMap<Integer, Runnable>();

  protected AbstractTour(Shell shell, int lastStepIndex, GuiIcon iconType, String startTextWhatsNew, String titleText,
                         String learnMoreUrl) {
    this.shell = shell;
    this.lastStepIndex = lastStepIndex;

    // configure buttons and listeners
    Runnable onLearnMore = () -> Program.launch(learnMoreUrl);
    // Deferred onto the display thread; skipped if the tour window has no shell yet or it was
    // cleared.
    Runnable onRefocus = () -> SwtUtils.asyncExecOnDisplay(() -> {
      if (tourWindow != null && tourWindow.getShell() != null) {
        tourWindow.getShell().forceFocus();
      }
    });
    inhibitorShell = new InhibitorShell(shell, onRefocus);
    highlightOverlay = new DismissableWindow(shell, onRefocus);
    // Must be created after the two overlays, which it uses via onRefocus and close.
    tourWindow = new FeatureTourWindow(this, shell, lastStepIndex, startTextWhatsNew, titleText, iconType, this::close, onLearnMore);
  }

  protected void applyCutout(Rectangle window) {
    // get the main window bounds
    Rectangle jsBounds = shell.getBounds();

    // in full screen mode on mac, extend the covered area upwards
    if (Platform2.isMac() && shell.getFullScreen()) {
      // Extends the covered area 100 pixels up so the full-screen menu strip is covered as well.
      jsBounds.y -= 100;
      jsBounds.height += 100;
    }
    // place the inhibitor at the top left of the window
    inhibitorShell.getShell().setLocation(jsBounds.x, jsBounds.y);

    // on windows, shortly after a forced update retry a bit later
    // so that the window bounds have settled
    if (Platform2.isWindows() && forceRegion && System.currentTimeMillis() - lastRegionTime <= 250) {
      // Retries after 125 ms while within 250 ms of the last forced rebuild; forceRegion stays
      // set, so the rebuild runs once that window has passed.
      scheduler.schedule(() -> {
        SwtUtils.asyncExecOnDisplay(() -> applyCutout(window));
      }, 125, TimeUnit.MILLISECONDS);
      return;
    }

    // only apply the cut out when the step has changed or a refresh was forced
    if (lastStep != tourWindow.getCurrentStep() || forceRegion) {
      lastRegionTime = System.currentTimeMillis();
      lastStep = tourWindow.getCurrentStep();
      forceRegion = false;

      // create a new region covering the window except the title bar and the borders
      Region region = new Region(shell.getDisplay());
      if (Platform2.isWindows()) {
        try {
          // hack to apply the correct inset and operating on pixel values instead of DPI values
          // swt default methods apply the DPI scale to the calculated values, which is not
          // what we want here
          ReflectionUtils.invokeMethod("org.eclipse.swt.graphics.Region", region, "addInPixels", new Object[]{DPIUtil.pointToPixel(sideInset, DPIUtil.getDeviceZoom()), topInset,
                  DPIUtil.pointToPixel(jsBounds.width - horizontalInset, DPIUtil.getDeviceZoom()), DPIUtil.pointToPixel(jsBounds.height - sideInset, DPIUtil.getDeviceZoom()) - topInset});
        }
        catch (Exception ex) {
          Logger.error(ex, "Could not display the inhibiting window during feature tour");
          // On failure the tour closes, but the method still goes on to subtract and set the
          // region on the closed shell.
          close();
        }
      } else {
        // cover everything below the title bar
        region.add(new Rectangle(sideInset, topInset, jsBounds.width - horizontalInset, jsBounds.height - topInset - sideInset));
      }

      // subtract the size of the window to highlight
      region.subtract(new Rectangle(window.x - jsBounds.x, window.y - jsBounds.y, window.width, window.height));

      // bounds of the covered area
      Rectangle regionBounds = region.getBounds();

      // subtract the size for window resize grip on windows
      if (Platform2.isWindows() && !shell.getMaximized()) {
        // bottom left
        region.subtract(new int[]{sideInset, regionBounds.y + regionBounds.height,
                sideInset + 7, regionBounds.y + regionBounds.height,
                (sideInset * 3 + 7) / 3 - (SwtUtils.isHighDpi() ? 1 : 0),
                ((regionBounds.y + regionBounds.height) * 3 - 7) / 3 - (SwtUtils.isHighDpi() ? 1 : 0),
                sideInset, regionBounds.y + regionBounds.height - 7});
        // bottom right
        region.subtract(new int[]{regionBounds.x + regionBounds.width - 7, regionBounds.y + regionBounds.height,
                regionBounds.x + regionBounds.width, regionBounds.y + regionBounds.height,
                regionBounds.x + regionBounds.width, regionBounds.y + regionBounds.height - 7,
                ((regionBounds.x + regionBounds.width) * 3 - 7) / 3 + 1, ((regionBounds.y + regionBounds.height) * 3 - 7) / 3});
      }
      // otherwise cut the bottom corners so rounded window corners stay uncovered
      else {
        // skipped in full screen mode
        if (!shell.getFullScreen()) {
          // bottom left
          region.subtract(new int[]{0, regionBounds.y + regionBounds.height,
                  6, regionBounds.y + regionBounds.height,
                  3, ((regionBounds.y + regionBounds.height) * 3 - 6) / 3,
                  0, regionBounds.y + regionBounds.height - 6});
          // bottom right
          region.subtract(new int[]{regionBounds.x + regionBounds.width - 6, regionBounds.y + regionBounds.height,
                  regionBounds.x + regionBounds.width, regionBounds.y + regionBounds.height,
                  regionBounds.x + regionBounds.width, regionBounds.y + regionBounds.height - 6,
                  ((regionBounds.x + regionBounds.width) * 3 - 6) / 3, ((regionBounds.y + regionBounds.height) * 3 - 6) / 3});
        }
      }
      // Only the region's area is painted, so the cutout and the uncovered title bar stay
      // clickable.
      inhibitorShell.getShell().setRegion(region);
    }
  }

  public abstract TourKind getTourKind();

  protected void showAnchored(Rectangle anchor, ArrowPosition position) {
    tourWindow.showNear(anchor, position, shell);
    highlightOverlay.positionAt(anchor, position);
  }

  protected void start() {
    // Guards against opening the shells twice if the welcome step is shown again.
    if (started) {
      return;
    }
    started = true;
    inhibitorShell.open();
    highlightOverlay.open();
    tourWindow.open();
  }

  /**
   * Sets closed so no step method positions windows again; the closed tour is not reopened by
   * start().
   */
  public void close() {
    inhibitorShell.close();
    tourWindow.close();
    highlightOverlay.close();
    closed = true;
  }

  public int getStep() {
    return tourWindow.getCurrentStep();
  }

  /**
   * A later action for the same step replaces the earlier one. Disposing the step container closes
   * the whole tour.
   */
  public void registerStepAction(Integer stepId, Runnable action, Composite stepContainer) {
    stepActions.put(stepId, action);
    if (stepContainer != null) {
      stepContainer.addDisposeListener(disposeEvent -> {
        close();
      });
    }
  }

  protected void runStepAction(Integer stepId) {
    Runnable step = (Runnable) stepActions.get(stepId);
    if (step != null) {
      step.run();
    }
  }

  public void refreshStep(boolean force) {
    // Force flags accumulate with OR until the next region rebuild clears them.
    forceRegion |= force;
    runStepAction(tourWindow.getCurrentStep());
  }
}
