package t3.eldanex.gui.util;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The binder sets the tool item's selection property in
 * the returned runnable, according to the value returned by the given supplier.
 * If no unselected image is given, a gray copy of the item's image
 * is shown while the item is unselected.
 */
public class ToolItemToggleBinder {
  public static Runnable bind(ToolItem w, Supplier<Boolean> sb) {
    return bind(w, null, sb);
  }

  /**
   * Binds the toggle item's selection property with the result of a boolean supplier.
   *
   * @param w          the tool item
   * @param unselImage to show in the unselected state (selected state uses the images already set
   *                   in the item)
   * @param sb         supplies the desired selection state
   * @return a runnable to invoke to cause the change
   */
  public static Runnable bind(ToolItem w, Image unselImage, Supplier<Boolean> sb) {
    Display d = w.getDisplay();

    // The image set at bind time is taken as the selected image; changing it later does not affect
    // the toggle.
    Image selImage = w.getImage();
    final Image unselImg;
    // A gray copy is created only when no unselected image is passed; it is owned here and
    // disposed along with the item.
    if (unselImage == null && selImage != null) {
      // make a gray copy of the selected image
      unselImg = new Image(d, selImage, SWT.IMAGE_GRAY);

      // rebind the lifecycle
      w.addDisposeListener(e -> unselImg.dispose());

    } else {
      // A caller-supplied image is not disposed here and stays owned by the caller.
      unselImg = unselImage;
    }

    return () -> {
      boolean sel = sb.get();
      w.setSelection(sel);

      // Reads the selection back from the item rather than using sel, so the image follows
      // whatever state the item actually took.
      if (w.getSelection()) {
        if (selImage != null) {
          w.setImage(selImage);
        }
      } else {
        if (unselImg != null)
          w.setImage(unselImg);
      }
    };
  }
}
