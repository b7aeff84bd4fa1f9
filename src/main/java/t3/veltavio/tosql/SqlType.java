/*
 * Lists the abstract column types and routes per-type decisions through visit, which calls the
 * TypeVisitor method for the constant. toNativeType hands this type, the format and an optional
 * column spec to SqlFormat.visit through a DialectTypeResolver; the five package-private dialect
 * methods below each return the spec's custom string when one is set and otherwise the mapping
 * from that dialect's visitor. The toNativeSqlType and toNativeDisplayString overloads then read
 * the definition or the display form from the result. getRecommendedSqlTypeForFieldType picks a
 * starting type for a document field, with JSON as the fallback.
 */
package t3.veltavio.tosql;

import app.veltavio.SqlFormat;
import app.utils.Marker;
import app.utils.document.FieldType;

/**
 * Supported, abstracted SQL column types.  These are mapped differently based on the particular database.
 */
public enum SqlType implements Marker {
    TEXT,
    BYTES,
    OBJECTID,
    TIMESTAMP,
    BOOL,
    JSON,
    DOUBLE,
    INT32,
    INT64;


    public Object visit(TypeVisitor visitor) {
        switch (this) {

            case BYTES:
                return visitor.visitBytes();
            case DOUBLE:
                return visitor.visitDouble();
            case INT32:
                return visitor.visitInt32();
            case INT64:
                return visitor.visitInt64();
            case JSON:
                return visitor.visitJson();
            case TEXT:
                return visitor.visitText();
            case TIMESTAMP:
                return visitor.visitTimestamp();
            case BOOL:
                return visitor.visitBool();
            case OBJECTID:
                return visitor.visitObjectId();
            default:
                // Every constant has a case above, so this is reached only by a constant added
                // without one.
                throw new IllegalArgumentException();
        }
    }

    /**
     * Gets the likely sqlType associated with this document field type.
     */
    public static SqlType getRecommendedSqlTypeForFieldType(FieldType type) {
        switch (type) {
            case BINARY:
                return BYTES;
            case NUMBER_LONG:
                return INT64;
            case NUMBER_INT:
                return INT32;
            case BOOLEAN:
                return BOOL;
            // Both general and decimal numbers map to DOUBLE, so decimal values end up as floating
            // point.
            case NUMBER:
            case NUMBER_DECIMAL:
                return DOUBLE;
            case OBJECT_ID:
                return OBJECTID;
            case STRING:
            case CODE:
            case SYMBOL:
                return TEXT;
            case DATE:
            case TIMESTAMP:
                return TIMESTAMP;
            default:
                // Any field type not named above is stored as JSON.
                return JSON;
        }
    }

    /**
     * converts to a native sqlType, where the only distinction is the database format
     */
    public String toNativeSqlType(SqlFormat sqlFormat) {
        // A null column spec skips the custom-string check in every dialect method, so this
        // returns the dialect's plain mapping.
        SqlTypeDefinition definition = toNativeType(sqlFormat, null);
        return definition.getDefinition();
    }

    /**
     * converts to a native sqlType for the database format, unless the column spec gives a custom type
     */
    public String toNativeSqlType(SqlFormat sqlFormat, ColumnInfo colSpec) {
        SqlTypeDefinition definition = toNativeType(sqlFormat, colSpec);
        return definition.getDefinition();
    }

    /**
     * Like the native sqlType, but readable for display, e.g. "CLOB (JSON)" for JSON stored in a CLOB.
     */
    public String toNativeDisplayString(SqlFormat sqlFormat) {
        SqlTypeDefinition definition = toNativeType(sqlFormat, null);
        return definition.getDisplayString();

    }

    public String toNativeDisplayString(SqlFormat sqlFormat, ColumnInfo colSpec) {
        SqlTypeDefinition definition = toNativeType(sqlFormat, colSpec);
        return definition.getDisplayString();
    }

    public SqlTypeDefinition toNativeType(SqlFormat sqlFormat, ColumnInfo colSpec) {
        // SqlFormat.visit returns Object, so the result is cast; the resolver receives the format
        // and spec it needs to call a dialect method.
        return (SqlTypeDefinition) sqlFormat.visit(new DialectTypeResolver(this, sqlFormat, colSpec));
    }


    final SqlTypeDefinition toDB2SqlType(SqlFormat sqlFormat, ColumnInfo colSpec) {
        // A custom string wins over the dialect mapping: a JSON column whose spec holds "TEXT"
        // yields "TEXT" for this format.
        if (colSpec != null && colSpec.hasCustomString()) {
            return getCustomNativeType(colSpec);
        }

        // The DB2 and Oracle visitors need only the type, while the MySQL and PostgreSQL ones also
        // receive the format.
        return (SqlTypeDefinition) visit(new Db2TypeVisitor(this));
    }

    final SqlTypeDefinition toMicrosoftSqlType(SqlFormat sqlFormat, ColumnInfo colSpec) {
        if (colSpec != null && colSpec.hasCustomString()) {
            return getCustomNativeType(colSpec);
        }

        return (SqlTypeDefinition) visit(new MicrosoftSqlTypeMapper(this));
    }

    final SqlTypeDefinition toMySqlType(SqlFormat sqlFormat, ColumnInfo colSpec) {
        if (colSpec != null && colSpec.hasCustomString()) {
            return getCustomNativeType(colSpec);
        }
        // The MySQL visitor gets the format because its JSON and timestamp mappings depend on the
        // format's JSON support.
        return (SqlTypeDefinition) visit(new MySqlTypeVisitor(this, sqlFormat));
    }

    final SqlTypeDefinition toOracleSqlType(SqlFormat sqlFormat, ColumnInfo colSpec) {
        if (colSpec != null && colSpec.hasCustomString()) {
            return getCustomNativeType(colSpec);
        }


        return (SqlTypeDefinition) visit(new OracleTypeVisitor(this));
    }

    final SqlTypeDefinition toPostgreSqlType(SqlFormat sqlFormat, ColumnInfo colSpec) {
        if (colSpec != null && colSpec.hasCustomString()) {
            return getCustomNativeType(colSpec);
        }

        return (SqlTypeDefinition) visit(new PostgreSqlTypeMapper(this, sqlFormat));
    }


    /**
     * Uses the custom string verbatim as the native definition, tagged with this type, with no
     * check of its content.
     */
    private SqlTypeDefinition getCustomNativeType(ColumnInfo colSpec) {
        return new SqlTypeDefinition(this, colSpec.getCustomString());
    }

}
