/*
 * Inline editor for REGEX fields: registers the REGEX type with ValueDialogCellEditor and supplies
 * RegexValueEditor as the value editor it builds.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.docsview.editors2.RegexValueEditor;
import t3.utils.docsview.editors2.ValueEditor;

public class RegexCellEditor extends ValueDialogCellEditor {
   public RegexCellEditor(Composite parent) {
      super(parent, FieldType.REGEX);
   }

   @Override
   protected ValueEditor createValueEditor() {
      return new RegexValueEditor();
   }
}
