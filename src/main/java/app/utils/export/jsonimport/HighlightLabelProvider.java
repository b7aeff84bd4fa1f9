/*
 * Column label provider for a CSV import tab: each ColumnRef shows its name, and disabled columns
 * are drawn in the owner's background colour instead of the normal foreground.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.graphics.Color;

import t3.utils.columns.LabelProviderBase;

class HighlightLabelProvider extends LabelProviderBase {

   final CsvImportTab owner;

   HighlightLabelProvider(CsvImportTab owner)
   {
      this.owner = owner;
   }

   public String getRowText(ColumnRef element)
   {
      return element.getName();
   }

   /**
    * Enabled columns keep the base foreground; disabled ones take owner.backgroundColor.
    */
   public Color getRowForeground(ColumnRef element)
   {
      Color color = super.getForeground(element);

      if (!element.isEnabled()) {
         color = owner.backgroundColor;
      }
      return color;
   }

   /**
    * Elements must be ColumnRef instances; the Object overrides cast and delegate.
    */
   @Override
   public Color getForeground(Object element)
   {
      return getRowForeground((ColumnRef) element);
   }

   @Override
   public String getText(Object element)
   {
      return getRowText((ColumnRef) element);
   }
}
