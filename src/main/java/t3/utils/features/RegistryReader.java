/*
 * Reads named values from a fixed key under the current user's registry hive through JNA. It
 * returns null off Windows, for a null name, or when the read throws for any reason.
 */
package t3.utils.features;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.platform.win32.WinReg.HKEY;

import app.utils.Platform2;

public class RegistryReader {

    protected static final HKEY rootKey = WinReg.HKEY_CURRENT_USER;
    protected static final String registryPath = "Software\\3T\\Studio 3T";

    public static String readRegistryString(String value) {
        if (value != null && Platform2.isWindows()) {
            try {
                final String fromRegistry = Advapi32Util.registryGetStringValue(rootKey, registryPath, value);
                // Blank or whitespace-only text counts as absent; non-blank text is returned
                // untrimmed.
                if (!fromRegistry.trim().isEmpty()){
                    return fromRegistry;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // value isn't present in the registry. we don't care about details
                return null;
            }
        } else {
            return null;
        }
    }

    public static Boolean readRegistryBoolean(String value) {
        if (value != null && Platform2.isWindows()) {
            try {
                // Reads a DWORD and maps any nonzero number to true and 0 to false; a missing
                // value lands in the catch and gives null.
                return Advapi32Util.registryGetIntValue(rootKey, registryPath, value) != 0;
            } catch (Exception e) {
                // value isn't present in the registry. we don't care about details
                return null;
            }
        } else {
            return null;
        }
    }

}
