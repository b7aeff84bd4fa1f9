/*
 * Kernel version built from major and minor with revision 0, or parsed from a dotted string
 * through the base constructor.
 */
package t3.utils.connman.version;

/** Kernel version; when parsing, any suffix after '-' is ignored. */
public class KernelVersion extends CompletionItem {
	public static KernelVersion ofMajorMinor(int major, int minor) {
		return new KernelVersion(major, minor);
	}

	public static KernelVersion of(int major, int minor) {
		return ofMajorMinor(major, minor);
	}

	public static KernelVersion parse(String version) {
		// Cuts at the first '-', so "5.15.0-91-generic" is parsed as 5.15.0.
		if (version.contains("-")) {
			return new KernelVersion(version.substring(0, version.indexOf('-')));
		}
		return new KernelVersion(version);
	}

	private KernelVersion(int major, int minor) {
		super(major, minor, 0);
	}

	private KernelVersion(String version) {
		super(version);
	}

	@Override
	public String toString() {
		return String.format("KernelVersion(%s)", super.toString());
	}
}
