package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Blank row at the end of a sort container with four cells: name, add, hint and remove. A double
 * click on any of them adds an empty sort field.
 */
public class DropFieldPanel extends UndoMenuListener {

	protected final Label nameLabel;
	protected final Label addLabel;
	protected final Label hintLabel;
	protected final Label removeLabel;

	public DropFieldPanel(Composite parent, SortContainer container) {
		super(parent, SWT.NONE, container);
		// Four columns, one per label, filled in the order the labels are created below.
		setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).spacing(5, 5).marginSize(5, 5).build());
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// A dashed, 2-pixel dark gray frame is drawn over the whole panel on every paint, marking
		// the row as a drop area.
		addPaintListener(e -> {
			Rectangle r = getBounds();
			e.gc.setAntialias(SWT.ON);
			e.gc.setLineStyle(SWT.LINE_DASH);
			e.gc.setLineWidth(2);
			e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			e.gc.drawRectangle(0, 0, r.width, r.height);
		});

		nameLabel = new Label(this, SWT.NONE);
		// Each label copies the panel's white background, so the cells do not show the platform
		// default.
		nameLabel.setBackground(getBackground());
		// The name and remove cells take the spare width, which keeps the add icon and the centred
		// hint between them.
		nameLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		nameLabel.addMouseListener(new AddFieldMenuListener(this, container));

		addLabel = new Label(this, SWT.NONE);
		addLabel.setImage(IconRegistry2.getIcon(GuiIcon.Add));
		addLabel.setBackground(getBackground());
		addLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
		addLabel.addMouseListener(new ChangeTypeMenuListener(this, container));

		hintLabel = new Label(this, SWT.NONE);
		hintLabel.setText("Drag and drop fields here or double-click");
		hintLabel.setBackground(getBackground());
		hintLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).build());
		hintLabel.addMouseListener(new DoubleClickAddHandler(this, container));

		removeLabel = new Label(this, SWT.NONE);
		removeLabel.setBackground(getBackground());
		removeLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		removeLabel.addMouseListener(new DoubleClickAddListener(this, container));
	}
}
