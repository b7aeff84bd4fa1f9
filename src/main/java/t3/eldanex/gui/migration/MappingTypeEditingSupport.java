/*
 * Lets the user change a mapping's kind from a list in the tree. The options are the
 * MongoMappingType values that apply to the field's spec, and the current value comes from the
 * mapping's class. Applying a value swaps the mapping object in its parent container for a new one
 * of the chosen type. After a swap, the new mapping is selected and, when it has children,
 * expanded.
 */
package t3.eldanex.gui.migration;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.sqlexport.schema.FieldSpec;
import app.utils.sqlexport.mongomappings.ContainerMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.MongoMappingType;
import app.utils.sqlexport.mongomappings.TypeMapping;
import t3.utils.widgets.ViewerEditorBase;

class MappingTypeEditingSupport extends ViewerEditorBase
{
	private final TreeViewer treeViewer;

	public MappingTypeEditingSupport(TreeViewer viewer)
	{
		super(viewer);

		this.treeViewer=viewer;
	}

	/**
	 * Ignored mappings and mappings without a parent, such as the root, cannot be edited.
	 */
	@Override
	protected boolean canEdit(Object element)
	{
		FieldMapping mapping=(FieldMapping)element;
		
		return(!mapping.isIgnored() && mapping.getParent()!=null);
	}

	protected String getTypeLabel(MongoMappingType type)
	{
		return(type.getDisplayText());
	}
	
	protected MongoMappingType getMappingType(Object element)
	{
		return(MongoMappingType.forClass(((FieldMapping)element).getClass()));
	}
	
	/**
	 * Nothing changes when the type is null or matches the mapping's current class.
	 */
	protected void setMappingType(Object element, MongoMappingType mappingType)
	{
		FieldMapping mapping=(FieldMapping)element;
		
		if(mappingType!=null && !Objects.equals(mapping.getClass(), mappingType.getMappingClass()))
		{
			ContainerMapping parent=mapping.getContainer();
			FieldSpec spec=mapping.getSpec();
			FieldMapping newMapping=mappingType.createMongoMapping(spec);
			
			// Without a container there is nowhere to put the replacement, so it is discarded and
			// the tree stays as it was.
			if(parent==null)
			{
				return;
			}
			else
			{
				newMapping.setParent(parent);
	        }
			
			// A new container mapping starts in LINK_OBJECTS_ON_PARENT mode.
			if(newMapping instanceof ContainerMapping)
			{
				((ContainerMapping)newMapping).setMode(TypeMapping.LINK_OBJECTS_ON_PARENT);
			}
			
			// Storing under the spec's name replaces the old mapping in the parent.
			parent.setField(spec.getName(), newMapping);
			treeViewer.setSelection(new StructuredSelection(newMapping), true);
			
			// Expansion runs in a later event-loop pass and only for an expandable mapping; it
			// then opens every level below the new mapping.
			treeViewer.getTree().getDisplay().asyncExec(() -> { if(treeViewer.isExpandable(newMapping)) { treeViewer.expandToLevel(newMapping, TreeViewer.ALL_LEVELS);  } });
		}
	}
	
	/**
	 * Keeps enum order, so the options appear in the order MongoMappingType declares them.
	 */
	protected MongoMappingType[] applicableTypes(Object element)
	{
		FieldSpec spec=((FieldMapping)element).getSpec();
		
		return(Arrays.stream(MongoMappingType.values()).filter((x) -> x.isApplicableFor(spec)).toArray(MongoMappingType[]::new));
	}
	
	@Override
	protected Object[] getOptions(Object element)
	{
		MongoMappingType[] options=applicableTypes(element);
		
		return(options);
	}

	@Override
	protected void applyValue(Object element, Object value)
	{
		setMappingType(element, (MongoMappingType)value);
	}

	/**
	 * The current value is derived from the mapping's runtime class through forClass.
	 */
	@Override
	protected Object currentValue(Object element)
	{
		return(getMappingType(element));
	}

	@Override
	protected String labelOf(Object element)
	{
		return(getTypeLabel((MongoMappingType)element));
	}
}
