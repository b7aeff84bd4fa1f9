/*
 * Composite laid out as a one-column grid holding a header label, a body composite and a footer
 * label, with a dashed rounded rectangle painted just inside its edges. The paint listener fills
 * the whole area first and then draws the border on top. Callers add their own controls through
 * applyToBody. The colour setters pass each colour on to all three children so they blend with the
 * painted background.
 */
package t3.compare.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A control that draws a dashed rounded border around a header label, a body and a footer label.
 *
 * The body can be used to add additional child controls.
 */
public class BorderedPanel extends Composite {

    private final Label headerLabel;
    private final Composite bodyComposite;
    private final Label footerLabel;

    public BorderedPanel(Composite parent) {
        super(parent, SWT.NONE);

        setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        // The outline uses the width and height minus twice the inset minus one, because a drawn
        // outline also covers its end pixel. For example, at a size of 200×100 with an inset of 3,
        // it spans x 3..196 and y 3..96, with arcs of 6.
        addPaintListener(e -> {
            Point size = getSize();
            var inset = SwtUtils.scaleX(3);
            e.gc.setLineStyle(SWT.LINE_DASH);
            e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            // Filling first clears the earlier content; swapping the two calls would paint over
            // the border.
            e.gc.fillRectangle(0, 0, size.x, size.y);

            e.gc.drawRoundRectangle(inset, inset, size.x - 2 * inset - 1,
                                    size.y - 2 * inset - 1, 2 * inset, 2 * inset);
        });

        setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 20).marginSize(10, 10).build());

        headerLabel = new Label(this, SWT.NONE);
        headerLabel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        bodyComposite = new Composite(this, SWT.NONE);
        bodyComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 20).build());

        // The body grabs only horizontal space, while the header and footer also grab vertical
        // space, so extra height goes to the labels and the body stays centred between them.
        bodyComposite.setLayoutData(LayoutDataBuilder
                                        .create()
                                        .alignment(SWT.CENTER, SWT.CENTER)
                                        .grab(true, false)
                                        .build());

        footerLabel = new Label(this, SWT.NONE);
        footerLabel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    }

    /**
     * Apply additional operations to the body composite
     * @param block Block for modifying the composite
     */
    public void applyToBody(Consumer<Composite> block) {
        block.accept(bodyComposite);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        headerLabel.setBackground(color);
        bodyComposite.setBackground(color);
        footerLabel.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        headerLabel.setForeground(color);
        bodyComposite.setForeground(color);
        footerLabel.setForeground(color);
    }
}
