/*
 * Hover annotation of the query assist type, shown with a small wand icon on layer 2.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class QueryAssistAnnotation extends HoverAnnotation {
	
	public static final String ANNOTATION_TYPE = "query_assist_annotation";
	/**
	 * Fetched once when the class initialises and shared by every instance.
	 */
	public static final Image IMAGE = IconRegistry2.getIcon(GuiIcon.WandSmall);
	
	public QueryAssistAnnotation(String text, Position position) {
		super(ANNOTATION_TYPE, text, position);
	}
	
	@Override
	public int getLayer() {
		return 2;
	}
	
	@Override
	public Image getImage() {
		return IMAGE;
	}
	
}
