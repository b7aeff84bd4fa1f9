/*
 * Builds the user-facing texts for connection problems, each by inserting the given label into a
 * fixed sentence. For example, a label of "source" makes notFoundMessage return "Failed to find
 * source connection".
 */
package app.utils.export.jsonimport;

public class ConnectionMessages {
	public static String notFoundMessage(String label) {
		java.lang.String s = "Failed to find ";
		return (s + label) + " connection";
	}
	
	public static String unsavedConnectionMessage(String label) {
		java.lang.String s = "The ";
		String s2 = s + label;
		// Both long messages use the label twice, once to name the lost connection and once at the
		// end to ask for a working one.
		java.lang.String s3 = " connection that was used when configuring this import is no longer saved in the connection manager.\nThe functionality will be limited until you provide a working ";
		return (s2 + s3) + label + " connection.";
	}
	
	public static String openFailedMessage(String label) {
		java.lang.String s = "Failed to open ";
		return (s + label) + " connection";
	}
	
	public static String unreachableConnectionMessage(String label) {
		java.lang.String s = "The ";
		String s2 = s + label;
		java.lang.String s3 = " connection that was used when configuring this import cannot be reopened. This could be because the server is down or otherwise unreachable, or the connection details are no longer valid.\nThe functionality will be limited until you provide a working ";
		return (s2 + s3) + label + " connection.";
	}
}
