/*
 * Lets users rename fields in place in a DocumentTreeView. canEdit decides whether a tree
 * element's name may be edited, getValue supplies the current name, and setValue hands a non-empty
 * new name to the tree's renameField.
 */
package t3.utils.docsview.editors;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.docsview.DocumentTreeView;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.widgets.TextEditingSupport;

public class NameCellEditor extends TextEditingSupport {

   private final DocumentTreeView owner;

   public NameCellEditor(DocumentTreeView tree) {
      super(tree.getViewer());
      this.owner = tree;
   }

   @Override
   protected boolean canEdit(Object element) {
      // Checked in order: feature flag, read-only tree, DocumentField2 excluded, non-DocumentField
      // excluded, top-level id field, array items, locked fields.
      if (!AppInfo.hasFeature(AppFeature.IN_PLACE_EDITING))
         return false;
      if (owner.isReadOnly())
         return false;

      if (element instanceof DocumentField2)
         return false;

      if (!(element instanceof DocumentField))
         return false;

      // the id field of a top-level document cannot be renamed
      DocumentField field = (DocumentField) element;
      // Only top-level fields are compared with the document's id field name; a nested field with
      // the same name can still be renamed.
      if (field.isTopLevel() &&
            field.getDocument() != null &&
            field.getName().equals(((DocumentField) element).getDocument().getIdFieldName()))
         return false;

      if (field.isArrayItem())
         return false;

      if (field.isLocked())
         return false;

      return true;
   }

   @Override
   protected Object getValue(Object element) {
      if (element != null && element instanceof DocumentField)
         return ((DocumentField) element).getName();
      return null;
   }

   @Override
   protected void setValue(Object element, Object value) {
      if (element != null && element instanceof DocumentField) {
         if (value != null && value instanceof String) {
            String newValue = (String) value;
            // An empty name is ignored and the old one kept; other checks, such as duplicates, are
            // left to renameField.
            if (newValue.isEmpty())
               return;

            owner.renameField((DocumentField) element, newValue);
         }
      }
   }
}
