/*
 * Checked exception raised when a locator cannot produce an executable. It carries the locator's
 * source type and the offending path as a detail string.
 */
package t3.utils.tool;

import com.google.common.base.Strings;

public class ToolLocationException extends Exception
{
    private final ToolSource sourceType;
    private final String detail;


    public ToolLocationException(ToolSource sourceType, String message)
    {
        this(sourceType, null, message);
    }


    public ToolLocationException(ToolSource sourceType, String executablePath, String message)
    {
        super(message);
        this.sourceType = sourceType;
        // A null path becomes "", and surrounding whitespace is trimmed, so getDetail never
        // returns null.
        this.detail = Strings.nullToEmpty(executablePath).trim();
    }


    public ToolLocationException(ToolSource source, String executablePath, String message,
            Throwable cause)
    {
        super(message, cause);
        this.sourceType = source;
        this.detail = Strings.nullToEmpty(executablePath).trim();
    }


    public ToolSource getSourceType()
    {
        return sourceType;
    }


    public String getDetail()
    {
        return detail;
    }

}
