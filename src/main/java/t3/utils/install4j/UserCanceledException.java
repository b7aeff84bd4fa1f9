/*
 * Carries install4j's cancellation exception as its cause.
 */
package t3.utils.install4j;

import app.utils.Marker;

public class UserCanceledException extends Exception implements Marker {
	public UserCanceledException(com.install4j.api.context.UserCanceledException e) {
		super(e);
	}
}
