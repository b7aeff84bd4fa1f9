/*
 * Sidebar tab whose label is text rotated by -90 degrees and sized from the text's width; clicks
 * on the label run the toggle action.
 */
package t3.eldanex.gui.popup;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.gui.RotatedTextCanvas;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class VerticalTab extends SidebarTab {

    public VerticalTab(Composite parent, String tip, Supplier selectedSupplier, Runnable toggleRunnable) {
        super(parent, selectedSupplier, SWT.NONE);
        setLayoutData(LayoutDataBuilder.createVertical().grab(true, false).build());

        var label = new RotatedTextCanvas(this, tip, -90.0F);
        // The font is set before the GC below is created, so the measurement uses the tab font.
        label.setFont(FontManager.getFontForDisplay(FontKeys.SIDEBAR_TAB_FONT, SwtUtils.getDisplay()));
        label.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        GC gc = new GC(label);
        // Rotated text runs vertically, so its pixel width plus 20 becomes the height hint; for a
        // 60-pixel tip the hint is 80.
        label.setLayoutData(LayoutDataBuilder.createVertical().grab(true, false)
                .hint(SWT.DEFAULT, gc.textExtent(tip).x + 20).build());
        // The GC holds a native resource and is freed once the text is measured.
        gc.dispose();


        // Mouse events go to the canvas under the pointer rather than to this tab, so the canvas
        // gets its own toggle and hover listeners.
        label.addMouseListener(new PanelToggleListener(this, toggleRunnable));
        label.setCursor(handCursor);
        label.addMouseTrackListener(createMouseTrackAdapter());

    }


}
