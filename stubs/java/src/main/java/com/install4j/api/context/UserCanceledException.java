/*
 * Stand-in for the installer's API (com.install4j.api.context.UserCanceledException), which is not
 * served: the user cancelled an installer operation.
 */
package com.install4j.api.context;

public class UserCanceledException extends Exception {
	public UserCanceledException(String message) {
		super(message);
	}
}
