package app.utils.docsview;

import java.util.Optional;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import t3.utils.columns.CellLabeler;

/**
 * Every getter uses the labeler's value when it is non-null and otherwise falls back to the
 * default ColumnLabelProvider result. The labeler must not be null, and null values never reach
 * the viewer from the labeler.
 */
public class CellLabelProvider extends ColumnLabelProvider {
 
   private CellLabeler labeler;
   
   /**
    * The labeler is asked again on every getter call, so its answers can change between refreshes
    * without building a new provider.
    */
   public CellLabelProvider( CellLabeler labeler)
   {
      this.labeler = labeler;
   }
 
   @Override
   public String getText(Object element) {
      // orElseGet defers the fallback, so the ColumnLabelProvider default is computed only when
      // the labeler returns null.
      return Optional.ofNullable( labeler.getText( element)).orElseGet( () -> super.getText( element));
   }
    
   @Override
   public Image getImage(Object element) {
      return Optional.ofNullable( labeler.getImage( element)).orElseGet( () -> super.getImage( element));
   }

   @Override
   public Font getFont(Object element) {
      return Optional.ofNullable( labeler.getFont( element)).orElseGet( () -> super.getFont( element));
   }

   @Override
   public String getToolTipText( Object element) {
      return Optional.ofNullable( labeler.getToolTipText( element)).orElseGet( () -> super.getToolTipText( element));
   }
   
   
   @Override
   public Color getBackground( Object element) {
      return Optional.ofNullable( labeler.getBackground( element)).orElseGet( () -> super.getBackground( element));
   }

   @Override
   public Color getForeground( Object element) {
      return Optional.ofNullable( labeler.getForeground( element)).orElseGet( () -> super.getForeground( element));
   }

}
