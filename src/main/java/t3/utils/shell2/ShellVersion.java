/*
 * Lists the shell versions the app knows. Each has a display string (user string), a version
 * string and a property string used in saved shell settings. It also looks up a constant by name,
 * by property prefix or by exact user string, falling back to DEFAULT or AUTO.
 */
package t3.utils.shell2;

import com.google.common.base.Strings;

import org.pmw.tinylog.Logger;

public enum ShellVersion {

    AUTO("Autodetect version", "Auto-detect", "AUTO"),
    VSH("sh-2.4.2", "2.4.2"),
    V50("5.0.x", "version 5.0"),
    V44("4.4.x", "version 4.4"),
    V42("4.2.x", "version 4.2"),
    V40("4.0.x", "version 4.0"),
    V36("3.6.x", "version 3.6");

    /**
     * DEFAULT is VSH, the only constant whose user string starts with "sh".
     */
    public static final ShellVersion DEFAULT = VSH;

    private final String userString;
    private final String versionString;
    private final String propertyString;

    /**
     * The property string is the same as the version string, so only AUTO has a separate property
     * string.
     */
    ShellVersion(String userString, String versionString) {
        this(userString, versionString, versionString);
    }

    ShellVersion(String userString, String versionString, String propertyString) {
        this.userString = userString;
        this.versionString = versionString;
        this.propertyString = propertyString;
    }

    public boolean isLegacyShell() {
        // Only VSH gives false here; AUTO ("Autodetect version") also counts as legacy.
        return !userString.startsWith("sh");
    }

    public String getUserString() {
        return userString;
    }

    public String getVersionString() {
        return versionString;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public static ShellVersion getFromValueOrDefault(String value) {
        try {
            // Matches constant names such as "V50"; Enum.valueOf throws NullPointerException for a
            // null value, and that is not caught here.
            return valueOf(value);
        } catch (IllegalArgumentException e) {
            Logger.info("Unknown shell version '" + value + "'. Using default bundled shell version");
            return DEFAULT;
        }
    }

    public static ShellVersion fromPropertyString(String version) {
        if(Strings.isNullOrEmpty(version)) return AUTO;
        for(ShellVersion v : values()){
            if(v == AUTO) continue;
            // Prefix match in declaration order, skipping AUTO; for example "version 4.2.8" gives
            // V42, and no match gives AUTO.
            if (version.startsWith(v.getPropertyString())) {
                return v;
            }
        }
        return AUTO;
    }

    public static ShellVersion fromUserString(String userString) {
        if(Strings.isNullOrEmpty(userString)) return AUTO;
        for(ShellVersion v : values()){
            // Unlike fromPropertyString, this needs an exact match and can return AUTO itself.
            if (v.getUserString().equals(userString)) {
                return v;
            }
        }
        return AUTO;
    }
}
