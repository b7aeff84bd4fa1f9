/*
 * Reports the JVM's pointer width from the sun.arch.data.model system property; both checks return
 * false when the property is absent or holds another value.
 */
package app.utils;

public class JvmArchitecture {
	public static String getDataModel() {
		return System.getProperty("sun.arch.data.model");
	}

	public static boolean is32Bit() {
		return "32".equals(getDataModel());
	}

	public static boolean is64Bit() {
		return "64".equals(getDataModel());
	}
}
