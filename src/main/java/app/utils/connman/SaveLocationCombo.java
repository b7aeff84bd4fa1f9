package app.utils.connman;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * The Class SaveLocationCombo.
 */
public class SaveLocationCombo {
  
  /** The combo. */
  private final Combo combo;
  
  /** The read only message. */
  private final String readOnlyMessage = "You do not have the rights to save at the selected location.";

  /**
   * Instantiates a new save location combo.
   *
   * @param parent the parent
   * @param userCanSaveFlag the user can save flag
   */
  public SaveLocationCombo(Composite parent, AtomicBoolean userCanSaveFlag) {
    this(parent, userCanSaveFlag, 1);
  }
  
  /**
   * Instantiates a new save location combo.
   *
   * @param master the master
   * @param userCanSaveFlag the user can save flag
   * @param cols the cols
   */
  public SaveLocationCombo(Composite master, AtomicBoolean userCanSaveFlag, int cols) {
    Composite parent = master;
    int comboCols = cols;
    
    // On Linux the combo gets its own one-cell wrapper composite spanning the requested columns,
    // so the warning colour can be painted on the wrapper's background instead of on the combo
    // itself.
    if (Platform2.isLinux()) {
      parent = new Composite(master, SWT.NONE);
      parent.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(1, 1, 1, 1).build());
      parent.setLayoutData(LayoutDataBuilder.create().span(cols, 1).build());
      comboCols = 1;
    }
    
    combo = (Combo) WidgetFactory2.comboFactory.createWidget(parent);
    combo.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(comboCols, 1).build());
    
    // Fit the combo to the contents
    combo.addListener(SWT.Selection, e -> {
      // A relayout of the parent on every selection lets the combo resize to the new item's text.
      combo.getParent().layout(true, true);
    });
    
    if (Platform2.isLinux()) {
      // Paint the color of the composite
      Color parentBg = parent.getBackground() ;
      Color red = parent.getDisplay().getSystemColor(SWT.COLOR_RED);
      parent.addListener(SWT.Paint, e -> {
        // Despite the name, a true flag marks the read-only state here: red is shown when the flag
        // is set.
        combo.getParent().setBackground(userCanSaveFlag.get() ? red : parentBg);
      });
    } else {
      combo.addListener(SWT.Paint, e -> {
        // The tooltip follows the same rule, showing the read-only message while the flag is true
        // and clearing it otherwise.
        combo.setToolTipText(userCanSaveFlag.get() ? readOnlyMessage : "");
        
        // Outline the combo when the flag is set
        if (!userCanSaveFlag.get())
          return;
        
        GC gc = e.gc;
        gc.setForeground(combo.getDisplay().getSystemColor(SWT.COLOR_RED));
        // Windows gets a square outline inset by 1 pixel; other platforms get a rounded outline,
        // e.g. a 100x30 area becomes a 93x26 rectangle at x+3 with corner radius 10.
        if (Platform2.isWindows())
          gc.drawRectangle(e.x, e.y, e.width - 1, e.height - 1);
        else
          gc.drawRoundRectangle(e.x + 3, e.y, e.width - 7, e.height - 4, 10, 10);
      });
    }
  }

  /**
   * Gets the combo.
   *
   * @return the combo
   */
  public Combo getCombo() { return combo; }
}
