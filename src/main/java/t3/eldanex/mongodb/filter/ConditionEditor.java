/*
 * White panel with a dashed border holding four labels in a row: a name label, an add icon, a hint
 * and a remove label. The name and remove labels share ClearOnDoubleClickListener, while the add
 * icon and hint use FieldDoubleClickListener and FieldDoubleClickListener2. Text dropped on the
 * panel is handled by MigrationContext, and setColors recolours all four labels together.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ConditionEditor extends BasePanel
{
    protected final Label nameLabel;
    protected final Label addLabel;
    protected final Label hintLabel;
    protected final Label removeLabel;

    public ConditionEditor(Composite parent, ProjectionEditor container)
    {
        super(parent, SWT.NONE, container);
        // Four columns, one per label in creation order: name, add icon, hint, remove. Columns
        // keep their own widths, so only the name and remove labels, which grab horizontal space,
        // stretch when the panel widens.
        setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).spacing(5, 5).marginSize(5, 5).build());
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        // The border is drawn on every paint as a 2-pixel dashed dark-gray rectangle; bounds are
        // read at paint time, so the border follows resizes without a separate listener.
        addPaintListener((e) ->
                         {
                             Rectangle r = this.getBounds();

                             e.gc.setAntialias(SWT.ON);
                             e.gc.setLineStyle(SWT.LINE_DASH);
                             e.gc.setLineWidth(2);

                             e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

                             e.gc.drawRectangle(0, 0, r.width, r.height);
                         });

        nameLabel = new Label(this, SWT.NONE);
        // Each label copies the panel's white background so the row reads as one surface until
        // setColors overrides all four.
        nameLabel.setBackground(this.getBackground());
        nameLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // Double-clicking the name label uses the same listener class as the remove label.
        nameLabel.addMouseListener(new ClearOnDoubleClickListener(this));

        addLabel = new Label(this, SWT.NONE);
        addLabel.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        addLabel.setBackground(this.getBackground());
        addLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
        // The add icon takes the first field double-click listener; the hint label uses the second
        // class.
        addLabel.addMouseListener(new FieldDoubleClickListener(this));

        hintLabel = new Label(this, SWT.NONE);
        hintLabel.setText("Drag and drop fields here or double-click");
        hintLabel.setBackground(this.getBackground());
        hintLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).build());
        // The hint label has its own listener class, separate from the add icon's.
        hintLabel.addMouseListener(new FieldDoubleClickListener2(this));

        removeLabel = new Label(this, SWT.NONE);
        removeLabel.setBackground(this.getBackground());
        removeLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        removeLabel.addMouseListener(new ClearOnDoubleClickListener(this));

        // Copy, move and default operations are accepted, but only text transfer data;
        // MigrationContext receives the drop events for this editor.
        DropTarget dropTarget = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        dropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        dropTarget.addDropListener(new MigrationContext(this));
    }

    /**
     * Applies one background and foreground pair to all four labels so they stay in step; the
     * panel's own background is not touched.
     */
    private void setColors(Color background, Color foreground)
    {
        nameLabel.setBackground(background);
        addLabel.setBackground(background);
        hintLabel.setBackground(background);
        removeLabel.setBackground(background);

        nameLabel.setForeground(foreground);
        addLabel.setForeground(foreground);
        hintLabel.setForeground(foreground);
        removeLabel.setForeground(foreground);
    }
}
