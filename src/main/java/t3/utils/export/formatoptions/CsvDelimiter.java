/*
 * Each constant pairs a separator character for CSV values with a readable description such as
 * "Comma (,)", and the two getters return them.
 */
package t3.utils.export.formatoptions;

public enum CsvDelimiter {
    COMMA(',', "Comma (,)"),
    SEMICOLON(';', "Semicolon (;)"),
    TAB('\t', "Tab (\\t)"),
    SPACE(' ', "Space ( )"),
    DOT('.', "Dot (.)"),
    AMPERSAND('&', "Ampersand (&)"),
    DASH('-', "Dash (-)"),
    SLASH('/', "Slash (/)");

    private final char delimiter;
    private final String description;

    CsvDelimiter(char delimiter, String description) {
        this.delimiter = delimiter;
        this.description = description;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }
}
