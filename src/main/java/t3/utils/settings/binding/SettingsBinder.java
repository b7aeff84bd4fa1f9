package t3.utils.settings.binding;

import java.util.Map;

import app.utils.settings.AppProperties;
import t3.utils.gui.color.ColorScheme;
import t3.utils.shell2.ShellVersion;
import t3.utils.tool.ToolVersion;

/**
 * Reads the settings of the properties file that are kept as property strings (the bundled tool
 * and shell versions) and the color schemes, into an {@link AppProperties}.
 */
public class SettingsBinder {

    private final AppProperties properties;

    public SettingsBinder(AppProperties properties) {
        this.properties = properties;
    }

    /** The bundled tools version, stored as its property string. */
    public void loadPrimary(Map map) {
        Object value = map.get("bundledToolsVersionV2");
        // A missing key or a value that is not a String leaves the property unchanged.
        if (value instanceof String) {
            properties.setBundledToolsVersionV2(ToolVersion.fromPropertyString((String) value));
        }
    }

    /** The bundled shell version, stored as its property string. */
    public void loadSecondary(Map map) {
        Object value = map.get("bundledShellVersion");
        // Same rule as loadPrimary: only a String value is applied.
        if (value instanceof String) {
            properties.setBundledShellVersion(ShellVersion.fromPropertyString((String) value));
        }
    }

    /** A color scheme stored as a map under the key. */
    public static ColorScheme readColorDefinitions(Map map, String key) {
        // A missing key passes null to ColorScheme.fromMap. A value that is not a Map throws a
        // ClassCastException.
        return ColorScheme.fromMap((Map) map.get(key));
    }
}
