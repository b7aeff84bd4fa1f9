package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.TextUtils2;
import t3.utils.export.tree.ColumnDef;
import app.utils.settings.KeyValueStore;

/**
 * Options for sheet export. oldFields is used only when fields is null.
 */
public class ExcelOptions {

    private static final String CONFIG_SECTION = "ExcelOptions";
    private ExcelOptions$AlignmentStrategy alignmentStrategy = ExcelOptions$AlignmentStrategy.ALIGN_LEFT;
    private ExcelOptions$HeadersFont headersFont = ExcelOptions$HeadersFont.NONE;
    private boolean autosize = false;
    private ColumnDef fields;
    private ColumnDef oldFields;
    private String sheetTitle;
    private ExcelOptions$ExcelFormat excelFormat = ExcelOptions$ExcelFormat.XLSX;
    private boolean includeHeaders = true;

    public ExcelOptions() {
    }

    /**
     * Reads only alignment, header font and autosize from the "ExcelOptions" section, with the
     * current defaults as fallbacks. A stored string that matches no description makes fromString
     * throw.
     */
    public ExcelOptions(KeyValueStore cfg) {
        KeyValueStore cfgExcel = cfg.subStore(CONFIG_SECTION);
        alignmentStrategy = ExcelOptions$AlignmentStrategy.fromString(
                cfgExcel.getProperty("alignmentStrategy", alignmentStrategy.toString()));
        headersFont = ExcelOptions$HeadersFont
                .fromString(cfgExcel.getProperty("headersFont", headersFont.toString()));
        autosize = cfgExcel.getBoolean("autosize", autosize);
    }

    public ExcelOptions$AlignmentStrategy getAlignmentStrategy() {
        return alignmentStrategy;
    }

    public ExcelOptions$HeadersFont getHeadersFont() {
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

    public void setAlignmentStrategy(ExcelOptions$AlignmentStrategy alignmentStrategy) {
        this.alignmentStrategy = alignmentStrategy;
    }

    public void setHeadersFont(ExcelOptions$HeadersFont headersFont) {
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

    public ExcelOptions$ExcelFormat getExcelFormat() {
        return excelFormat;
    }

    public void setExcelFormat(ExcelOptions$ExcelFormat excelFormat) {
        this.excelFormat = excelFormat;
    }

    public boolean isIncludeHeaders() {
        return includeHeaders;
    }

    public void setIncludeHeaders(boolean includeHeaders) {
        this.includeHeaders = includeHeaders;
    }

    /**
     * fields takes precedence over oldFields. When both are null the result is an empty list.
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
     * Writes exactly the three keys the KeyValueStore constructor reads back.
     */
    public void writeConfig(KeyValueStore cfg) {
        KeyValueStore cfgExcel = cfg.subStore(CONFIG_SECTION);
        cfgExcel.put("alignmentStrategy", alignmentStrategy.toString());
        cfgExcel.put("headersFont", headersFont.toString());
        cfgExcel.setObject("autosize", autosize);
    }

    /**
     * "alignmentStrategy" and "headersFont" must hold valid descriptions, or fromString throws.
     * "autosize" and "includeHeaders" must be present Booleans, since unboxing null throws
     * NullPointerException.
     */
    public static ExcelOptions fromMap(Map<String, Object> map) {
        ExcelOptions$AlignmentStrategy alignmentStrategy
                = ExcelOptions$AlignmentStrategy.fromString((String) map.get("alignmentStrategy"));
        ExcelOptions$HeadersFont headersFont = ExcelOptions$HeadersFont.fromString((String) map.get("headersFont"));
        boolean autosize = (boolean) map.get("autosize");
        String sheetTitle = TextUtils2.toStringOrEmpty(map.get("sheetTitle"));
        boolean includeHeaders = (boolean) map.get("includeHeaders");
        ExcelOptions options = new ExcelOptions();
        options.alignmentStrategy = alignmentStrategy;
        options.headersFont = headersFont;
        options.autosize = autosize;
        options.sheetTitle = sheetTitle;
        options.includeHeaders = includeHeaders;
        // toMap omits null field trees, so a missing key here restores null and the round trip
        // keeps it.
        if (map.containsKey("oldFields")){
            options.oldFields = ColumnDef.fromMap((Map<String, Object>) map.get("oldFields"));
        }
        if (map.containsKey("fields")){
            options.fields = ColumnDef.fromMap((Map<String, Object>) map.get("fields"));
        }
        // When the key is absent the format stays XLSX.
        if (map.containsKey("excelFormat")){
            options.excelFormat = ExcelOptions$ExcelFormat.fromString((String) map.get("excelFormat"));
        }
        return  options;
    }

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

}
