/*
 * Stand-in for the installer's variables API (com.install4j.api.launcher.Variables), which is not
 * served. A program not installed by that installer has no installer variables: every lookup
 * fails with an IOException.
 */
package com.install4j.api.launcher;

import java.io.IOException;

public class Variables {

	private Variables() {
	}

	public static String getCompilerVariable(String variableName) throws IOException {
		throw new IOException("No installer variable " + variableName + ": the program was not installed by the installer");
	}
}
