/*
 * A sidebar-style tab holding a single push tool item; a mouse-up on the tab surface and a
 * selection of the tool item both run the same click action.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class ToolbarButton extends SidebarTab {

	final ToolItem toolItem;
 	
	public ToolbarButton(Composite parent, Image icon, String tip, Runnable clickAction) {
		// The selection supplier always yields false, so this button never draws as selected.
		super(parent, () -> false, SWT.NONE);
		
		// Spans the full width with a fixed 36-pixel height hint.
		setLayoutData(LayoutDataBuilder.createDefault()
			.grab(true, false)
			.size(-1, 36)
			.build());
		
		addMouseListener(new RunOnMouseUpListener(this, clickAction));

		var toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(this);
		toolBar.setLayoutData(LayoutDataBuilder.create()
			.grab(true, true)
			.alignment(SWT.CENTER, SWT.CENTER)
			.build());
		toolBar.setCursor(handCursor);
		toolBar.addMouseTrackListener(createMouseTrackAdapter());
		
		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.addSelectionListener(new RunOnSelectListener(this, clickAction));
		
		setImage(icon);
		setToolTipText(tip);
	}

	public void setImage(Image icon) {
		toolItem.setImage(icon);
	}

	/**
	 * The tooltip is set on both the composite and the tool item, so it appears whichever of them
	 * the pointer is over.
	 */
	@Override
	public void setToolTipText(String tip) {
		super.setToolTipText(tip);

		toolItem.setToolTipText(tip);
	}
}
