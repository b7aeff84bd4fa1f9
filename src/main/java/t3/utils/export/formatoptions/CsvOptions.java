/*
 * Holds the settings for reading and writing CSV and persists them in two ways. saveTo and the
 * KeyValueStore constructor use a "CsvOptions" sub-store and cover most scalar settings, but not
 * skipLines, the column tree, the arrays or the header lists. toMap and fromMap round-trip every
 * instance field. The copy constructor gives the arrays and header lists new containers but shares
 * the ColumnDef trees. equals compares the column trees descendant by descendant, describe renders
 * a tab-indented summary of the parsing settings, and the nested enum decides what an empty CSV
 * value becomes on import.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.math3.util.Pair;

import app.utils.Platform2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.export.BsonTypeMapping;
import app.utils.export.ExportFormat;
import t3.utils.export.tree.ColumnDef;
import app.utils.settings.KeyValueStore;

/**
 * Options for CSV import and export
 */
public class CsvOptions {

    /**
     * Name of the sub-store that saveTo writes and the KeyValueStore constructor reads, so
     * changing it leaves previously saved settings unread.
     */
    private static final String SECTION_KEY = "CsvOptions";

    public static final String SEPARATOR = "_";

    /* These are the main options that can be set */
    public EmptyFieldImportStrategy emptyFieldStrategy = EmptyFieldImportStrategy.MAKE_NULL;

    public char delimiter = ',';
    /**
     * Boxed, unlike delimiter. The KeyValueStore constructor unboxes the current value as its
     * fallback, which works because the field initializer runs first and sets a non-null default.
     */
    public Character encapsulator = '"';

    /**
     * Whether escape sequences in values will be unescaped or not
     */
    public boolean escapeControlChars = false;
    public boolean exportNullAsEmpty = true;
    public boolean addColHeaders = true;

    /**
     * Root of the column tree, null when none is set. saveTo does not write it; toMap and fromMap
     * carry it, and the copy constructor shares the same tree object.
     */
    public ColumnDef fields;

    /**
     * Old fields, only used for serialization of older settings
     */
    public ColumnDef oldFields;

    public boolean noArrays = false;
    public boolean noNestedFields = false;
    /**
     * skipFields, ignoredFields and conversionTypes are persisted only through toMap and fromMap.
     * The copy constructor gives each a new array holding the same elements.
     */
    public Boolean[] skipFields;

    public Boolean[] ignoredFields;
    public BsonTypeMapping[] conversionTypes;

    // ============================================================
    // Specific import options
    // ============================================================

    public boolean noHeader = false;
    /**
     * Shown by describe and carried by toMap, fromMap and the copy constructor, but neither
     * written by saveTo nor read by the KeyValueStore constructor.
     */
    public int skipLines = 0;

    // *************************************************************
    // * Parsing options
    // *************************************************************

    /**
     * Detected CSV headers
     */
    public List<String> csvHeaders = null;

    public List<String> overwriteHeaders = null;

    public boolean parseError = false;

    public boolean trimLeadingSpaces = false;

    public boolean trimTrailingSpaces = false;

    /**
     * The default on Windows is making up Windows style line feed
     */
    public boolean unixLineFeed = !Platform2.isWindows();

    /**
     * The name of the CSV preset
     */
    public String preset = "Default";

    /**
     * Always CSV, whatever the settings.
     */
    public ExportFormat getExportFormat() {
        return ExportFormat.CSV;
    }

    /**
     * Constructs a new set of default options
     */
    public CsvOptions() {

    }

    /**
     * Each setting falls back to the value already in its field when the store lacks the key.
     * Fields this constructor does not read, such as skipLines and the header lists, keep their
     * initializer defaults.
     */
    public CsvOptions(KeyValueStore document) {
        KeyValueStore settings = document.subStore(SECTION_KEY);
        // A stored ordinal outside the enum's range, e.g. 5 with three constants, throws from the
        // values() index. The exception is swallowed, so MAKE_NULL stays.
        try {
            this.emptyFieldStrategy = EmptyFieldImportStrategy.values()[settings.getInt(
                    "emptyFieldImportStrategy", this.emptyFieldStrategy.ordinal())];
        } catch (Exception ignored) {
        }

        this.delimiter = settings.getChar("delimiter", this.delimiter);
        this.encapsulator = settings.getChar("encapsulator", this.encapsulator.charValue());

        this.escapeControlChars = settings.getBoolean("isEscapeControlChars",
                this.escapeControlChars);
        this.exportNullAsEmpty = settings.getBoolean("exportNullFieldsAsEmptyStrings",
                this.exportNullAsEmpty);
        this.addColHeaders = settings.getBoolean("isAddColHeaders",
                this.addColHeaders);

        this.noArrays = settings.getBoolean("noArrays", this.noArrays);
        this.noNestedFields = settings.getBoolean("noNestedFields", this.noNestedFields);

        this.noHeader = settings.getBoolean("noHeader", this.noHeader);
        this.parseError = settings.getBoolean("parseError", this.parseError);
        this.trimLeadingSpaces = settings.getBoolean("trimLeadingSpaces", this.trimLeadingSpaces);
        this.trimTrailingSpaces = settings.getBoolean("trimTrailingSpaces", this.trimTrailingSpaces);
        this.unixLineFeed = settings.getBoolean("isUnixLF", this.unixLineFeed);

        // Read with getProperty rather than a typed getter, matching setProperty in saveTo.
        this.preset = settings.getProperty("csvPreset", this.preset);
    }

    /**
     * Copy constructor
     *
     * @param options other options to copy data.
     */
    public CsvOptions(CsvOptions options) {
        this.emptyFieldStrategy = options.emptyFieldStrategy;
        this.delimiter = options.delimiter;
        this.encapsulator = options.encapsulator;
        this.escapeControlChars = options.escapeControlChars;
        this.exportNullAsEmpty = options.exportNullAsEmpty;
        this.addColHeaders = options.addColHeaders;
        // The ColumnDef trees are shared by reference, so a change made to a tree through one
        // options object shows in the other.
        this.fields = options.fields;
        this.oldFields = options.oldFields;
        this.noArrays = options.noArrays;
        this.noNestedFields = options.noNestedFields;
        // Arrays.copyOf makes a new array with the same elements, and a null array stays null; the
        // header lists below get new ArrayLists in the same way.
        this.skipFields = options.skipFields != null ? Arrays.copyOf(options.skipFields, options.skipFields.length) : null;
        this.ignoredFields = options.ignoredFields != null ? Arrays.copyOf(options.ignoredFields, options.ignoredFields.length) : null;
        this.conversionTypes = options.conversionTypes != null ? Arrays.copyOf(options.conversionTypes, options.conversionTypes.length) : null;
        this.noHeader = options.noHeader;
        this.skipLines = options.skipLines;
        this.csvHeaders = options.csvHeaders != null ? new ArrayList<>(options.csvHeaders) : null;
        this.overwriteHeaders = options.overwriteHeaders != null ? new ArrayList<>(options.overwriteHeaders) : null;
        this.parseError = options.parseError;
        this.trimLeadingSpaces = options.trimLeadingSpaces;
        this.trimTrailingSpaces = options.trimTrailingSpaces;
        this.unixLineFeed = options.unixLineFeed;
        this.preset = options.preset;
    }

    /**
     * Writes under the same keys the KeyValueStore constructor reads. The strategy is stored by
     * ordinal, so reordering the EmptyFieldImportStrategy constants changes how saved settings
     * load.
     */
    public void saveTo(KeyValueStore document) {
        KeyValueStore node = document.subStore(SECTION_KEY);
        node.setValue("emptyFieldImportStrategy", emptyFieldStrategy.ordinal());
        node.set("delimiter", delimiter);
        node.set("encapsulator", encapsulator);
        node.set("isEscapeControlChars", escapeControlChars);
        node.set("exportNullFieldsAsEmptyStrings", exportNullAsEmpty);
        node.set("isAddColHeaders", addColHeaders);

        node.set("noArrays", noArrays);
        node.set("noNestedFields", noNestedFields);
        node.set("noHeader", noHeader);
        node.set("parseError", parseError);
        node.set("trimLeadingSpaces", trimLeadingSpaces);
        node.set("trimTrailingSpaces", trimTrailingSpaces);
        node.set("isUnixLF", unixLineFeed);

        node.setProperty("csvPreset", preset);
    }

    public String describe() {
        // The text block starts with a line break, so the summary begins on a new line. The
        // delimiter goes through escapeJava so invisible characters print as escapes, e.g. a tab
        // delimiter shows as \t. noArrays and noNestedFields are negated to match the positive
        // labels.
        return String.format("""
                        
                        \tDelimiter: %s
                        \tEncapsulator: %c
                        \tUnescape control characters: %b
                        \tHandle empty fields: %s
                        \tDetect arrays: %b
                        \tInfer document structure: %b
                        \tTrim leading spaces: %b
                        \tTrim trailing spaces: %b
                        \tSkip first <n> lines: %d""",
                StringEscapeUtils.escapeJava(Character.toString(delimiter))
                , encapsulator
                , escapeControlChars
                , emptyFieldStrategy.getDescription()
                , !noArrays
                , !noNestedFields
                , trimLeadingSpaces
                , trimTrailingSpaces
                , skipLines
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Both trees null counts as equal, and exactly one null as unequal. Otherwise the
        // flattened descendant lists must have the same length and adopt must return true for
        // every pair at the same position; the first false ends the loop.
        boolean fieldsEqual = true;
        if ((fields == null) != (((CsvOptions) o).fields == null)) {
            fieldsEqual = false;
        } else if (fields != null) {
            List<ColumnDef> fields1 = fields.getAllDescendants();
            List<ColumnDef> fields2 = ((CsvOptions) o).fields.getAllDescendants();
            if (fields1.size() != fields2.size()) {
                fieldsEqual = false;
            } else {
                for (int i = 0; i < fields1.size(); i++) {
                    if (!fields1.get(i).adopt(fields2.get(i))) {
                        fieldsEqual = false;
                        break;
                    }
                }
            }

        }

        CsvOptions that = (CsvOptions) o;
        // oldFields is left out here and in hashCode. Arrays are compared by content with
        // Arrays.equals, and the header lists with Objects.equals, so a null list matches only a
        // null list.
        return delimiter == that.delimiter
                && encapsulator == that.encapsulator
                && escapeControlChars == that.escapeControlChars
                && exportNullAsEmpty == that.exportNullAsEmpty
                && addColHeaders == that.addColHeaders
                && noArrays == that.noArrays
                && noNestedFields == that.noNestedFields
                && noHeader == that.noHeader
                && skipLines == that.skipLines
                && parseError == that.parseError
                && trimLeadingSpaces == that.trimLeadingSpaces
                && trimTrailingSpaces == that.trimTrailingSpaces
                && unixLineFeed == that.unixLineFeed
                && preset.equals(that.preset)
                && emptyFieldStrategy == that.emptyFieldStrategy
                && fieldsEqual
                && Arrays.equals(skipFields, that.skipFields)
                && Arrays.equals(ignoredFields, that.ignoredFields)
                && Arrays.equals(conversionTypes, that.conversionTypes)
                && Objects.equals(csvHeaders, that.csvHeaders)
                && Objects.equals(overwriteHeaders, that.overwriteHeaders);
    }

    @Override
    public int hashCode() {
        // The arrays are folded in separately with Arrays.hashCode because Objects.hash would use
        // each array's identity hash, so options with equal array contents would hash differently.
        int result = Objects.hash(emptyFieldStrategy, delimiter, encapsulator, escapeControlChars,
                exportNullAsEmpty, addColHeaders, fields, noArrays, noNestedFields, noHeader, skipLines, csvHeaders, overwriteHeaders,
                parseError, trimLeadingSpaces, trimTrailingSpaces, unixLineFeed, preset);
        result = 31 * result + Arrays.hashCode(skipFields);
        result = 31 * result + Arrays.hashCode(ignoredFields);
        result = 31 * result + Arrays.hashCode(conversionTypes);
        return result;
    }

    /**
     * Produces a raw map under the same key names fromMap reads. Unlike saveTo, the strategy is
     * stored by name, so it survives reordering of the enum constants. Optional parts are put only
     * when non-null, and the Boolean arrays and header lists are put as the same objects, not
     * copies.
     */
    public Map toMap() {
        Map result = new HashMap();
        result.put("emptyFieldImportStrategy", this.emptyFieldStrategy.name());
        result.put("delimiter", this.delimiter);
        result.put("encapsulator", this.encapsulator);
        result.put("isEscapeControlChars", this.escapeControlChars);
        result.put("exportNullFieldsAsEmptyStrings", this.exportNullAsEmpty);
        result.put("isAddColHeaders", this.addColHeaders);

        if (this.fields != null) {
            result.put("fields", this.fields.toMap());
        }
        if (this.oldFields != null) {
            result.put("oldFields", this.oldFields.toMap());
        }
        result.put("noArrays", this.noArrays);
        result.put("noNestedFields", this.noNestedFields);
        if (this.skipFields != null) {
            result.put("skipFields", this.skipFields);
        }
        if (this.ignoredFields != null) {
            result.put("ignoredFields", this.ignoredFields);
        }
        if (this.conversionTypes != null) {
            List nameList = new ArrayList<>();
            for (BsonTypeMapping m : this.conversionTypes) {
                // Null mappings are kept as null entries. For example, [A, null, B] is
                // written as ["A", null, "B"].
                nameList.add(m != null ? m.name() : null);
            }
            result.put("conversionTypes", nameList);
        }
        result.put("noHeader", this.noHeader);
        result.put("skipLines", this.skipLines);
        if (this.csvHeaders != null) {
            result.put("csvHeaders", this.csvHeaders);
        }
        if (this.overwriteHeaders != null) {
            result.put("overwriteHeaders", this.overwriteHeaders);
        }

        result.put("parseError", this.parseError);
        result.put("trimLeadingSpaces", this.trimLeadingSpaces);
        result.put("trimTrailingSpaces", this.trimTrailingSpaces);
        result.put("isUnixLF", this.unixLineFeed);
        result.put("csvPreset", this.preset);
        return result;
    }

    /**
     * Every scalar key must be present: a missing boolean, char or int key unboxes null and throws
     * NullPointerException, and a missing or unknown strategy name makes valueOf throw. fields,
     * skipFields, ignoredFields, conversionTypes, csvHeaders and overwriteHeaders may be absent
     * and then stay null.
     */
    public static CsvOptions fromMap(Map map) {
        EmptyFieldImportStrategy strategy = EmptyFieldImportStrategy.valueOf(
                (String) map.get("emptyFieldImportStrategy")
        );
        char delimiter = (Character) map.get("delimiter");
        Character encapsulator = (Character) map.get("encapsulator");
        boolean escapeControlChars = (boolean) map.get("isEscapeControlChars");
        boolean exportNullAsEmpty = (boolean) map.get("exportNullFieldsAsEmptyStrings");
        boolean addColHeaders = (boolean) map.get("isAddColHeaders");

        ColumnDef oldFields = null;
        // A legacy selectedFields path list takes precedence over oldFields. Each path becomes a
        // checked, non-custom entry; for example ["a", "b.c"] gives two entries with paths "a" and
        // "b.c", wrapped in a CSVFieldTreeEntry map that ColumnDef.fromMap parses.
        if (map.containsKey("selectedFields")) {
            // migrate old selected fields
            List<String> selectedFields = (List<String>) map.get("selectedFields");
            Map entryMap = new HashMap();
            entryMap.put("type", "CSVFieldTreeEntry");
            List<Map> treeEntries = new ArrayList<>();
            for (String s : selectedFields) {
                Map entryAsMap = new HashMap();
                entryAsMap.put("path", s);
                entryAsMap.put("isChecked", true);
                entryAsMap.put("isCustom", false);
                treeEntries.add(entryAsMap);
            }
            entryMap.put("treeEntries", treeEntries);
            oldFields = ColumnDef.fromMap(entryMap);
        } else if (map.containsKey("oldFields")) {
            oldFields = ColumnDef.fromMap((Map) map.get("oldFields"));
        }
        ColumnDef fields = null;
        if (map.containsKey("fields")) {
            fields = ColumnDef.fromMap((Map) map.get("fields"));
        }
        boolean noArrays = (boolean) map.get("noArrays");
        boolean noNestedFields = (boolean) map.get("noNestedFields");
        Boolean[] skipFields = (Boolean[]) map.get("skipFields");
        Boolean[] ignoredFields = (Boolean[]) map.get("ignoredFields");
        List<String> conversionNames = (List<String>) map.get("conversionTypes");
        BsonTypeMapping[] conversionTypes = null;
        // Each name goes back through BsonTypeMapping.valueOf with null entries kept in place. An
        // unknown name throws IllegalArgumentException.
        if (conversionNames != null) {
            conversionTypes = conversionNames.stream()
                    .map(n -> n != null ? BsonTypeMapping.valueOf(n) : null)
                    .toArray(BsonTypeMapping[]::new);
        }
        boolean noHeader = (boolean) map.get("noHeader");
        int skipLines = (int) map.get("skipLines");
        List<String> csvHeaders = (List<String>) map.get("csvHeaders");
        List overwriteHeaders = (List) map.get("overwriteHeaders");
        boolean parseError = (boolean) map.get("parseError");
        boolean trimLeadingSpaces = (boolean) map.get("trimLeadingSpaces");
        boolean trimTrailingSpaces = (boolean) map.get("trimTrailingSpaces");
        boolean unixLineFeed = (boolean) map.get("isUnixLF");
        String preset = (String) map.get("csvPreset");
        // Starts from defaults, then assigns every field from the values read above, so no default
        // survives unless the map supplied it.
        CsvOptions options = new CsvOptions();
        options.emptyFieldStrategy = strategy;
        options.delimiter = delimiter;
        options.encapsulator = encapsulator;
        options.escapeControlChars = escapeControlChars;
        options.exportNullAsEmpty = exportNullAsEmpty;
        options.addColHeaders = addColHeaders;
        options.fields = fields;
        options.oldFields = oldFields;
        options.noArrays = noArrays;
        options.noNestedFields = noNestedFields;
        options.skipFields = skipFields;
        options.ignoredFields = ignoredFields;
        options.conversionTypes = conversionTypes;
        options.noHeader = noHeader;
        options.skipLines = skipLines;
        options.csvHeaders = csvHeaders;
        options.overwriteHeaders = overwriteHeaders;
        options.parseError = parseError;
        options.trimTrailingSpaces = trimTrailingSpaces;
        options.trimLeadingSpaces = trimLeadingSpaces;
        options.unixLineFeed = unixLineFeed;
        options.preset = preset;
        return options;
    }

    /**
     * What an empty CSV value becomes on import.
     */
    public enum EmptyFieldImportStrategy {
        /**
         * Constant order is part of the saved format, because saveTo stores the ordinal and the
         * KeyValueStore constructor indexes values() with it.
         */
        MAKE_NULL("Make null"),
        MAKE_EMPTY_STRING("Make empty string"),
        EXCLUDE("Exclude");

        private final String description;

        EmptyFieldImportStrategy(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        // the typed value of an empty field; nothing for EXCLUDE
        public Optional makePair() {
            // The Optional is raw, so callers must cast its content. It holds a Pair of field type
            // and value, e.g. (STRING, "") for MAKE_EMPTY_STRING.
            switch (this) {
                case MAKE_NULL:
                    return Optional.of(new Pair<>(FieldType.NULL, null));
                case MAKE_EMPTY_STRING:
                    return Optional.of(new Pair<>(FieldType.STRING, ""));
                default:
                    return Optional.empty();
            }
        }

        // adds the empty field of column index to the document; EXCLUDE adds nothing
        public void addFieldToDocument(List<String> headers, DocumentField2 document, int index) {
            // The field name is headers.get(index), so index must be a valid position in headers,
            // or get throws IndexOutOfBoundsException.
            switch (this) {
                case MAKE_NULL:
                    document.addChild(new DocumentField(headers.get(index), FieldType.NULL));
                    break;
                case MAKE_EMPTY_STRING:
                    document.addChild(new DocumentField(headers.get(index), FieldType.STRING, ""));
                    break;
                default:
                    break;
            }
        }
    }
}
