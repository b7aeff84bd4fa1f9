/*
 * Lists the two license kinds a user can hold: commercial and non-commercial.
 */
package t3.utils.gui.settings;

public enum LicenseType {
	CommercialLicenseUser, NonCommercialLicenseUser,
}
