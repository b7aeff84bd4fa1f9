/*
 * Hands out colors for the viewer by passing each RGB to ColorUtil; dispose is empty, so it frees
 * no colors.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import app.utils.gui.ColorUtil;

class NodeState implements ISharedTextColors {
	
	final ContentAssistHelper editor;

	NodeState(ContentAssistHelper editor){
		this.editor = editor;
	}
	
	@Override
	public Color getColor(RGB rgb) {
		return ColorUtil.getColor(rgb);
	}

	@Override
	public void dispose() {
	}

}
