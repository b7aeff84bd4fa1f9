/*
 * Reads policy values from the Windows registry under one fixed key path, trying the current-user
 * hive before the local-machine hive. Each public getter wraps one RegistryKeyReader call in a
 * lambda and hands it to queryHives. The stream builds readers lazily and findFirst stops at the
 * first non-null value, so a hit in the current-user hive means the local-machine hive is never
 * read.
 */
package t3.utils.registry;

import com.sun.jna.platform.win32.WinReg;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class PolicyLookup {
    /**
     * The order of this list sets precedence: a value in the first hive hides any value for the
     * same name in the second.
     */
    private static final List<WinReg.HKEY> hives = List.of(WinReg.HKEY_CURRENT_USER, WinReg.HKEY_LOCAL_MACHINE);
    private static final String POLICY_KEY_PATH = "SOFTWARE\\Policies\\3T\\Studio3T";

    public static String getPolicyString(String name) {
        return (String) queryHives((Function<RegistryKeyReader, String>) reader -> reader.readString(POLICY_KEY_PATH, name));
    }

    public static String getPolicyStringArray(String name) {
        return (String) queryHives((Function<RegistryKeyReader, String>) reader -> reader.readJoinedStringArray(POLICY_KEY_PATH, name));
    }

    public static Boolean getPolicyBoolean(String name) {
        return (Boolean) queryHives((Function<RegistryKeyReader, Boolean>) reader -> reader.readBoolean(POLICY_KEY_PATH, name));
    }

    public static Integer getPolicyInt(String name) {
        return (Integer) queryHives((Function<RegistryKeyReader, Integer>) reader -> reader.readInt(POLICY_KEY_PATH, name));
    }

    /**
     * Readers return null for missing, blank or unreadable values, so null means fall through to
     * the next hive; if both give null, the result is null.
     */
    private static Object queryHives(Function function) {
        return hives.stream()
                .map(hive -> function.apply(new RegistryKeyReader(hive)))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

}
