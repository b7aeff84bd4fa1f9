package t3.common.license;

/**
 * Stand-in for the decoder of a license string hidden in the product's own code. The hidden
 * string is not decoded here: nothing is found, so no license is restored from it.
 */
final class LicenseDecoder {

	/**
	 * Not instantiable; only the static lookup is used.
	 */
	private LicenseDecoder() {
	}

	/**
	 * @return always null: there is no decoded license to restore
	 */
	static String loadStoredLicense() {
		return null;
	}
}
