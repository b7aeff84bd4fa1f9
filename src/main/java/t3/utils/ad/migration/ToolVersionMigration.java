/*
 * Carries bundled tool and shell versions from a raw map of older properties into the
 * AppProperties given at construction, and turns AUTO into DEFAULT. migrateBundledShellVersion
 * uses the "bundledShellVersion" key and falls back to migrateBundledToolsVersion and the legacy
 * "bundledToolsVersion" key only when that key is absent.
 */
package t3.utils.ad.migration;

import java.util.Map;

import t3.utils.gui.color.ColorScheme;
import app.utils.settings.AppProperties;
import t3.utils.shell2.ShellVersion;
import t3.utils.tool.ToolVersion;

public class ToolVersionMigration {

    /**
     * Target of every migration; the map arguments are only read.
     */
    private final AppProperties settings;

    public ToolVersionMigration(final AppProperties settings) {
        this.settings = settings;
    }

    /**
     * Expects the value under key to be a nested map, which ColorScheme.fromMap turns into a
     * scheme.
     */
    public static ColorScheme readConfigValue(final Map map, final String key) {
        return ColorScheme.fromMap(((Map) map.get(key)));
    }

    public void migrateBundledToolsVersionV2(final Map appProperties) {
        final String bundledToolsVersionV2 = ((String) appProperties.get("bundledToolsVersionV2"));
        // A missing key leaves the stored tools version unchanged.
        if (bundledToolsVersionV2 != null) {
            final ToolVersion toolV2Version = ToolVersion.fromPropertyString(bundledToolsVersionV2);
            if (ToolVersion.AUTO.equals(toolV2Version)) {
                settings.setBundledToolsVersionV2(ToolVersion.DEFAULT);
            } else {
                settings.setBundledToolsVersionV2(toolV2Version);
            }
        }
    }

    public void migrateBundledShellVersion(final Map appProperties) {
        final String version = ((String) appProperties.get("bundledShellVersion"));
        if (version == null) {
            // With no new-style key, the shell version comes from the legacy key instead.
            migrateBundledToolsVersion(appProperties);
        } else {
            settings.setBundledShellVersion(ShellVersion.fromPropertyString(version));
            // Reads back the stored value so that a parsed AUTO is replaced by DEFAULT.
            if (ShellVersion.AUTO.equals(settings.getBundledShellVersion())) {
                settings.setBundledShellVersion(ShellVersion.DEFAULT);
            }
        }
    }

    public void migrateBundledToolsVersion(final Map appProperties) {
        final String bundledToolsVersion = ((String) appProperties.get("bundledToolsVersion"));
        // A version that isSupportedVersion accepts sets the shell version to DEFAULT. Any other
        // string is parsed as a ShellVersion, with AUTO again mapped to DEFAULT.
        if (settings.isSupportedVersion(bundledToolsVersion)) {
            settings.setBundledShellVersion(ShellVersion.DEFAULT);
        } else {
            settings.setBundledShellVersion(ShellVersion.fromPropertyString(bundledToolsVersion));
            if (ShellVersion.AUTO.equals(settings.getBundledShellVersion())) {
                settings.setBundledShellVersion(ShellVersion.DEFAULT);
            }
        }
    }
}
