/*
 * Edits the foreign key name of a relationship mapping through a wrapped description, a label and
 * a text field. afterLoad fills the text from a NullMapping, or leaves it empty for any other
 * mapping. afterSave writes the text back only to a NullMapping, and only when the name has
 * changed.
 */
package t3.eldanex.gui.migration;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.sqlexport.mongomappings.Relationship;
import app.utils.sqlexport.mongomappings.NullMapping;

class ForeignKeyPanel extends TableMappingComposite {

	private Text foreignKeyText;

	public ForeignKeyPanel(Composite parent) {
		super(parent, "Store data in a new SQL table and create a link using a foreign key on the new table.");
		((Label) addLabelCell(new Label(this, SWT.WRAP))).setText("Foreign key name: ");
		foreignKeyText = (Text) addTextCell(new Text(this, SWT.BORDER));
		// Every edit of the text is reported through the base panel's onTextModified.
		foreignKeyText.addModifyListener(e -> onTextModified());
	}

	@Override
	protected void afterLoad(Relationship mapping) {
		String foreignKeyName = "";
		if(mapping instanceof NullMapping) {
			foreignKeyName = ((NullMapping) mapping).getForeignKeyName();
		}
		foreignKeyText.setText(foreignKeyName);
	}

	@Override
	protected void afterSave(Relationship mapping) {
		String foreignKeyName = foreignKeyText.getText();

		if(mapping instanceof NullMapping) {
			NullMapping nullMapping = (NullMapping) mapping;
			// Objects.equals copes with a null stored name, and an unchanged name is not set
			// again.
			if(!Objects.equals(nullMapping.getForeignKeyName(), foreignKeyName)) {
				 nullMapping.setForeignKeyName(foreignKeyName);
			}
		}
	}
}
