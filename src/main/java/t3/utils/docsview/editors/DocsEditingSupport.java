/*
 * Decides which tree fields can be edited in place, and supplies their cell editor and values.
 * Editing needs the in-place editing feature and a writable view. The field must not be an object,
 * array or placeholder, and must be accepted by the field handler. A null field is edited as the
 * type the document infers for its label, or as a string if the handler rejects that type.
 * getCellEditor stores that type in currentType and the view style in binding, and getValue and
 * setValue later read both. Cell editors are cached per tree and field type.
 */
package t3.utils.docsview.editors;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import app.capture.CaptureFlags;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FieldValueHandler;
import app.utils.docsview.DocumentTreeView;
import t3.utils.docsview.editors2.NumberValueEditor;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

/**
 * In-place editing support for document fields of the tree view
 */
public class DocsEditingSupport 
extends EditingSupport
{
	protected final DocumentTreeView viewer;
	protected final TreeViewer treeViewer;
	protected final FieldValueHandler fieldFilter;
	/**
	 * Type picked for the null-typed field being edited; it is set only in getCellEditor.
	 */
	protected FieldType currentType = null;
	
	// Cell editors per tree and field type
	private static final WeakHashMap editorCache = new WeakHashMap();
	private CaptureFlags binding;
		
	public DocsEditingSupport( 
		DocumentTreeView viewer_,
		FieldValueHandler fieldFilter_
	) {
		super( viewer_.getViewer() );
		
		viewer = viewer_;
		treeViewer = viewer.getViewer();
		fieldFilter = fieldFilter_;
	}

	@Override
	protected CellEditor getCellEditor( Object elem )
	{
		if( !(elem instanceof DocumentField) ) {
			return null;
		}
		
		if( !AppInfo.hasFeature( AppFeature.IN_PLACE_EDITING ) ) {
			return null;
		}
		
		DocumentField field = (DocumentField)elem;
		if( field.getFieldType() == FieldType.NULL ) {
			// Null fields are looked up by label, and they always get an editor here: if the
			// inferred type is rejected, STRING is used instead.
			FieldType ft = viewer.getDocument().inferFieldType( field.getLabel() );
			if( !fieldFilter.isCompatible(field.getLabel(), ft) ) {
				ft = FieldType.STRING;
			}
			currentType = ft;
			binding = viewer.getDocumentStyle();
			return createEditor( treeViewer.getTree(), ft, binding );
		}
		
		// Non-null fields are checked by name with their own type, and an incompatible one gets no
		// editor.
		if( !fieldFilter.isCompatible(field.getName(),field.getFieldType()) ) {
			return null;
		}
		
		binding = viewer.getDocumentStyle();
		return createEditor(
			treeViewer.getTree(), field.getFieldType(), binding
		);
	}
	
	private static CellEditor createEditor(
		Composite tree,
		FieldType type,
		CaptureFlags binding
	) {
		// The outer map is weakly keyed by tree, and a dispose listener drops the tree's entry.
		// The inner map holds one editor per field type, created on first request and shared by
		// every field of that type in the tree.
		Map map = (Map)
		editorCache.computeIfAbsent(
			tree, (k)-> {
				tree.addDisposeListener( e -> editorCache.remove( tree ) );
				return new HashMap();
			}
		);
		CellEditor ce = (CellEditor)map.computeIfAbsent(
			type, (k)-> CellEditorFactory.createCellEditor((FieldType)k,tree)
		);
		// Since editors are shared, the binding is set again on every request so it matches the
		// style read just before.
		if( ce instanceof BindingAware ) {
			BindingAware ca = (BindingAware)ce;
			ca.setBinding( binding );
		}
		
		return ce;		
	}
	
	@Override
	protected boolean canEdit( Object elem )
	{
		if( !AppInfo.hasFeature( AppFeature.IN_PLACE_EDITING ) )
		{
			return false;
		}
		
		if( viewer.isReadOnly() ) {
			return false;
		}
		
		if( elem instanceof ObjectField ) {
			return false;
		}
		
		if( elem instanceof ArrayField ) {
			return false;
		}
				
		if( elem instanceof DocumentField ) {
			DocumentField sd = (DocumentField)elem;
			if( sd.isPlaceholder() ) return false;
			// Null-typed fields are editable without a handler check, because getCellEditor picks
			// their type.
			if( sd.getFieldType() == FieldType.NULL ) return true;
			return fieldFilter.isCompatible( sd.getName(), sd.getFieldType() );
		}
		
		return false;
	}

	protected Object getValue( Object elem )
	{
		if( !(elem instanceof DocumentField) ) {
			return "";
		}
		
		DocumentField field = (DocumentField)elem;
		Object val = field.getValue();		
		// Returns the field's own value unless it is null or the field is null-typed. In that case
		// the handler creates a new value, of currentType for null fields or of the field's type
		// otherwise.
		return (val != null
			&& field.getFieldType() != FieldType.NULL)
			? val : fieldFilter.createValue( field.getFieldType() == FieldType.NULL
				? currentType : field.getFieldType() );
	}

	protected void setValue( Object elem, Object val )
	{
		if( !(elem instanceof DocumentField) ) {
			return;
		}
		
		DocumentField field = (DocumentField)elem;
		FieldType ft = field.getFieldType();
		if( ft == FieldType.NULL ) {
			viewer.updateValue(field, currentType, val, binding);
		} else {
			// An incompatible field is left unchanged without any message.
			if( !fieldFilter.isCompatible(field.getName(),ft) ) {
				return;
			}
			
			// NumberValueEditor may change the stored type based on the edited value and the old
			// type before the update is applied.
			ft = NumberValueEditor.fieldTypeFor( val, ft );
			viewer.updateValue(field, ft, val, binding);
		}	
	}
}
