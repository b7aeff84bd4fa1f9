/*
 * Builds a schema tree from DocumentField nodes whose SchemaCounts attachments record which value
 * types were seen. Entry points such as of, buildField and resolveRootType go through resolveType.
 * When merge is off, resolveType takes the field's own type; when it is on, it takes the first
 * counted type that passes the null and ignored-type filter. buildTypeFor then maps that FieldType
 * to a scalar constant, or recurses over child fields to build an ObjectSchemaType or
 * ArraySchemaType. Each FieldSpec links to its parent, so paths are derived by walking up that
 * chain.
 */
package t3.utils.sqlexport.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.schema.SchemaCounts;

public class FieldSpec {

    private final FieldSpec parent;
    private final String name;
    /**
     * Candidate types in order; the first one is treated as the field's type, and an empty list
     * reads as UNKNOWN.
     */
    private final List<MongoType> types = new ArrayList<>();
    /**
     * Set only through the four-argument constructors; the factory methods in this class never
     * pass it, so the specs they build report false.
     */
    private final boolean multiple;

    public FieldSpec(FieldSpec parent, String name, List<MongoType> types) {
        this(parent, name, types, false);
    }

    public FieldSpec(FieldSpec parent, String name, MongoType type) {
        this(parent, name, type, false);
    }

    public FieldSpec(FieldSpec parent, String name, List<MongoType> types, boolean multiple) {
        this(parent, name, multiple);
        this.types.clear();
        this.types.addAll(types);
    }

    public FieldSpec(FieldSpec parent, String name, MongoType type, boolean multiple) {
        this(parent, name, multiple);
        this.types.clear();
        this.types.add(type);
    }

    private FieldSpec(FieldSpec parent, String name, boolean multiple) {
        this.parent = parent;
        this.name = name;
        this.multiple = multiple;
    }

    public FieldSpec getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    /**
     * Joins ancestor names with dots. The parentless root is left out, so field b under a under
     * the root gives a.b, and the root itself has no names to join.
     */
    public String getPath() {
        return getAncestry().stream().map(FieldSpec::getName).collect(Collectors.joining("."));
    }

    /**
     * Walks up until it reaches the spec with no parent, which is excluded; addFirst puts the
     * names nearest the root at the front.
     */
    public Deque<FieldSpec> getAncestry() {
        Deque<FieldSpec> ancestors = new LinkedList<>();
        FieldSpec p = this;
        while (p.getParent() != null) {
            ancestors.addFirst(p);
            p = p.getParent();
        }

        return ancestors;
    }

    /**
     * When no type was recorded this falls back to ScalarSchemaType.UNKNOWN rather than failing on
     * an empty list.
     */
    public MongoType getType() {
        if (!types.isEmpty()) {
            return types.get(0);
        } else {
            return ScalarSchemaType.UNKNOWN;
        }
    }

    /**
     * Returns the live internal list when it is non-empty, so callers can mutate it; an empty list
     * becomes an immutable one-element list.
     */
    public List<MongoType> getTypes() {
        if (types.isEmpty()) {
            return List.of(ScalarSchemaType.UNKNOWN);
        } else {
            return types;
        }
    }

    /**
     * Requires a parent whose first type is a CompositeSchemaType, so a root spec with a null
     * parent cannot use it. Returns true only if this exact instance was added to that composite,
     * as happens for children built in buildTypeFor.
     */
    public boolean isBound() {
        CompositeSchemaType parentType = (CompositeSchemaType) parent.getType();
        return parentType.containsField(this);
    }

    public boolean isMultiple() {
        return multiple;
    }

    public static FieldSpec of(DocumentField field, boolean merge) {
        return buildField(null, field, merge);
    }

    public static FieldSpec buildField(FieldSpec parent, DocumentField field, boolean merge) {
        return buildField(parent, field, merge, false);
    }

    public static FieldSpec buildField(FieldSpec parent, DocumentField field, boolean merge, boolean returnNull) {
        MongoType type = resolveType(parent, field, merge, returnNull);

        // The spec returned here is a new object. Any children were built inside buildTypeFor
        // under a separate FieldSpec with the same parent and name, so their parent is not this
        // instance.
        return new FieldSpec(parent, field.getName(), type);
    }

    /**
     * When multiple is set, one type is built per counted key, or only the field's own type if
     * merge is off; otherwise a single resolved type is built. The flag itself is not stored on
     * the spec.
     */
    public static FieldSpec buildFields(FieldSpec parent, DocumentField field, boolean merge, boolean multiple, boolean returnNull) {
        List<MongoType> types;
        if (multiple) {
            types = buildFieldList(parent, field, merge, returnNull);
        } else {
            types = new ArrayList<>();
            types.add(resolveType(parent, field, merge, returnNull));
        }

        return new FieldSpec(parent, field.getName(), types);
    }

    public static MongoType resolveRootType(DocumentField field, boolean merge) {
        return  resolveType(null, field, merge, false);
    }

    public static MongoType resolveRootType(DocumentField field, boolean merge, boolean returnNull) {
        return  resolveType(null, field, merge, returnNull);
    }

    /**
     * Types dropped from counted type keys by typeFilter; NULL is let through only when returnNull
     * is set.
     */
    private static final Set<FieldType> IGNORED_TYPES = new HashSet<>(
            Arrays.asList(
                    FieldType.NULL,
                    FieldType.UNDEFINED,
                    FieldType.UNKNOWN,
                    FieldType.MULTIPLE,
                    FieldType.COLLECTION
            )
    );

    /**
     * With merge, the first filtered counted key wins, and UNKNOWN is used when none remain, which
     * buildTypeFor maps to MIXED. Example: counts holding only NULL give MIXED, unless returnNull
     * is true, which gives ScalarSchemaType.NULL.
     */
    public static MongoType resolveType(FieldSpec parent, DocumentField field, boolean merge, boolean returnNull) {
        FieldType fieldType = field.getType();

        if (merge) {
            fieldType = dominantType(field, returnNull);
        }

        return buildTypeFor(parent, field, fieldType, merge, returnNull);
    }

    /**
     * Unlike resolveType, merge mode builds a type for every filtered key, in the map's iteration
     * order, so a field counted as both STRING and OBJECT yields two entries.
     */
    public static List<MongoType> buildFieldList(FieldSpec parent, DocumentField field, boolean merge, boolean returnNull) {
        var types = new ArrayList<MongoType>();
        if (merge) {
            for (FieldType fieldType : getTypeKeys(field, returnNull)) {
                MongoType type = buildTypeFor(parent, field, fieldType, true, returnNull);
                types.add(type);
            }
        } else {
            types.add(buildTypeFor(parent, field, field.getType(), false, returnNull));
        }

        return types;
    }

    /*
    Maps the given field type to its schema type; objects and arrays get
    their child fields built out as well. Unmatched types become MIXED.
     */
    public static MongoType buildTypeFor(FieldSpec parent, DocumentField field, FieldType fieldType, boolean merge, boolean returnNull) {
        FieldType type = fieldType;
        String fieldName = field.getName();

        MongoType fieldSpec = ScalarSchemaType.MIXED;

        switch (type) {
            case OBJECT_ID:
                fieldSpec = ScalarSchemaType.OBJECT_ID;
                break;
            case DBREF:
                fieldSpec = ScalarSchemaType.DBREF;
                break;
            case STRING:
                fieldSpec = ScalarSchemaType.STRING;
                break;
            case NUMBER:
                fieldSpec = ScalarSchemaType.NUMBER;
                break;
            case NUMBER_INT:
                fieldSpec = ScalarSchemaType.NUMBER_INT;
                break;
            case NUMBER_LONG:
                fieldSpec = ScalarSchemaType.NUMBER_LONG;
                break;
            case NUMBER_DECIMAL:
                fieldSpec = ScalarSchemaType.NUMBER_DECIMAL;
                break;
            case BOOLEAN:
                fieldSpec = ScalarSchemaType.BOOLEAN;
                break;
            case DATE:
                fieldSpec = ScalarSchemaType.DATE;
                break;
            case TIMESTAMP:
                fieldSpec = ScalarSchemaType.TIMESTAMP;
                break;
            case CODE:
                fieldSpec = ScalarSchemaType.CODE;
                break;
            case CODE_WITH_SCOPE:
                fieldSpec = ScalarSchemaType.CODE_WITH_SCOPE;
                break;
            case REGEX:
                fieldSpec = ScalarSchemaType.REGEX;
                break;
            case BINARY:
                fieldSpec = ScalarSchemaType.BINARY;
                break;
            case SYMBOL:
                fieldSpec = ScalarSchemaType.SYMBOL;
                break;
            case MIN_KEY:
                fieldSpec = ScalarSchemaType.MIN_KEY;
                break;
            case MAX_KEY:
                fieldSpec = ScalarSchemaType.MAX_KEY;
                break;
            // Reachable only when merge is off, because merged keys filter UNDEFINED out.
            case UNDEFINED:
                fieldSpec = ScalarSchemaType.UNDEFINED;
                break;
            case OBJECT:
                ObjectSchemaType oType = new ObjectSchemaType();
                // Parent for the children built below, so their paths include this field's name.
                FieldSpec pType = new FieldSpec(parent, fieldName, oType);
                // Only children whose keyCounts include OBJECT become fields. Children without a
                // SchemaCounts attachment are skipped, since getAttachment does not create one.
                field.getChildren().stream().filter(f -> {
                    Optional<SchemaCounts> optCounts = f.getAttachment(SchemaCounts.class);
                    if (optCounts.isEmpty()) {
                        return false;
                    } else {
                        return optCounts.get().keyCounts.containsKey(FieldType.OBJECT);
                    }
                })
                        .map(c -> buildField(pType, c, merge, returnNull))
                        .forEach(oType::addField);
                fieldSpec = oType;
                break;
            case ARRAY:
                ArraySchemaType aType = new ArraySchemaType();
                FieldSpec arrType = new FieldSpec(parent, fieldName, aType);
                // Array children are kept only if their keyCounts include ARRAY. Each one becomes
                // a named field and, through addField, adds its first type to the array's type
                // set.
                List<FieldSpec> aChildren = field.getChildren().stream().filter(f -> {
                    Optional<SchemaCounts> optCounts = f.getAttachment(SchemaCounts.class);
                    if (optCounts.isEmpty()) {
                        return false;
                    } else {
                        return optCounts.get().keyCounts.containsKey(FieldType.ARRAY);
                    }
                })
                        .map(c -> buildField(arrType, c, merge, returnNull)).collect(Collectors.toList());
                aChildren.forEach(aType::addField);

                // FieldTypes already covered by those fields, so the pass below does not build
                // them a second time.
                Set<FieldType> existingTypes = aChildren.stream().map(FieldSpec::getType).map(MongoType::getType).collect(Collectors.toSet());

                // Gathers the value types counted on every child, including children skipped
                // above; getTypeMap attaches an empty SchemaCounts to any child that lacks one.
                // Example: with fields typed STRING and child counts of STRING, NUMBER_INT and
                // NULL, the pass leaves NUMBER_INT, plus NULL only when returnNull is set.
                Set<MongoType> types = field.getChildren().stream().flatMap(c -> getTypeMap(c).keySet().stream())
                        .collect(Collectors.toSet())
                        .stream()
                        .filter(t -> !existingTypes.contains(t))
                        .filter(typeFilter(returnNull))
                        .map(t -> new DocumentField(field, t.toEnumString(), t))
                        .map(df -> buildTypeFor(arrType, df, df.getType(), merge, returnNull))
                        .collect(Collectors.toSet());

                // The set compares entries by MongoType equality, so at most one type per
                // FieldType is kept.
                aType.addTypes(types);

                fieldSpec = aType;
                break;
            // When returnNull is off, a NULL type keeps the MIXED default.
            case NULL:
                if (returnNull) {
                    fieldSpec = ScalarSchemaType.NULL;
                }
        }

        return fieldSpec;
    }

    private static Predicate<FieldType> typeFilter(boolean returnNull) {
        return t -> {
            if (returnNull && (t == FieldType.NULL)) {
                return true;
            } else {
                return !IGNORED_TYPES.contains(t);
            }
        };
    }

    /**
     * Picks the first filtered key, so which type dominates depends on the iteration order of the
     * valueCounts map.
     */
    private static FieldType dominantType(DocumentField c, boolean returnNull) {
        List<FieldType> keys = getTypeKeys(c, returnNull);
        FieldType type = FieldType.UNKNOWN;
        if (keys.size() > 0) {
            type = keys.get(0);
        }
        return type;
    }

    private static List<FieldType> getTypeKeys(DocumentField c, boolean returnNull) {
        return getTypeMap(c).keySet().stream().filter(typeFilter(returnNull)).collect(Collectors.toList());
    }

    public static Map<FieldType, ?> getTypeMap(DocumentField c) {
        // Creates and attaches an empty SchemaCounts when the field has none, so merely reading
        // type keys can change the field's attachments.
        SchemaCounts counts = (SchemaCounts) c.getOrCreateAttachment(SchemaCounts.class, SchemaCounts::new);
        return counts.valueCounts;
    }
}
