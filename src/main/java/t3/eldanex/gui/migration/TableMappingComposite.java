/*
 * Edits the table settings of a relationship mapping: table name, primary key name and primary key
 * start value. loadValue fills the three fields from the relationship and its key node, and
 * saveValue writes changes back. Both methods are final and end by calling afterLoad or afterSave,
 * so subclasses add their own fields through those hooks. The key fields can be edited only for an
 * AutoIncrementColumn key; a key that refers to a field mapping is shown as a disabled note.
 */
package t3.eldanex.gui.migration;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.sqlexport.mongomappings.Relationship;
import app.utils.sqlexport.mongomappings.MappingNode;
import app.utils.sqlexport.mongomappings.PrimaryKeyMapping;
import app.utils.sqlexport.mongomappings.AutoIncrementColumn;
import t3.utils.verify.NonNegativeIntVerifier;

abstract class TableMappingComposite extends OptionBase
{
	private Text tableNameText;
	private Text primaryKeyNameText;
	private Text initialValueText;
	
	public TableMappingComposite(Composite parent, String note)
	{
		super(parent, note);
		
		Label label=new Label(this, SWT.WRAP);
		
		label.setText("Table name: ");
		addLabelCell(label);
		
		tableNameText=new Text(this, SWT.BORDER);
		addTextCell(tableNameText);
		tableNameText.addModifyListener((e) -> onTextModified());
		
		label=new Label(this, SWT.WRAP);
		label.setText("Primary key name: ");
		
		addLabelCell(label);

		primaryKeyNameText=new Text(this, SWT.BORDER);
		addTextCell(primaryKeyNameText);
		primaryKeyNameText.addModifyListener((e) -> onTextModified());

		label=new Label(this, SWT.WRAP);
		label.setText("Primary key initial value: ");
		
		addLabelCell(label);
		
		initialValueText=new Text(this, SWT.BORDER);
		addTextCell(initialValueText);
		initialValueText.addModifyListener((e) -> onTextModified());
		// Edits to the start value pass through the verifier, and saveValue still falls back to 0
		// for text that does not parse.
		initialValueText.addVerifyListener(new NonNegativeIntVerifier());
	}
	
	@Override
	final protected void loadValue()
	{
		Relationship mapping=(Relationship)get();
		String tableName=mapping.getTableName();
		
		tableNameText.setText(StringUtils.trimToEmpty(tableName));
		
        MappingNode primaryKey=mapping.getNode();
        
		// Only an auto-increment key has its own name and start value; any other key node is read
		// as a reference to a field mapping.
		if(primaryKey instanceof AutoIncrementColumn)
		{
	        String primaryKeyName=primaryKey.getPrimaryKeyName();

	        primaryKeyNameText.setEnabled(true);
	        primaryKeyNameText.setText(StringUtils.trimToEmpty(primaryKeyName));
	        
	        initialValueText.setEnabled(true);
	        
	        initialValueText.setText(Integer.toString(((AutoIncrementColumn)primaryKey).getInitialValue()));
		}
		else
		{
			PrimaryKeyMapping pk=(PrimaryKeyMapping)primaryKey;
			
			primaryKeyNameText.setEnabled(false);
	        // Both disabled fields show the same note naming the referenced field.
	        primaryKeyNameText.setText("(reference to field mapping '"+pk.getReferenceFieldName()+"')");

	        initialValueText.setEnabled(false);
	        initialValueText.setText("(reference to field mapping '"+pk.getReferenceFieldName()+"')");
		}
		
		// The subclass hook runs after the base fields are filled.
		afterLoad(mapping);
	}
	
	@Override
	final protected void saveValue()
	{
		Relationship mapping=(Relationship)get();
		
		if(mapping!=null)
		{
			String tableName=tableNameText.getText();
			
			// The stored name is trimmed before the comparison but the typed text is not. So a
			// stored "orders" and a typed "orders " differ, and "orders " is written.
			if(!Objects.equals(StringUtils.trimToEmpty(mapping.getTableName()), tableName))
			{
				mapping.setTableName(tableName);
			}
			
	        MappingNode primaryKey=mapping.getNode();
	        
			if(primaryKey!=null)
			{
		        String primaryKeyName=primaryKeyNameText.getText();
	
		        // A disabled key field holds the reference note, so that note is never written as
		        // a key name.
		        if(primaryKeyNameText.getEnabled() && !Objects.equals(StringUtils.trimToEmpty(primaryKey.getPrimaryKeyName()), primaryKeyName))
		        {
		        	primaryKey.setPrimaryKeyName(primaryKeyName);
		        }
		        
		        if(primaryKey instanceof AutoIncrementColumn)
		        {
			        int initialValue;
			        
			        try
			        {
			            // Integer.parseInt throws on empty text or on an out-of-range value such
			            // as 3000000000; both cases store 0.
			            initialValue=Integer.parseInt(initialValueText.getText());
			        }
			        catch(NumberFormatException e)
			        {
			            initialValue=0;
			        }
			        
			        ((AutoIncrementColumn)primaryKey).setInitialValue(initialValue);
		        }
			}
			
			// Called even when the key node is null, after the table name has been written.
			afterSave(mapping);
		}
	}
	
	/**
	 * Hooks for subclass-specific fields, called at the end of loadValue and saveValue.
	 */
	abstract protected void afterLoad(Relationship mapping);
	abstract protected void afterSave(Relationship mapping);
}
