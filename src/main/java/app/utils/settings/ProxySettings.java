/*
 * Keeps the general proxy as three plain fields plus an enabled flag, and a separate
 * license-manager proxy configuration with a switch for using it. getProxyServer and getProxy
 * rebuild parameter objects from the fields on each call. toMap and fromMap convert to and from a
 * flat map, with the license configuration nested as its own map. compareProxySettings reports
 * changed fields by key name, using the same six names that hasProxyChanges looks for.
 */
package app.utils.settings;

import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import t3.utils.proxy.ProxyParameters;
import t3.utils.proxy.ProxyProtocol;

/**
 * Encapsulates the various proxy settings.
 */
public class ProxySettings {

    /**
     * The protocol is kept as text, parsed with ProxyProtocol.fromString on every read and stored
     * via toString in setProxyServer.
     */
    private String proxyProtocol = "";
    private String proxyHost = "";
    private int proxyPort = 0;
    private boolean proxyEnabled = false;
    private boolean useDifferentProxyConfigForLicenseManager = false;
    /**
     * Fully qualified because this class shares the simple name ProxySettings; it starts as a
     * fresh default instance rather than null, so toMap can call toMap on it.
     */
    private t3.common.auth.proxy.ProxySettings proxyConfigForLicenseManager = new t3.common.auth.proxy.ProxySettings();

    public ProxyParameters getProxyServer()
    {
        return new ProxyParameters(ProxyProtocol.fromString(proxyProtocol), proxyHost, proxyPort);
    }

    public void setProxyServer(ProxyParameters proxy)
    {
        // A null argument is ignored and leaves the previous protocol, host and port in place.
        if (proxy != null) {
            // Store the parameters as separate properties
            this.proxyProtocol = proxy.getProtocol().toString();
            this.proxyHost = proxy.getHost();
            this.proxyPort = proxy.getPort();
        }
    }



    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public Proxy getProxy()
    {
        // Builds a Proxy from the stored fields whether or not proxyEnabled is set.
        return getProxyServer().toProxy();
    }

    public boolean isUseDifferentProxyConfigForLicenseManager() {
        return useDifferentProxyConfigForLicenseManager;
    }

    public void setUseDifferentProxyConfigForLicenseManager(boolean useDifferentProxyConfigForLicenseManager) {
        this.useDifferentProxyConfigForLicenseManager = useDifferentProxyConfigForLicenseManager;
    }

    public t3.common.auth.proxy.ProxySettings getProxyConfigForLicenseManager() {
        return proxyConfigForLicenseManager;
    }

    public void setProxyConfigForLicenseManager(t3.common.auth.proxy.ProxySettings proxyConfigForLicenseManager) {
        this.proxyConfigForLicenseManager = proxyConfigForLicenseManager;
    }

    public Map toMap() {
        Map map = new HashMap<>();
        map.put("proxyProtocol", proxyProtocol);
        map.put("proxyHost", proxyHost);
        map.put("proxyPort", proxyPort);
        map.put("proxyEnabled", proxyEnabled);
        map.put("useDifferentProxyConfigForLicenseManager", useDifferentProxyConfigForLicenseManager);
        map.put("proxyConfigForLicenseManager", proxyConfigForLicenseManager.toMap());
        return map;
    }

    /**
     * Only keys present in the map overwrite fields, so a partial map leaves the rest unchanged.
     * Values must have the cast types, and a present but null proxyPort or proxyEnabled fails when
     * unboxed into the primitive field.
     */
    public void fromMap(Map map) {
        if (map.containsKey("proxyProtocol"))
            proxyProtocol = (String) map.get("proxyProtocol");
        if (map.containsKey("proxyHost"))
            proxyHost = (String) map.get("proxyHost");
        if (map.containsKey("proxyPort"))
            proxyPort = (Integer) map.get("proxyPort");
        if (map.containsKey("proxyEnabled"))
            proxyEnabled = (Boolean) map.get("proxyEnabled");
        if (map.containsKey("useDifferentProxyConfigForLicenseManager"))
            useDifferentProxyConfigForLicenseManager = (Boolean) map.get("useDifferentProxyConfigForLicenseManager");
        if (map.containsKey("proxyConfigForLicenseManager")) {
            Map licenseProxyConfigMap = (Map) map.get("proxyConfigForLicenseManager");
            proxyConfigForLicenseManager= t3.common.auth.proxy.ProxySettings.fromMap(licenseProxyConfigMap);
        }
    }

    /**
     * Appends one key per differing field to diffs in a fixed order and never clears it; the
     * license configuration is compared with its own equals. For example, if only the port
     * differs, 8080 against 3128, just "proxyPort" is added.
     */
    public void compareProxySettings(ProxySettings propsToCompare, List diffs) {

        if (proxyEnabled != propsToCompare.proxyEnabled)
            diffs.add("proxyEnabled");

        if (!Objects.equals(proxyProtocol, propsToCompare.proxyProtocol))
            diffs.add("proxyProtocol");

        if (!Objects.equals(proxyHost, propsToCompare.proxyHost))
            diffs.add("proxyHost");

        if (proxyPort != propsToCompare.proxyPort)
            diffs.add("proxyPort");

        if (useDifferentProxyConfigForLicenseManager != propsToCompare.useDifferentProxyConfigForLicenseManager)
            diffs.add("useDifferentProxyConfigForLicenseManager");

        if (!Objects.equals(proxyConfigForLicenseManager, propsToCompare.proxyConfigForLicenseManager))
            diffs.add("proxyConfigForLicenseManager");

    }


    /**
     * Any one of the six keys is enough; the names here must stay in step with those written by
     * compareProxySettings.
     */
    public static boolean hasProxyChanges(List changes){

        boolean hasChanges =
            changes.contains("proxyEnabled") ||
            changes.contains("proxyProtocol") ||
            changes.contains("proxyHost") ||
            changes.contains("proxyPort") ||
            changes.contains("useDifferentProxyConfigForLicenseManager") ||
            changes.contains("proxyConfigForLicenseManager");

        return hasChanges;



    }


}
