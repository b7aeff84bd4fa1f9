/*
 * Hover annotation marking a parse error, with its own type string and a small error icon, drawn
 * on layer 3.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class ErrorAnnotation extends HoverAnnotation {
	
	public static final String ANNOTATION_TYPE = "editor_error_annotation";
	public static final Image IMAGE = IconRegistry2.getIcon(GuiIcon.ErrorSmall);
	
	public ErrorAnnotation(String text, Position position) {
		super(ANNOTATION_TYPE, text, position);
	}
	
	/**
	 * Higher than the query assist annotation's layer 2, so where both overlap the error is drawn
	 * over it.
	 */
	@Override
	public int getLayer() {
		return 3;
	}
	
	@Override
	public Image getImage() {
		return IMAGE;
	}
	
}
