/*
 * Editing support for a tree of column mappings that lets the user pick an SQL type object from a
 * list of choices. getOptions loads the choices and, as a side effect, records the format, default
 * object and custom objects that labelOf later reads to tag entries. The choices must therefore be
 * loaded before any labels are requested. Ignored mappings and elements that are not mappings
 * cannot be edited.
 */
package t3.eldanex.gui.migration;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.SqlType;
import t3.utils.sqlexport.ExportObjectRef;
import t3.utils.sqlexport.SqlTypeRegistry;
import app.utils.sqlexport.mongomappings.AbstractColumnMapping;
import t3.utils.widgets.ViewerEditorBase;

class SqlTypeTreeContentProvider extends ViewerEditorBase {
    private SqlFormat sqlFormat;
    private ExportObjectRef defaultType;
    private List<ExportObjectRef> customTypes;

    public SqlTypeTreeContentProvider(TreeViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean canEdit(Object element) {
        if (element instanceof AbstractColumnMapping) {
            return !((AbstractColumnMapping)element).isIgnored();
        }
        return false;
    }

    /**
     * Tags can combine: an object that equals the default and is also custom reads as its native
     * type string followed by " [DEFAULT] [CUSTOM]".
     */
    protected String displayText(ExportObjectRef obj) {
        String valueText = obj.getObject().getSqlType().toNativeDisplayString(sqlFormat, obj.getObject());
        if (obj.equals(defaultType)) {
            valueText += " [DEFAULT]";
        }
        if (customTypes.contains(obj) || obj.getObject().hasCustomString()) {
            valueText += " [CUSTOM]";
        }
        return valueText;
    }

    protected ExportObjectRef currentType(Object element) {
        return ((AbstractColumnMapping)element).getTypeObject();
    }

    protected void applyType(Object element, ExportObjectRef text) {
        AbstractColumnMapping mapping = (AbstractColumnMapping)element;
        // A null choice, or the very object already assigned (compared by identity), leaves the
        // mapping untouched.
        if (text == null || text == ((AbstractColumnMapping)element).getTypeObject()) {
            return;
        }
        mapping.putTypeObject(text);
    }

    protected ExportObjectRef[] loadChoices(Object element) {
        AbstractColumnMapping mapping = (AbstractColumnMapping)element;
        // The format comes from the policy of the mapping's schema database, and the registry for
        // that format supplies both the choices and the default object.
        sqlFormat = mapping.getSchema().getDatabase().getPolicy().getFormat();
        SqlType recommendedType = mapping.getRecommendedSqlType();
        SqlTypeRegistry registry = (SqlTypeRegistry)mapping.getRegistries().get(sqlFormat);
        customTypes = registry.getCustomObjects();
        List<ExportObjectRef> choices = registry.getAllObjects();
        defaultType = registry.getDefaultObject(recommendedType);
        // Choices are ordered by the same native display string that labels show, without the
        // tags.
        choices.sort(Comparator.comparing(objectRef -> objectRef.getObject().getSqlType().toNativeDisplayString(sqlFormat, objectRef.getObject())));
        return choices.toArray(new ExportObjectRef[0]);
    }

    @Override
    protected Object[] getOptions(Object element) {
        return loadChoices(element);
    }

    @Override
    protected void applyValue(Object element, Object value) {
        applyType(element, (ExportObjectRef)value);
    }

    @Override
    protected Object currentValue(Object element) {
        return currentType(element);
    }

    @Override
    protected String labelOf(Object element) {
        return displayText((ExportObjectRef)element);
    }

}
