package t3.utils.gui.licensing;

import java.util.List;

/**
 * What the profile pages show of the current user: name, e-mail, whether there is account or
 * license data for a signed-in user, and the licenses to list.
 */
public final class LicenseSummary {
	private final String firstName;
	private final String lastName;
	private final String email;
	private final boolean signedIn;
	/**
	 * Raw list, kept as passed; getLicenses returns this same list, not a copy.
	 */
	private final List licenses;

	public LicenseSummary(String firstName, String lastName, String email, boolean signedIn, List licenses) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.signedIn = signedIn;
		this.licenses = licenses;
	}

	/**
	 * @return First and last name separated by a blank; either may be missing.
	 */
	public String getFullName() {
		String first = firstName == null ? "" : firstName.trim();
		String last = lastName == null ? "" : lastName.trim();
		// The outer trim drops the blank when one part is empty: only a last name "Doe" gives
		// "Doe", and both missing gives "".
		return (first + " " + last).trim();
	}

	public String getEmail() {
		return email;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public List getLicenses() {
		return licenses;
	}
}
