package t3.utils.osversion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The macOS product version (sw_vers or os.version) maps to its release name.
 */
class MacOsVersionTest {

	@Test
	void productVersionMapsToItsReleaseName() {
		assertEquals(MacOsVersion.SIERRA, MacOsVersion.fromOSVersionString("10.12.6"));
		assertEquals(MacOsVersion.CATALINA, MacOsVersion.fromOSVersionString("10.15.7"));
		assertEquals(MacOsVersion.BIGSUR, MacOsVersion.fromOSVersionString("11.2.3"));
		assertEquals(MacOsVersion.SONOMA, MacOsVersion.fromOSVersionString("14.1"));
		assertEquals(MacOsVersion.UNKNOWN, MacOsVersion.fromOSVersionString("10.11"));
		assertEquals("MacOS Ventura", MacOsVersion.fromOSVersionString("13.0").getOSInfo());
	}
}
