/*
 * Lists the kinds of field mapping that can be chosen for a field. Each kind has a caption, the
 * mapping class it corresponds to, a test of whether it fits a field's schema type, a factory that
 * builds the mapping, and an icon. Both array kinds accept an array schema type, so an array field
 * has more than one applicable choice. forClass maps a mapping class back to its kind.
 */
package app.utils.sqlexport.mongomappings;

import java.util.function.Function;

import org.eclipse.swt.graphics.Image;

import app.utils.Marker;
import app.utils.gui.ImageCache;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.sqlexport.schema.ArraySchemaType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.IdentifiedObjectType;
import t3.utils.sqlexport.schema.ObjectSchemaType;

public enum MongoMappingType implements Marker {

    SCHEMA("Document", SqlSchemaMapping.class,
            (Function<FieldSpec, Boolean>) spec -> spec.getType() instanceof IdentifiedObjectType,
            (Function<FieldSpec, FieldMapping>) spec -> new ObjectMapping(spec), GuiIcon.MapSchema),
    PRIMITIVE("Column", PrimitiveMapping.class,
            (Function<FieldSpec, Boolean>) spec -> spec.getType() instanceof ScalarSchemaType,
            (Function<FieldSpec, FieldMapping>) spec -> new PrimitiveMapping(spec), GuiIcon.TableCell),
    OBJECT("Object Fields", ObjectMapping.class,
            (Function<FieldSpec, Boolean>) spec -> spec.getType() instanceof ObjectSchemaType,
            (Function<FieldSpec, FieldMapping>) spec -> new ObjectMapping(spec), GuiIcon.MapObjectFields),
    ARRAY_ELEMENTS_TO_ROWS("Array Elements To Rows", ArrayElementsToRows.class,
            (Function<FieldSpec, Boolean>) spec -> spec.getType() instanceof ArraySchemaType,
            (Function<FieldSpec, FieldMapping>) spec -> new ArrayElementsToRows(spec), GuiIcon.MapArrayToRows),
    ARRAY_ELEMENTS_TO_COLUMNS("Array Elements To Columns", ColumnValue.class,
            (Function<FieldSpec, Boolean>) spec -> spec.getType() instanceof ArraySchemaType,
            (Function<FieldSpec, FieldMapping>) spec -> new ColumnValue(spec), GuiIcon.MapObjectFields);

    private final String displayText;
    /**
     * Raw functions that take a FieldSpec; isApplicableFor and createMongoMapping cast their
     * results to Boolean and FieldMapping.
     */
    private final Function applicabilityFunction;
    private final Function creationFunction;
    private final Class mappingClass;
    private final GuiIcon icon;
    /**
     * Loaded through the image cache on the first getIconImage call and reused afterwards.
     */
    private Image iconImage = null;

    private MongoMappingType(String caption, Class mappingClass, Function applicabilityFunction,
                             Function creationFunction, GuiIcon icon) {
        displayText = caption;
        this.mappingClass = mappingClass;
        this.applicabilityFunction = applicabilityFunction;
        this.creationFunction = creationFunction;
        this.icon = icon;
    }

    public String getDisplayText() {
        return displayText;
    }

    public Class getMappingClass() {
        return mappingClass;
    }

    public boolean isApplicableFor(FieldSpec spec) {
        return (Boolean) applicabilityFunction.apply(spec);
    }

    public FieldMapping createMongoMapping(FieldSpec spec) {
        return (FieldMapping) creationFunction.apply(spec);
    }

    public Image getIconImage() {
        if (iconImage == null) {
            iconImage = ImageCache.getImage(IconRegistry2.getIconPath(icon));
        }
        return iconImage;
    }

    /**
     * Compares classes exactly, so subclasses do not match. Returns null when no kind uses the
     * class, and the last match if several kinds did.
     */
    public static MongoMappingType forClass(Class c) {
        MongoMappingType rval = null;
        for (MongoMappingType t : MongoMappingType.values()) {
            if (t.getMappingClass().equals(c)) {
                rval = t;
            }
        }
        return rval;
    }
}
