package t3.common.account;

/**
 * The signed-in account as the login service describes it.
 */
public class AccountDetails {

	private final String login;
	private final String email;
	private final String fullName;

	public AccountDetails(String login, String email, String fullName) {
		this.login = login;
		this.email = email;
		this.fullName = fullName;
	}

	public String getLogin() {
		return login;
	}

	public String getEmail() {
		return email;
	}

	public String getFullName() {
		return fullName;
	}

	@Override
	public String toString() {
		// Shows only the e-mail address, which is what sign-in log lines print. A null address
		// prints "null".
		return email;
	}
}
