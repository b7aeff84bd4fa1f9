/*
 * Three-part version created only through of; its text wraps the base "major.minor.revision" form
 * in a class-named prefix.
 */
package t3.utils.connman.version;

public class Robo3TConfigVersion extends CompletionItem {

	public static Robo3TConfigVersion of(int major, int minor, int rev) {
		return new Robo3TConfigVersion(major, minor, rev);
	}

	private Robo3TConfigVersion(int major, int minor, int rev) {
		super(major, minor, rev);
	}

	@Override
	public String toString() {
		return String.format("Robo3TConfigVersion(%s)", super.toString());
	}
}
