package t3.utils.osversion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The Windows release comes from os.version, except Windows 11, which reports 10.0 too and is
 * told by os.name.
 */
class WindowsVersionTest {

	@Test
	void versionAndNameMapToTheRelease() {
		assertEquals(WindowsVersion.ELEVEN, WindowsVersion.fromOSVersionString("10.0", "Windows 11"));
		assertEquals(WindowsVersion.TEN, WindowsVersion.fromOSVersionString("10.0", "Windows 10"));
		assertEquals(WindowsVersion.EIGHT_ONE, WindowsVersion.fromOSVersionString("6.3", "Windows 8.1"));
		assertEquals(WindowsVersion.SEVEN, WindowsVersion.fromOSVersionString("6.1", "Windows 7"));
		assertEquals(WindowsVersion.UNKNOWN, WindowsVersion.fromOSVersionString("", "Windows 11"));
		assertEquals("Windows 11", WindowsVersion.ELEVEN.getOSInfo());
	}
}
