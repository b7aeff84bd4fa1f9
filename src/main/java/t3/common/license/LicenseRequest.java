package t3.common.license;

import org.pmw.tinylog.Logger;

import app.utils.settings.AppProperties;

/**
 * Registers who a newly imported license key belongs to; the details are shown with the license.
 */
public class LicenseRequest {

	/**
	 * Saves the contact details to the application properties right away; the license is used only
	 * for the log line.
	 */
	public void submit(String firstName, String lastName, String email, License license) {
		AppProperties properties = AppProperties.getInstance();
		properties.setUserFirstName(firstName);
		properties.setUserLastName(lastName);
		properties.setUserEmail(email);
		properties.saveProperties();
		Logger.info("License {} registered to {}", license.getName(), email);
	}
}
