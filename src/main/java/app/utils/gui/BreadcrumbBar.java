/*
 * A horizontal bar of clickable link cells with separator icons between them. setItems rebuilds
 * the whole bar each time: it disposes the old children, sets a grid with one column per cell and
 * per separator, then adds the cells in order.
 */
package app.utils.gui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public final class BreadcrumbBar extends Composite {

	///// Creation /////
	
	public BreadcrumbBar (final Composite parent, final int style) {
		super(parent, style);
	}
	
	///// Public API /////
	
	public void setItems (final List items, final Consumer onSelect) {
		// Keeps its own copy of the items, so later changes to the caller's list do not affect the
		// stored list.
		this.items.clear();
		this.items.addAll(items);
		
		// Remove all previous items.
		for(final Control control : Lists.newArrayList(getChildren())) {
			// The children array is copied into a new list before disposing, so disposing does not
			// change what the loop walks over.
			control.dispose();
		}
		
		// n items need n cells and n-1 separators, so 3 items give 5 columns: cell, separator,
		// cell, separator, cell.
		setLayout(GridLayoutBuilder.withPlatformSpacing()
				.columns((items.size() * 2) - 1)
				.equalWidthColumns(false)
				.marginSize(5, 8)
				.spacing(5, 0)
				.build());
		
		for(int i = 0; i < items.size(); i++) {
			// Each element must be a StyledCellValue, or this cast throws ClassCastException.
			final StyledCellValue item = (StyledCellValue) items.get(i);
			
			final LinkCell linkCell = new LinkCell(BreadcrumbBar.this, item, onSelect);
			linkCell.container.setLayoutData(LayoutDataBuilder.swtDefaults()
					.align(SWT.LEFT, SWT.CENTER)
					.grab(false, false)
					.create());
			
			// A separator is added only after items that are not the last, so the bar never ends
			// with one.
			if(i + 1 < items.size()) {
				final Label label = new Label(this, SWT.NONE);
				label.setImage(IconRegistry2.getIcon(GuiIcon.BreadcrumbSeparator));
				label.setLayoutData(LayoutDataBuilder.swtDefaults()
						.align(SWT.CENTER, SWT.CENTER)
						.grab(false, false)
						.create());
			}
		}
		
		// layout(true) recomputes the positions of the newly created children.
		layout(true);
	}

	///// Implementation /////

	private final ArrayList items = new ArrayList();

}
