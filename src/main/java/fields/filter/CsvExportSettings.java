/*
 * Holds the options for one CSV export in public fields that anyone can change. The single
 * constructor copies each argument straight into its field and does no checks.
 */
package fields.filter;

import java.util.List;

public class CsvExportSettings {

    public boolean includeHeader;
    public String customLabel;
    public List<String> selectedFields;
    public char delimiter;
    public char quoteChar;
    public String recordSeparator;
    public boolean quoteAll;
    public boolean trimFields;

    /**
     * Takes a raw List, so a list of any element type compiles here. The field keeps the same
     * reference the caller passed in.
     */
    public CsvExportSettings(boolean includeHeader, String customLabel, List selectedFields,
                             char delimiter, char quoteChar, String recordSeparator,
                             boolean quoteAll, boolean trimFields) {

        this.includeHeader = includeHeader;
        this.customLabel = customLabel;
        this.selectedFields = selectedFields;
        this.delimiter = delimiter;
        this.quoteChar = quoteChar;
        this.recordSeparator = recordSeparator;
        this.quoteAll = quoteAll;
        this.trimFields = trimFields;
    }
}
