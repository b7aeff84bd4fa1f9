/*
 * Application-wide proxy settings are kept in the "proxySettings" section of a SettingsGroup, with
 * the same getInstance and setStore arrangement as EditorTextSettings. Getters pass fallback
 * functions over AppProperties, and setters read the old value, store the new one and fire a
 * change named by the key. toParameters and toProxy combine protocol, host, port and the enabled
 * flag into the proxy that DefaultConnectionProxy hands to socket code.
 */
package t3.utils.settings;

import java.beans.PropertyChangeSupport;
import java.net.Proxy;

import app.utils.settings.AppProperties;
import t3.utils.settings.events.SettingsObservable;
import t3.utils.proxy.ProxyParameters;
import t3.utils.proxy.ProxyProtocol;

/**
 * Proxy settings section, backed by the "proxySettings" section of a SettingsGroup. Every
 * setter reads the old value before writing so listeners receive both old and new values.
 */
public class ProxySettings implements SettingsObservable {

    public static final String KEY_PROXY_PROTOCOL = "proxyProtocol";
    public static final String KEY_PROXY_HOST = "proxyHost";
    public static final String KEY_PROXY_PORT = "proxyPort";
    public static final String KEY_PROXY_ENABLED = "proxyEnabled";
    public static final String KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER = "useDifferentProxyConfigForLicenseManager";
    public static final String KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER = "proxyConfigForLicenseManager";
    static final String SETTINGS_NAME = "proxySettings";

    /**
     * Marked volatile so that threads passing the unsynchronized check in getInstance see a fully
     * built instance.
     */
    private static volatile ProxySettings instance;

    private final SettingsGroup store;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private ProxySettings() {
        store = new SettingsGroup(SETTINGS_NAME);
    }

    /**
     * Package-private, so code in this package can build an instance on a given store without
     * touching the shared one.
     */
    ProxySettings(SettingsStore store) {
        this.store = new SettingsGroup(store, SETTINGS_NAME);
    }

    public static ProxySettings getInstance() {
        if (instance == null) {
            synchronized (ProxySettings.class) {
                if (instance == null) {
                    instance = new ProxySettings();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners added to the previous instance are not moved over, because each instance owns its
     * PropertyChangeSupport.
     */
    public static void setStore(SettingsStore store) {
        synchronized (ProxySettings.class) {
            ProxySettings.instance = new ProxySettings(store);
        }
    }

    @Override
    public PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public t3.utils.proxy.ProxyProtocol getProxyProtocol() {
        return store.get(KEY_PROXY_PROTOCOL, ProxyProtocol.class,
                (p) -> p.getProxyConfig().getProtocol()
        );
    }

    public void setProxyProtocol(t3.utils.proxy.ProxyProtocol protocol) {
        t3.utils.proxy.ProxyProtocol oldValue = getProxyProtocol();
        // Example: changing HTTP to SOCKS fires one proxyProtocol event with HTTP as the old
        // value, while storing HTTP over HTTP fires nothing because equal non-null values are not
        // reported.
        store.put(KEY_PROXY_PROTOCOL, protocol);
        fireChange(KEY_PROXY_PROTOCOL, oldValue, protocol);
    }

    public String getProxyHost() {
        return store.get(KEY_PROXY_HOST, String.class,
                (p) -> p.getProxyConfig().getHost()
        );
    }

    public void setProxyHost(String host) {
        String oldValue = getProxyHost();
        store.put(KEY_PROXY_HOST, host);
        fireChange(KEY_PROXY_HOST, oldValue, host);
    }

    public int getProxyPort() {
        return store.get(KEY_PROXY_PORT, Integer.class,
                (p) -> p.getProxyConfig().getPort()
        );
    }

    public void setProxyPort(int port) {
        Integer oldValue = getProxyPort();
        store.put(KEY_PROXY_PORT, port);
        fireChange(KEY_PROXY_PORT, oldValue, port);
    }

    public boolean isProxyEnabled() {
        return store.get(KEY_PROXY_ENABLED, Boolean.class,
                AppProperties::isProxyEnabled
        );
    }

    public void setProxyEnabled(boolean enabled) {
        Boolean oldValue = isProxyEnabled();
        store.put(KEY_PROXY_ENABLED, enabled);
        fireChange(KEY_PROXY_ENABLED, oldValue, enabled);
    }

    public boolean isUseDifferentProxyConfigForLicenseManager() {
        return store.get(KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER, boolean.class,
                AppProperties::isProxyAuthenticationEnabled
        );
    }

    public void setUseDifferentProxyConfigForLicenseManager(boolean enabled) {
        Boolean oldValue = isUseDifferentProxyConfigForLicenseManager();
        store.put(KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER, enabled);
        fireChange(KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER, oldValue, enabled);
    }

    public t3.common.auth.proxy.ProxySettings getProxyConfigForLicenseManager() {
        return store.get(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER, t3.common.auth.proxy.ProxySettings.class,
                AppProperties::getProxyCredentials
        );
    }

    /**
     * The old config is read before writing so listeners get both, and whether an equal config is
     * reported depends on that class's equals.
     */
    public void setProxyConfigForLicenseManager(t3.common.auth.proxy.ProxySettings config) {
        t3.common.auth.proxy.ProxySettings oldValue = getProxyConfigForLicenseManager();
        store.put(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER, config);
        fireChange(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER, oldValue, config);
    }

    /**
     * Ignores the enabled flag, which only toProxy takes into account.
     */
    public ProxyParameters toParameters() {
        return new ProxyParameters(getProxyProtocol(), getProxyHost(), getProxyPort());
    }

    public Proxy toProxy() {
        // A disabled proxy gives NO_PROXY, and so does an enabled one whose stored protocol is
        // NONE. Otherwise the result is an HTTP or SOCKS proxy at the stored host and port.
        // Example: enabled, SOCKS and port 1080 give a SOCKS proxy, while the same values with the
        // flag off give a direct connection.
        return isProxyEnabled() ? toParameters().toProxy() : Proxy.NO_PROXY;
    }
}
