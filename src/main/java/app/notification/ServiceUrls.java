/*
 * Resolves three service settings once, at first use of the single instance. Each is looked up in
 * a properties resource on the classpath and falls back to a built-in default when missing or
 * blank. The getters strip one trailing slash, so callers can append paths that begin with a
 * slash.
 */
package app.notification;

import com.google.common.io.CharSource;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/*
 * Team Sharing service URLs, read from a bundled properties file
 * with built-in defaults.
 */
public enum ServiceUrls {
    INSTANCE;

    private final String teamSharingApiUrl;
    private final String teamSharingNotificationUrl;
    private final String teamSharingApiBasePath;

    /**
     * An IOException while reading is rethrown unchecked, so enum initialisation fails and
     * INSTANCE cannot be used. A missing resource fails the same way, through Guava's getResource.
     */
    ServiceUrls() {
        try {
            teamSharingApiUrl = fromFileOrDefault("api_url", "https://team-sharing-api-test.example/");
            teamSharingNotificationUrl = fromFileOrDefault("notification_url", "https://team-sharing-notification-test.example/");
            teamSharingApiBasePath = fromFileOrDefault("api_base_path", "/TSObjects/v1");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String fromFileOrDefault(String propertyName, String defaultValue) throws IOException {
        return ObjectUtils.defaultIfNull(getPropertyFromFile(propertyName), defaultValue);
    }

    /**
     * Reloads the resource on every call, so construction reads it three times. stripToNull makes
     * a blank value count as missing, so the default applies.
     */
    private String getPropertyFromFile(String propertyName) throws IOException {
        return StringUtils.stripToNull(
                loadPropertiesFileInResources("t3/teamsharing/api/teamsharing_api.properties").getProperty(propertyName));
    }

    /**
     * For example, a value ending in x/ is returned ending in x; only one trailing slash is
     * removed.
     */
    public String getTeamSharingApiUrl() {
        return StringUtils.removeEnd(teamSharingApiUrl, "/");
    }

    public String getTeamSharingNotificationUrl() {
        return  StringUtils.removeEnd(teamSharingNotificationUrl, "/");
    }

    /**
     * NotificationService appends a path that starts with a slash, so stripping here avoids a
     * double slash.
     */
    public String getTeamSharingApiBasePath() {
        return StringUtils.removeEnd(teamSharingApiBasePath,"/");
    }

    private static Properties loadPropertiesFileInResources(String resourceName) throws IOException {
        CharSource source = Resources.asCharSource(Resources.getResource(resourceName), StandardCharsets.UTF_8);
        Properties properties = new Properties();
        try (Reader reader = source.openStream()) {
            properties.load(reader);
        }
        return properties;
    }

}
