/*
 * Enumerates where an executable comes from, each with the lowercase key used in serialized tool
 * strings.
 */
package t3.utils.tool;

import com.google.common.base.Strings;

import java.util.Objects;

public enum ToolSource
{

    BUNDLED("bundled"), ON_PATH("on_path"), USER_SPECIFIED("user_specified");

    private final String propertiesKey;


    ToolSource(String propertiesKey)
    {
        this.propertiesKey = Objects.requireNonNull(propertiesKey);
    }


    public String getPropertiesKey()
    {
        return propertiesKey;
    }


    public static ToolSource fromPropertiesKey(String propertiesKey)
    {
        // The key must match exactly and is case-sensitive. Null, empty or unknown keys return
        // null, which callers must handle.
        if (!Strings.isNullOrEmpty(propertiesKey)) {
            for (ToolSource source : values()) {
                if (source.propertiesKey.equals(propertiesKey)) {
                    return source;
                }
            }
        }
        return null;
    }

}
