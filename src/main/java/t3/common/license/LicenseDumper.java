package t3.common.license;

/**
 * Writes every license this installation knows of, with its status, for the log
 * (command line option --log-licenses).
 */
public final class LicenseDumper {

	private LicenseDumper() {
	}

	public static String dump() {
		LicenseManager2 manager = new LicenseManager2();
		StringBuilder text = new StringBuilder("Licenses:");
		append(text, "in force", manager.getCombinedLicense());
		append(text, "held", manager.getCachedLicense());
		append(text, "account", manager.getServerLicense());
		append(text, "registered key", manager.getLocalLicense());
		append(text, "trial", manager.getEnterpriseLicense());
		append(text, "free edition", manager.getHostedLicense());
		return text.toString();
	}

	private static void append(StringBuilder text, String label, License license) {
		text.append(System.lineSeparator()).append(label).append(": ");
		// Null and empty licenses both print "none", so one missing license does not stop the
		// dump.
		if (license == null || license.isNone()) {
			text.append("none");
			return;
		}
		// One line per license, as "<name> [<status>] <edition text>".
		text.append(license.getName())
				.append(" [").append(license.getStatus()).append("] ")
				.append(license.toCrashReportEditionFieldText());
	}
}
