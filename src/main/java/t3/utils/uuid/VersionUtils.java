package t3.utils.uuid;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.regex.Pattern;

/** Helpers for checking version strings of the form MAJOR.MINOR.REST. */
public class VersionUtils {

	/**
	 * The last part may be anything non-empty, so "1.2.3-beta" matches but "1.2" and "1.2." do
	 * not.
	 */
	public static final Pattern VERSION_PATTERN = Pattern.compile( "\\d+\\.\\d+\\..+" );

	/** Test if a version string is at least of the given major and minor
	 * version.
	 *
	 * @param aVersion The version string to check.
	 * @param aMajor The major version.
	 * @param aMinor The minor version.
	 * @return true if and only if the given version is at least of the given
	 *  major and minor version. */
	public static boolean isVersionAtLeast( final String aVersion, final int aMajor, final int aMinor ) {
		if( aVersion == null ) return false;
		// Whitespace around each part is trimmed, so "1 . 4.0" reads as major 1, minor 4.
		final List<String> list = Splitter.on( '.' ).trimResults().splitToList( aVersion );
		final int major = Integer.parseInt( list.get( 0 ) );
		// A string with no dot leaves only one part here, and this call then throws rather than
		// returning false.
		final int minor = Integer.parseInt( list.get( 1 ) );
		return major > aMajor || (major == aMajor && minor >= aMinor);
	}

	/** Verifies a version string starts with numeric MAJOR.MINOR parts
	 * followed by a further non-empty part. */
	public static boolean isVersionString( final String aVersion ) {
		if( aVersion == null ) return false;
		return VERSION_PATTERN.matcher( aVersion ).matches();
	}
}
