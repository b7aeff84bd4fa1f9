/*
 * Enumerates the known tool versions. Each version carries a label for display, a version string,
 * and a property string for serialization; DEFAULT names V1009.
 */
package t3.utils.tool;

import com.google.common.base.Strings;

import org.pmw.tinylog.Logger;

public enum ToolVersion
{

    AUTO("Autodetect version", "Auto-detect", "AUTO"), V1009("100.9.x", "version 100.9"),
    V1005("100.5.x", "version 100.5"), V1003("100.3.x", "version 100.3"), V42("4.2.x", "version 4.2"),
    V40("4.0.x", "version 4.0"), V36("3.6.x", "version 3.6");

    private final String userString;
    private final String versionString;
    private final String propertyString;

    public static final ToolVersion DEFAULT = V1009;


    ToolVersion(String userString, String versionString)
    {
        // For every constant except AUTO, the property string equals the version string. AUTO
        // serializes as "AUTO".
        this(userString, versionString, versionString);
    }


    ToolVersion(String userString, String versionString, String propertyString)
    {
        this.userString = userString;
        this.versionString = versionString;
        this.propertyString = propertyString;
    }


    public String getUserString()
    {
        return this.userString;
    }


    public String getVersionString()
    {
        return this.versionString;
    }


    public String getPropertyString()
    {
        return this.propertyString;
    }


    public static ToolVersion getFromValueOrDefault(String name)
    {
        try {
            // This expects a constant name such as "V42", not a label. Unknown names are logged
            // and fall back to DEFAULT.
            return valueOf(name);
        } catch (IllegalArgumentException illegalArgumentException) {
            Logger.info(
                    "Unknown tool version '" + name + "'. Using default bundled shell version");
            return DEFAULT;
        }
    }


    public static ToolVersion fromPropertyString(String propertyString)
    {
        if (Strings.isNullOrEmpty(propertyString)) {
            return AUTO;
        }

        ToolVersion[] tv = values();
        // This is a prefix match in declaration order, skipping AUTO. Example: "version 4.2.1"
        // starts with "version 4.2" and gives V42. "AUTO" or unmatched text falls through to AUTO.
        for (ToolVersion version : tv) {
            if (version == AUTO) {
                continue;
            }
            if (!propertyString.startsWith(version.getPropertyString())) {
                continue;
            }
            return version;
        }
        return AUTO;
    }


    public static ToolVersion fromUserString(String userString)
    {
        if (Strings.isNullOrEmpty(userString)) {
            return AUTO;
        }

        ToolVersion[] tv = values();
        // This is an exact, case-sensitive match on the label, and AUTO's own label is included;
        // anything unmatched returns AUTO.
        for (ToolVersion version : tv) {
            if (version.getUserString().equals(userString)) {
                return version;
            }
        }
        return AUTO;
    }

}
