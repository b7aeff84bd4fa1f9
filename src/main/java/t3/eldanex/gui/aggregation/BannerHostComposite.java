/*
 * Composite that lays out its children in a grid with no spacing and grabs space in both
 * directions. It creates a notification banner as its child and exposes it as a NotificationSink.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.gui.banner.NotificationBanner;
import t3.eldanex.gui.banner.NotificationSink;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

@Deprecated
class BannerHostComposite extends Composite {
    private Control control;

    private NotificationSink modelBinding;

    public BannerHostComposite(final Composite parent) {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());
        setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        // The banner is created as a child of this composite, so it sits inside the zero-spacing
        // grid.
        modelBinding = new NotificationBanner(this, SWT.NONE);
    }

    public Control getControl() {
        return control;
    }

    public void setControl(final Control control) {
        // Only stores the reference and does not reparent or lay out the control.
        this.control = control;
    }

    public NotificationSink getModelBinding() {
        return modelBinding;
    }
}
