/*
 * Lists the places a shell executable can come from, each with the key used in the source part of
 * a shell property string.
 */
package t3.utils.shell2;

import com.google.common.base.Strings;

import java.util.Objects;

public enum CaFileSource {
    BUNDLED("bundled"),
    ON_PATH("on_path"),
    USER_SPECIFIED("user_specified");

    private final String propertiesKey;

    CaFileSource(String key) {
        this.propertiesKey = Objects.requireNonNull(key);
    }

    public String getPropertiesKey() {
        return propertiesKey;
    }

    /**
     * Matches keys exactly and is case-sensitive; a null, empty or unknown key returns null, which
     * ShellFactory.parseShell treats as BUNDLED.
     */
    public static CaFileSource fromPropertiesKey(String key) {
        if (!Strings.isNullOrEmpty(key)) {
            for (CaFileSource v : values()) {
                if (v.propertiesKey.equals(key)) {
                    return v;
                }
            }
        }
        return null;
    }

}
