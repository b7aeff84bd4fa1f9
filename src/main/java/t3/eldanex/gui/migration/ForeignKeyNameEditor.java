package t3.eldanex.gui.migration;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.sqlexport.mongomappings.Relationship;
import app.utils.sqlexport.mongomappings.LinkOnParentMapping;

/**
 * UI part to add properties to <b>foreign keys</b>.
 */
class ForeignKeyNameEditor extends TableMappingComposite {

	private Text nameText;

	/**
	 * Constructs the table mapping UI part.
	 * @param parent the parent pane
	 */
	public ForeignKeyNameEditor(Composite parent) {
		// Label in the left column, text field spanning the remaining two columns of the
		// three-column grid.
		super(parent, "Store data in a new SQL table and create a link using a foreign key on the parent table.");
		
		final Label labFkeyName = (Label) addLabelCell(new Label(this, SWT.WRAP));
		labFkeyName.setText("Foreign key name: ");
		
		this.nameText = (Text) addTextCell(new Text(this, SWT.BORDER));
		// Every keystroke saves through onTextModified, which is skipped while loading.
		this.nameText.addModifyListener(event -> onTextModified());
	}

	/**
	 * Mappings of other types show an empty name.
	 */
	@Override
	protected void afterLoad(Relationship mapping) {
		
		/* use an empty name unless the mapping links on the parent */
		String tableValue = "";
		if(mapping instanceof LinkOnParentMapping) {
			LinkOnParentMapping onParentMapping = (LinkOnParentMapping)mapping;
			tableValue = onParentMapping.getForeignKeyName();	
		}
		
		this.nameText.setText(tableValue);
	}
	
	/**
	 * Only mapping of type LinkOnParentMapping store the name; the setter runs only when the value
	 * differs, avoiding needless change events.
	 */
	@Override
	protected void afterSave(Relationship mapping) {
		
		/* fetch updated value from editor */
		String tableValue = this.nameText.getText();
		
		/* store updated value in linked mapping */
		if(mapping instanceof LinkOnParentMapping) {
			LinkOnParentMapping onParentMapping = (LinkOnParentMapping)mapping;
			if(!Objects.equals(onParentMapping.getForeignKeyName(), tableValue)) {
				onParentMapping.setForeignKeyName(tableValue);
			}
		}
	}

}
