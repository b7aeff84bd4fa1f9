/*
 * Creates an empty child composite of the given container, laid out as a two-column grid with no
 * margins or spacing, and holds a reference to the owning banner.
 */
package t3.eldanex.gui.banner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class FieldValueDialog extends Composite {

    final NotificationBanner banner;

    public FieldValueDialog(NotificationBanner banner, Composite container) {
        super(container, SWT.NONE);

        this.banner = banner;

        setLayoutData(LayoutDataBuilder.create().build());
        setLayout(GridLayoutBuilder.withPlatformSpacing()
                .marginSize(0, 0)
                .margins(0, 0, 0, 0)
                .spacing(0, 0).columns(2).build());
    }

}
