/*
 * Error raised when a shell executable cannot be found or prepared, carrying the source it came
 * from and the path involved.
 */
package t3.utils.shell2;

import com.google.common.base.Strings;

public class ToolDescriptorException extends Exception {

    private final CaFileSource source;
    private final String path;

    public ToolDescriptorException(CaFileSource source, String message) {
        this(source, null, message);
    }

    public ToolDescriptorException(CaFileSource source, String path, String message) {
        super(message);
        this.source = source;
        // A null path is stored as an empty string and any path is trimmed, so getPath never
        // returns null.
        this.path = Strings.nullToEmpty(path).trim();
    }

    public ToolDescriptorException(CaFileSource source, String path, String message, Throwable cause) {
        super(message, cause);
        this.source = source;
        this.path = Strings.nullToEmpty(path).trim();
    }

    public CaFileSource getSource() {
        return source;
    }

    public String getPath() {
        return path;
    }

}
