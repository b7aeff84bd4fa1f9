/*
 * Wraps JNA Advapi32Util reads for one hive and turns every exception, such as a missing key or
 * value of the wrong type, into a null result, so callers treat absence and errors alike.
 */
package t3.utils.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

class RegistryKeyReader {
  private final WinReg.HKEY hive;

  public RegistryKeyReader(WinReg.HKEY hive) {
    this.hive = hive;
  }

  public String readString(String path, String valueName) {
    try {
      String value = Advapi32Util.registryGetStringValue(hive, path, valueName);
      // Whitespace-only strings count as absent, so a blank value in one hive does not hide a real
      // value in the next.
      return !value.trim().isEmpty() ? value : null;
    } catch (Exception ignored) {
      return null;
    }
  }

  public String readJoinedStringArray(String path, String valueName) {
    try {
      // The parts of the multi-string value are joined with no separator, e.g. ["ab", "cd"] gives
      // "abcd".
      String value = String.join("", Advapi32Util.registryGetStringArray(hive, path, valueName));
      return !value.trim().isEmpty() ? value : null;
    } catch (Exception ignored) {
      return null;
    }
  }

  public Boolean readBoolean(String path, String valueName) {
    try {
      final int i = Advapi32Util.registryGetIntValue(hive, path, valueName);
      // Any non-zero integer reads as true, not only 1.
      return i != 0;
    } catch (Exception ignored) {
      return null;
    }
  }

  public Integer readInt(String path, String valueName) {
    try {
      return Advapi32Util.registryGetIntValue(hive, path, valueName);
    } catch (Exception ignored) {
      return null;
    }
  }
}
