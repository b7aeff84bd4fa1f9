/*
 * Immutable result of the browser redirect to the local server. An instance starts from empty(),
 * where all four fields are null, and each with method returns a new copy with one field replaced.
 * CallbackHandler2 chains calls such as empty().withCode(c).withState(s) and hands the finished
 * value to OidcFlow.
 */
package t3.common.net.oidc;

public class AuthorizationResponse {

	private final String code;
	private final String error;
	private final String errorDescription;
	private final String state;

	public AuthorizationResponse withCode(String code) {
		return new AuthorizationResponse(code, this.error, this.errorDescription, this.state);
	}

	public AuthorizationResponse withError(String error) {
		return new AuthorizationResponse(this.code, error, this.errorDescription, this.state);
	}

	public AuthorizationResponse withErrorDescription(String errorDescription) {
		return new AuthorizationResponse(this.code, this.error, errorDescription, this.state);
	}

	public AuthorizationResponse withState(String state) {
		return new AuthorizationResponse(this.code, this.error, this.errorDescription, state);
	}

	public static AuthorizationResponse empty() {
		return new AuthorizationResponse(null, null, null, null);
	}

	/**
	 * Private, so only empty() and the with methods create instances.
	 */
	private AuthorizationResponse(String code, String error, String errorDescription, String state) {
		this.code = code;
		this.error = error;
		this.errorDescription = errorDescription;
		this.state = state;
	}

	public String getState() {
		return state;
	}

	public String getCode() {
		return code;
	}

	public String getError() {
		return error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
