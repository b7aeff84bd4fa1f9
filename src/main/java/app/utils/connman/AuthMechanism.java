package app.utils.connman;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;

/**
 * Authentication mechanism of a MongoDB connection. The auth string stored in a resource's
 * metadata is the constant's name.
 */
public enum AuthMechanism {
	/**
	 * The stored auth string is the constant's name, so renaming a constant stops fromAuthString
	 * from matching saved values.
	 */
	NONE("None", null),
	SHA256("SCRAM-SHA-256", null),
	SHA1("SCRAM-SHA-1", null),
	X509("X.509", null),
	KERBEROS("Kerberos (GSSAPI)", AppFeature.KERBEROS_AND_LDAP_AUTH),
	LDAP("LDAP (PLAIN)", AppFeature.KERBEROS_AND_LDAP_AUTH),
	MONGODB_AWS("AWS IAM (MONGODB-AWS)", AppFeature.AWS_IAM),
	OIDC("OIDC (MONGODB-OIDC)", AppFeature.OIDC);

	public static final AuthMechanism DEFAULT = NONE;

	private final String displayName;
	private final AppFeature feature;

	AuthMechanism(String displayName, AppFeature feature) {
		this.displayName = displayName;
		this.feature = feature;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The display name, marked when the mechanism is gated by a license feature the user lacks.
	 */
	public String getDisplayNameWithLicenseRestriction() {
		// Mechanisms with no feature are never marked, and the mark appears only while the ROBO
		// flag is enabled.
		if (feature != null && FeatureFlags.ROBO.isEnabled() && !AppInfo.hasFeature(feature)) {
			return displayName + " (not included in your license)";
		}
		return displayName;
	}

	/**
	 * Accepts the constant's name or its display name; anything else, including null, is DEFAULT.
	 */
	public static AuthMechanism fromAuthString(String authString) {
		if (authString == null) {
			return DEFAULT;
		}
		for (AuthMechanism mechanism : values()) {
			// Matching ignores case, so "scram-sha-256" gives SHA256 and "sha1" gives SHA1.
			if (mechanism.name().equalsIgnoreCase(authString) || mechanism.displayName.equalsIgnoreCase(authString)) {
				return mechanism;
			}
		}
		return DEFAULT;
	}
}
