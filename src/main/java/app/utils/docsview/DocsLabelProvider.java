/*
 * Supplies text, icons, colours, fonts and tooltips for the nodes of the document tree. It tells
 * apart document fields, container nodes, plain strings and pagers. Any other element gets an
 * empty label or the ColumnImageProvider defaults. The icon flag, fonts and tooltip handler are
 * given to the constructor.
 */
package app.utils.docsview;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.utils.FieldValueHandler;
import app.utils.document.ColorProvider;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.datefilter.StringEscaper;

/**
 * Minimal domain specific label provider
 */
public class DocsLabelProvider 
extends ColumnImageProvider
{
	protected Display display;
	protected Font boldFont;
	protected Font normalFont;
	protected Font stringFont;
	protected boolean showIcons;
	protected FieldValueHandler tooltipProvider;
	
	public DocsLabelProvider(
		Font boldFont_,
		Font plainFont_,
		Font stringFont_,
		boolean showIcons_,
		FieldValueHandler tooltips_
	) {
		boldFont = boldFont_;
		normalFont = plainFont_;
		stringFont = stringFont_;
		showIcons = showIcons_;
		tooltipProvider = tooltips_;
	}
	
	@Override
	public String getText( Object obj )
	{
		if( obj == null ) return "";
		
		if( obj instanceof DocumentField ) {
			// Field names are escaped through StringEscaper before display, while container names
			// and string nodes are shown unchanged.
			return StringEscaper.TextEscaper.escape(((DocumentField)obj).getName());
		}
		
		if( obj instanceof ContainerNode ) {
			ContainerNode cn = (ContainerNode)obj;
			return cn.getName();
		}
		
		if( obj instanceof String ) {
			return (String)obj;
		}
		
		if( obj instanceof DocumentPager ) {
			// A pager shows its remaining count; for example, 25 remaining gives "(25 more...)".
			return "("+((DocumentPager)obj).getRemainingCount()+" more...)";
		}
		
		return "";
	}
	
	@Override
	public Image getImage( Object obj )
	{
		// Non-field elements get no icon, and neither do fields when showIcons is false; otherwise
		// a field gets the image for its field type.
		if( !(obj instanceof DocumentField) ) {
			return null;
		}
		
		if( showIcons ) {
			return imageFor( ((DocumentField)obj).getFieldType() );
		}
		else return null;
	}
	
	@Override
	public Color getBackground( Object obj )
	{
		return super.getBackground(obj);
	}

	@Override
	public Color getForeground( Object obj )
	{
		if( !(obj instanceof DocumentField) ) {
			return super.getForeground( obj );
		}
		DocumentField label = (DocumentField)obj;
		// An attached ColorProvider's colour is used if present; otherwise the default foreground. The
		// default is computed on every call, even when the attribute is present.
		return (Color)((DocumentField)obj).getAttachment( 
			ColorProvider.class ).map( 
			c -> ((ColorProvider) c).getColor() ).orElse( super.getForeground(label) );
	}
	
	@Override
	public Font getFont( Object obj )
	{
		if( obj == null ) return super.getFont( obj );
		
		// Only plain string nodes use stringFont; every other element, null included, uses the
		// inherited font.
		if( obj instanceof String ) return stringFont;
		return super.getFont( obj );
	}

	@Override
	public String getToolTipText( Object obj )
	{
		// Without a tooltip handler, every element gets the inherited tooltip, pagers included.
		if( tooltipProvider == null ) {
			return super.getToolTipText( obj );
		}
		
		if( obj instanceof DocumentPager ) {
			return "Double-click to view more";
		}
		
		if( !(obj instanceof DocumentField) ) {
			return super.getToolTipText(obj);
		}
		
		DocumentField field = (DocumentField)obj;
		// Only ObjectId fields get a tooltip built by the handler from their value; other fields
		// fall back to the inherited tooltip.
		if( field.getFieldType() == FieldType.OBJECT_ID ) {
			return tooltipProvider.formatEmpty( field.getValue() );
		}
		
		return super.getToolTipText(obj);
	}
}
