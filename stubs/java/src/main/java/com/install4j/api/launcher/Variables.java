/*
 * Stand-in for the installer's variables API (com.install4j.api.launcher.Variables), which is not
 * served. An installed program reads its compiler variables from its installer's configuration;
 * here each one is the system property install4j.NAME (-Dinstall4j.sys.updatesUrl=...). A variable
 * without its property fails with an IOException, as for a program the installer did not install.
 */
package com.install4j.api.launcher;

import java.io.IOException;

public class Variables {

	private Variables() {
	}

	public static String getCompilerVariable(String variableName) throws IOException {
		String value = System.getProperty("install4j." + variableName);
		if (value == null) {
			throw new IOException("No installer variable " + variableName + ": the program was not installed by the installer");
		}
		return value;
	}
}
