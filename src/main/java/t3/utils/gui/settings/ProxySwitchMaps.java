/*
 * Lookup tables turn ProxyProtocol and ProxyMode ordinals into case numbers: HTTP and NO_PROXY map
 * to 1, SOCKS and SYSTEM to 2, and every other ordinal stays 0.
 */
package t3.utils.gui.settings;

import t3.common.auth.proxy.ProxyMode;
import t3.utils.proxy.ProxyProtocol;

/** Ordinal lookup tables used by switches over the proxy enums. */
class ProxySwitchMaps {

  static final int[] $SwitchMap$t3$common$b$d$cKVY;
  static final int[] $SwitchMap$t3$utils$ae$XK5E = new int[ProxyProtocol.values().length];

  static {
    // Each assignment has its own catch, so a constant missing at run time leaves only its own
    // slot at 0.
    try {
      $SwitchMap$t3$utils$ae$XK5E[ProxyProtocol.HTTP.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$t3$utils$ae$XK5E[ProxyProtocol.SOCKS.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$t3$common$b$d$cKVY = new int[ProxyMode.values().length];
    try {
      $SwitchMap$t3$common$b$d$cKVY[ProxyMode.NO_PROXY.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$t3$common$b$d$cKVY[ProxyMode.SYSTEM.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
  }
}
