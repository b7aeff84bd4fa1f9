/*
 * Gets a tree item's text, image and foreground from the LazyTreeItem itself. The background
 * always comes back null.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for lists of LazyTreeItem; any other element type throws ClassCastException.
 */
class ItemLabelProvider extends LabelProvider implements IColorProvider {
	@Override
	public String getText(Object element) {
		LazyTreeItem	item = (LazyTreeItem)element;
		
		return item.getText();
	}

	public Image getImage(Object element) {
		LazyTreeItem	item = (LazyTreeItem)element;
		
		return item.getImage();
	}
	
	public Color getForeground(Object element) {
		LazyTreeItem	item = (LazyTreeItem)element;
		
		return item.getForeground();
	}
	
	public Color getBackground(Object element) {
		// Returning null leaves the background at the viewer's default colour.
		return null;
	}
}
