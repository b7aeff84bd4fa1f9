package t3.common.account;

import com.google.common.io.CharSource;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

/*
 * Addresses of the account and license services, read from a bundled properties file; a system
 * property of the same name overrides the file.
 */
public enum LicenseServerSettings {
	INSTANCE;

	private static final String RESOURCE = "t3/common/account/license_server.properties";

	/**
	 * Loaded once, when the constant is first used. A missing or unreadable file leaves this
	 * empty, so every getter returns "" unless the system property is set.
	 */
	private final Properties properties = load();

	public String getLicensePortalApiUrl() {
		// Removes one trailing slash so callers can append paths that start with "/". For example
		// "api/" becomes "api".
		return StringUtils.removeEnd(get("license_portal_api_url"), "/");
	}

	/** The account's profile page on the license portal. */
	public String getMyProfile() {
		return get("my_profile_url");
	}

	/** Host of the login service. */
	public String getAuthDomain() {
		return get("auth_domain");
	}

	public String getAuthAudience() {
		return get("auth_audience");
	}

	public String getAuthClientId() {
		return get("auth_client_id");
	}

	/** The page the login service sends the browser back to. */
	public String getLoginCallbackUrl() {
		return get("login_callback_url");
	}

	private String get(String name) {
		// A system property "app.account.<name>" with non-blank text wins, and blank counts as
		// unset. The result is never null.
		String value = StringUtils.stripToNull(System.getProperty("app.account." + name));
		return value != null ? value : StringUtils.stripToEmpty(properties.getProperty(name));
	}

	private static Properties load() {
		Properties properties = new Properties();
		URL url = LicenseServerSettings.class.getClassLoader().getResource(RESOURCE);
		if (url == null) {
			Logger.warn("{} not found", RESOURCE);
			return properties;
		}
		CharSource source = Resources.asCharSource(url, StandardCharsets.UTF_8);
		try (Reader reader = source.openStream()) {
			properties.load(reader);
		} catch (IOException e) {
			Logger.error(e);
		}
		return properties;
	}
}
