/*
 * Two-column composite with a content area in the first column and a named toolbar from SwtUtils
 * in the second. The content area is created first, so the grid places it on the left.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class PanelComposite extends Composite{
	
	private final Composite contentArea;
	
	public PanelComposite(Composite parent, String name) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());
		contentArea = new Composite(this, SWT.NONE);
		contentArea.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		SwtUtils.createToolBar(this, name);	
	}
	
	/**
	 * Passes the inner content area to the consumer, which fills it with child widgets.
	 */
	public void withContent(Consumer consumer) {
		consumer.accept(contentArea);
	}
}
