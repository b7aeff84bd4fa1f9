package t3.utils.export.formatoptions;

import java.util.EnumSet;

import app.utils.Marker;

public enum ExcelOptions$ExcelFormat implements Marker {
    XLSX(".xlsx"),XLS(".xls");

    final String extension;

    private ExcelOptions$ExcelFormat(String extension) {
        this.extension = extension;
    }

    /**
     * Matches the extension including its dot, such as ".xlsx". Any other value throws
     * NoSuchElementException.
     */
    public static ExcelOptions$ExcelFormat fromString(String value)  {
        return EnumSet.allOf(ExcelOptions$ExcelFormat.class).stream()
                .filter(ef -> ef.extension.equals(value))
                .findAny().orElseThrow();
    }

    @Override
    public String toString() {
        return  extension;
    }

    /**
     * Replaces only a trailing ".xls" or ".xlsx", case-sensitively: "out.xls" with XLSX becomes
     * "out.xlsx", while "out.csv" and "out.XLS" are returned unchanged.
     */
    public static String changePathExtension(String path, ExcelOptions$ExcelFormat format){
        return path.replaceAll("\\.xls[x]?$",format.extension);
    }
}
