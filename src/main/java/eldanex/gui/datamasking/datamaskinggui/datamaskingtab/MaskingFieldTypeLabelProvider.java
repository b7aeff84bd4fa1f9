/*
 * Labels the field type column. A MaskingNode shows its data types' descriptions joined with
 * commas and passed through DataMaskingUtils.truncate with a limit of 50 for the cell. Its tooltip
 * lists the same descriptions one per line, untruncated. Config and leaf rows show empty text, and
 * the foreground comes from the panel's colorFilter.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;

import app.task2.DataMaskingUtils;
import app.utils.docsview.ColumnImageProvider;
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.MongoType;

class MaskingFieldTypeLabelProvider extends ColumnImageProvider {
	private final FieldMaskingPanel parent2;

	MaskingFieldTypeLabelProvider(FieldMaskingPanel fieldMaskingPanel) {
		parent2 = fieldMaskingPanel;
	}

	@Override
	public String getText( Object element ) {
		if ( element instanceof ConfigNode )
			return "";

		if ( element instanceof MaskingNode ) { 
			String fieldGroup = ((MaskingNode) element).getDataTypes().stream()
					.map( MaskedField::getMongoType )
					.map( MongoType::getType )
					.map( FieldType::getDescription )
					.collect( Collectors.joining( ", " ) );
			
			return DataMaskingUtils.truncate( fieldGroup, 50 );
		}
		
		if ( element instanceof LeafNode )
			return "";
		
		return super.getText( element );
	}

	@Override
	public Color getForeground( Object element ) {
		// The base foreground is passed in so that rows which are not highlighted keep it.
		return this.parent2.colorFilter.apply( element , super.getForeground( element ) );
	}
	
	@Override
	public String getToolTipText( Object element ) {
		if ( element instanceof MaskingNode ) { 
			String fieldGroup = ((MaskingNode) element).getDataTypes().stream()
					.map( MaskedField::getMongoType )
					.map( MongoType::getType )
					.map( FieldType::getDescription )
					.collect( Collectors.joining( System.lineSeparator()  ) );
			
			return fieldGroup;
		}
		
		if ( element instanceof LeafNode )
			return "";
		
		return super.getToolTipText( element );
	}
}
