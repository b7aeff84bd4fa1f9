/*
 * Holds the settings for a spreadsheet export: cell alignment, header font style, column
 * autosizing, the column trees, sheet title, file format and whether a header row is written. The
 * KeyValueStore constructor reads three display settings from the "ExcelOptions" section, and
 * writeConfig stores those same three back. toMap and fromMap carry the full set, including the
 * column trees. Each nested enum serialises through toString and parses back through a fromString
 * that matches that same text, so the two must stay in step.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

import app.utils.Marker;
import app.utils.TextUtils2;
import t3.utils.export.tree.ColumnDef;
import app.utils.settings.KeyValueStore;

public class ExcelOptions {

    private static final String CONFIG_SECTION = "ExcelOptions";
    private AlignmentStrategy alignmentStrategy = AlignmentStrategy.ALIGN_LEFT;
    private HeadersFont headersFont = HeadersFont.NONE;
    private boolean autosize = false;
    private ColumnDef fields;
    /**
     * Column tree from a previously saved configuration; only fromMap sets it, and getFieldList
     * falls back to it when fields is null.
     */
    private ColumnDef oldFields;
    private String sheetTitle;
    private ExcelFormat excelFormat = ExcelFormat.XLSX;
    private boolean includeHeaders = true;

    public ExcelOptions() {
    }

    /**
     * Each lookup passes the current default as fallback, so a missing key keeps the default. A
     * stored text that matches no enum description makes fromString throw NoSuchElementException.
     */
    public ExcelOptions(KeyValueStore cfg) {
        KeyValueStore cfgExcel = cfg.subStore(CONFIG_SECTION);
        alignmentStrategy = AlignmentStrategy.fromString(
                cfgExcel.getProperty("alignmentStrategy", alignmentStrategy.toString()));
        headersFont = HeadersFont
                .fromString(cfgExcel.getProperty("headersFont", headersFont.toString()));
        autosize = cfgExcel.getBoolean("autosize", autosize);
    }

    public AlignmentStrategy getAlignmentStrategy() {
        return alignmentStrategy;
    }

    public HeadersFont getHeadersFont() {
        return headersFont;
    }

    public boolean isAutosize() {
        return autosize;
    }

    public ColumnDef getFields() {
        return fields;
    }

    public ColumnDef getOldFields() {
        return oldFields;
    }

    public void setAlignmentStrategy(AlignmentStrategy alignmentStrategy) {
        this.alignmentStrategy = alignmentStrategy;
    }

    public void setHeadersFont(HeadersFont headersFont) {
        this.headersFont = headersFont;
    }

    public void setAutosize(boolean autosize) {
        this.autosize = autosize;
    }

    public ExcelOptions setFields(ColumnDef fields) {
        this.fields = fields;
        return this;
    }

    public void setSheetTitle(String sheetTitle) {
        this.sheetTitle = sheetTitle;
    }

    public String getSheetTitle() {
        return sheetTitle;
    }

    public ExcelFormat getExcelFormat() {
        return excelFormat;
    }

    public void setExcelFormat(ExcelFormat excelFormat) {
        this.excelFormat = excelFormat;
    }

    public boolean isIncludeHeaders() {
        return includeHeaders;
    }

    public void setIncludeHeaders(boolean includeHeaders) {
        this.includeHeaders = includeHeaders;
    }

    /**
     * Prefers the current tree over the saved one and returns its checked leaves; with both trees
     * null it returns a new empty list rather than null.
     */
    public List<ColumnDef> getFieldList() {
        List<ColumnDef> entries = new ArrayList<>();
        if (fields != null) {
            entries = fields.getCheckedLeaves();
        } else if (oldFields != null) {
            entries = oldFields.getCheckedLeaves();
        }
        return entries;
    }

    /**
     * Persists only alignment, header font and autosize, as the description strings the
     * constructor parses back.
     */
    public void writeConfig(KeyValueStore cfg) {
        KeyValueStore cfgExcel = cfg.subStore(CONFIG_SECTION);
        cfgExcel.put("alignmentStrategy", alignmentStrategy.toString());
        cfgExcel.put("headersFont", headersFont.toString());
        cfgExcel.setObject("autosize", autosize);
    }

    /**
     * The keys alignmentStrategy, headersFont, autosize and includeHeaders are required: missing
     * booleans fail on unboxing, and missing or unknown strings make fromString throw. The column
     * trees and excelFormat are optional, and excelFormat stays XLSX when absent.
     */
    public static ExcelOptions fromMap(Map<String, Object> map) {
        AlignmentStrategy alignmentStrategy
                = AlignmentStrategy.fromString((String) map.get("alignmentStrategy"));
        HeadersFont headersFont = HeadersFont.fromString((String) map.get("headersFont"));
        boolean autosize = (boolean) map.get("autosize");
        String sheetTitle = TextUtils2.toStringOrEmpty(map.get("sheetTitle"));
        boolean includeHeaders = (boolean) map.get("includeHeaders");
        ExcelOptions options = new ExcelOptions();
        options.alignmentStrategy = alignmentStrategy;
        options.headersFont = headersFont;
        options.autosize = autosize;
        options.sheetTitle = sheetTitle;
        options.includeHeaders = includeHeaders;
        if (map.containsKey("oldFields")){
            options.oldFields = ColumnDef.fromMap((Map<String, Object>) map.get("oldFields"));
        }
        if (map.containsKey("fields")){
            options.fields = ColumnDef.fromMap((Map<String, Object>) map.get("fields"));
        }
        if (map.containsKey("excelFormat")){
            options.excelFormat = ExcelFormat.fromString((String) map.get("excelFormat"));
        }
        return  options;
    }

    /**
     * Writes the keys fromMap reads; the column trees are added only when set, which fromMap
     * tolerates through its containsKey checks.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("alignmentStrategy", alignmentStrategy.toString());
        map.put("headersFont", headersFont.toString());
        map.put("autosize", autosize);
        map.put("excelFormat", excelFormat.toString());
        if (fields != null) {
            map.put("fields", fields.toMap());
        }
        if (oldFields != null) {
            map.put("oldFields", oldFields.toMap());
        }
        map.put("sheetTitle", sheetTitle);
        map.put("includeHeaders", includeHeaders);
        return map;
    }

    /**
     * Maps each choice to the POI HorizontalAlignment applied to cells; the description doubles as
     * the persisted key.
     */
    public enum AlignmentStrategy implements Marker {
        ALIGN_LEFT("Left", HorizontalAlignment.LEFT),
        ALIGN_CENTER("Center", HorizontalAlignment.CENTER),
        ALIGN_RIGHT("Right", HorizontalAlignment.RIGHT);

        private final String description;
        private final HorizontalAlignment alignment;

        private AlignmentStrategy(String description, HorizontalAlignment alignment) {
            this.description = description;
            this.alignment = alignment;
        }

        public String getDescription() {
            return description;
        }

        public HorizontalAlignment getAlignment() {
            return alignment;
        }

        /**
         * Searches all constants for an exact description match, so "Left" matches but "left" or
         * null throws NoSuchElementException.
         */
        public static AlignmentStrategy fromString(String key) {

            return EnumSet.allOf(AlignmentStrategy.class).stream()
                    .filter(s -> s.getDescription().equals(key))
                    .findAny().orElseThrow();

        }

        @Override
        public String toString() {
            return getDescription();
        }
    }

    /**
     * Header styling; BOLD_ITALIC reports true for both boldFont and italicFont, so callers can
     * apply the two flags independently.
     */
    public enum HeadersFont implements Marker {
        NONE("none"), BOLD("bold"), ITALIC("italic"), BOLD_ITALIC("bold_italic");

        private final String description;

        private HeadersFont(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public boolean italicFont() {
            return this == ITALIC || this == BOLD_ITALIC;
        }    

        public boolean boldFont() {
            return this == BOLD || this == BOLD_ITALIC;
        }

        /**
         * Matches lower-case descriptions such as "bold_italic"; any other text, including the
         * constant name "BOLD_ITALIC", throws NoSuchElementException.
         */
        public static HeadersFont fromString(String key) {

            return EnumSet.allOf(HeadersFont.class).stream()
                    .filter(s -> s.getDescription().equals(key))
                    .findAny().orElseThrow();
        }

        @Override
        public String toString() {
            return getDescription();
        }

    }

    /**
     * File formats keyed by their extension, which toString returns and fromString expects, for
     * example ".xls".
     */
    public enum ExcelFormat implements Marker {
        XLSX(".xlsx"),XLS(".xls");

        final String extension;

        private ExcelFormat(String extension) {
            this.extension = extension;
        }

        public static ExcelFormat fromString(String value)  {
            return EnumSet.allOf(ExcelFormat.class).stream()
                    .filter(ef -> ef.extension.equals(value))
                    .findAny().orElseThrow();
        }

        @Override
        public String toString() {
            return  extension;
        }

        /**
         * Replaces a trailing .xls or .xlsx with the chosen extension, so "out.xls" with XLSX
         * becomes "out.xlsx". A path with another ending, such as "out.csv", comes back unchanged,
         * and because matching is case-sensitive "OUT.XLS" does too.
         */
        public static String changePathExtension(String path, ExcelFormat format){
            return path.replaceAll("\\.xls[x]?$",format.extension);
        }
    }
}
