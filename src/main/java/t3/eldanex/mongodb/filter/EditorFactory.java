/*
 * Functional interface that returns a field editor composite for a given FieldType, created under
 * the given parent, so a lambda can supply editors.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.fieldeditor.BaseFieldComposite;
import app.utils.document.FieldType;

@FunctionalInterface
public interface EditorFactory {

  BaseFieldComposite getEditor(FieldType docType, Composite parent);

}
