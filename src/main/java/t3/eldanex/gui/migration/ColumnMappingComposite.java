/*
 * Edits a field mapping that stores a plain value in its own SQL column, using a text box for the
 * requested column name and a read-only combo of SQL types. loadValue reads the mapping, takes the
 * type choices from the type registry for the database's SQL format, and calls refreshColumnTypes
 * to build the combo labels. saveValue writes the trimmed name and the chosen type back to the
 * mapping. The combo items and the choices list are kept in the same order, so a combo index is
 * also an index into choices. Both methods act only when the current mapping is an
 * AbstractColumnMapping.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.ExportObjectRef;
import t3.utils.sqlexport.SqlTypeRegistry;
import app.utils.sqlexport.mongomappings.AbstractColumnMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.widgets.LayoutDataBuilder;

class ColumnMappingComposite extends MappingDetailBase
{
	private Text columnNameText;
	private Combo columnTypeCombo;
	private Button unusedButton;
	/**
	 * Type references shown in the combo, in combo order; each load replaces this list with the
	 * registry's default objects.
	 */
	private List choices=new ArrayList<>();
	/**
	 * The registry's custom type objects. loadValue sets this list and refreshColumnTypes reads
	 * it, so it stays null until the first load.
	 */
	private List customChoices;
	
	public ColumnMappingComposite(Composite parent)
	{
		super(parent, "Map a basic, non-structured field to a dedicated column in SQL.");

		Label label=new Label(this, SWT.WRAP);

		label.setText("Column name:");
		addLabelCell(label);

		columnNameText=new Text(this, SWT.BORDER);
		addTextCell(columnNameText);
		columnNameText.addModifyListener((e) -> onTextModified());
		
		label=new Label(this, SWT.WRAP);
		
		label.setText("Column type:");
		addLabelCell(label);
		
		columnTypeCombo=new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		columnTypeCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
		columnTypeCombo.addSelectionListener(new ReloadSelectionListener(this));
		
	}
	
	/**
	 * Rebuilds the combo labels from choices. When saved is true it also selects the recommended
	 * type; otherwise the caller makes the selection.
	 */
	private void refreshColumnTypes(boolean saved)
	{
		FieldMapping mapping=(FieldMapping)get();
		
		if(mapping instanceof AbstractColumnMapping)
		{
			AbstractColumnMapping columnMapping=(AbstractColumnMapping)mapping;
			SqlFormat fmt=columnMapping.getSchema().getDatabase().getPolicy().getFormat();
			// Each choice is rendered in the database's own SQL dialect, which gives one label per
			// choice, in the same order.
			List displayNames=(List)choices.stream().map((t) -> ((ExportObjectRef)t).getObject().getSqlType().toNativeDisplayString(fmt, ((ExportObjectRef)t).getObject())).collect(Collectors.toList());
			// The recommended type is matched by its rendered text before any suffix is added. For
			// example, labels INT and TEXT with a recommended INT give index 0, which becomes "INT
			// [DEFAULT]".
			int defaultIndex=displayNames.indexOf(columnMapping.getRecommendedSqlType().toNativeDisplayString(fmt));
			
			if(defaultIndex!=-1)
			{
				displayNames.set(defaultIndex, displayNames.get(defaultIndex)+" [DEFAULT]");
			}
			
			// A choice is flagged custom when its object carries a custom string or when it
			// appears among the registry's custom objects.
			List custom=(List)choices.stream().map((t) -> ((ExportObjectRef)t).getObject().hasCustomString() || customChoices.contains(t)).collect(Collectors.toList());
			List adjusted=new ArrayList();
			int i=0;
			
			// Index i pairs each label with its custom flag. A label can end up with both
			// suffixes, as in "INT [DEFAULT] [CUSTOM]".
			for(String name : (List<String>)displayNames)
			{
				if((Boolean)custom.get(i))
				{
					adjusted.add(name+" [CUSTOM]");
				}
				else
				{
					adjusted.add(name);
				}
				
				i++;
			}
			
			columnTypeCombo.setItems((String[])adjusted.toArray(new String[0]));
			
			if(saved)
			{
				columnTypeCombo.select(defaultIndex);
			}
		}
	}
	
	/**
	 * Fills the form from the mapping. The name is trimmed, and a null name is shown as empty
	 * text.
	 */
	@Override
	protected void loadValue()
	{
		FieldMapping mapping=(FieldMapping)get();
		
		if(mapping instanceof AbstractColumnMapping)
		{
			AbstractColumnMapping columnMapping=(AbstractColumnMapping)mapping;
			SqlFormat fmt=columnMapping.getSchema().getDatabase().getPolicy().getFormat();
			String recordValue=columnMapping.getRequestedColumnName();
			
			columnNameText.setText(StringUtils.trimToEmpty(recordValue));
			
			ExportObjectRef currentType=columnMapping.getTypeObject();
	        SqlTypeRegistry typeRegistry=(SqlTypeRegistry)columnMapping.getRegistries().get(fmt);
	        
	        choices=typeRegistry.getDefaultObjects();
	        customChoices=typeRegistry.getCustomObjects();
	        
	        ExportObjectRef selected=null;
			
	        // Looks for the mapping's current type among the defaults. If several entries are
	        // equal to it, the last one wins.
	        for(ExportObjectRef choice : (List<ExportObjectRef>)typeRegistry.getDefaultObjects())
			{
				if(choice.equals(currentType))
				{
					selected=choice;
				}
			}
			
			// A type that is not one of the defaults is appended to choices, so it still appears
			// in the combo and can be selected.
			if(selected==null)
			{
				choices.add(currentType);
				
				selected=currentType;
			}
			
			refreshColumnTypes(false);
			
			if(selected!=null)
			{
				// The position in choices is also the combo index, because refreshColumnTypes
				// built the combo items from choices in order.
				columnTypeCombo.select(choices.indexOf(selected));
			}
		}
	}

	/**
	 * Writes the form back to the mapping. The trimmed name is stored only when it differs from
	 * the stored one, and the type is the one at the selected combo position.
	 */
	@Override
	protected void saveValue()
	{
		FieldMapping mapping=(FieldMapping)get();
		
		if(mapping instanceof AbstractColumnMapping)
		{
			AbstractColumnMapping columnMapping=(AbstractColumnMapping)mapping;
			String name=StringUtils.trimToEmpty(columnNameText.getText());
	
			if(!Objects.equals(columnMapping.getRequestedColumnName(), name))
			{
				columnMapping.setRequestedColumnName(name);
			}
			
			columnMapping.putTypeObject((ExportObjectRef)choices.get(columnTypeCombo.getSelectionIndex()));
		}
	}
}
