package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.popup.RegionStack;

/**
 * A scrolled pane that reports its visible width to the JavaFX region it shows, so the region lays
 * its content out to that width.
 */
class SizeReportingScrolledComposite extends ScrolledComposite {

    SizeReportingScrolledComposite(Composite parent, int style, AtomicReference<RegionStack> region) {
        super(parent, style);
        addListener(SWT.Resize, e -> {
            // Resizes before a region is set are skipped; the width is reported at the next
            // resize. The client area leaves out scroll bars and trim.
            if (region.get() != null) {
                region.get().setPrefWidth(getClientArea().width);
            }
        });
    }
}
