package t3.utils.osversion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Without lsb_release, the Ubuntu release is guessed from the kernel in os.version: the newest
 * release whose kernel has been reached.
 */
class LinuxVersionTest {

	@Test
	void kernelVersionMapsToTheNewestReleaseItReaches() {
		assertEquals(LinuxVersion.UBUNTU22_04, LinuxVersion.fromOSVersionString("6.8.0-45-generic"));
		assertEquals(LinuxVersion.UBUNTU20_04, LinuxVersion.fromOSVersionString("5.10.0"));
		assertEquals(LinuxVersion.UBUNTU16_04, LinuxVersion.fromOSVersionString("4.4.0-210-generic"));
		assertEquals(LinuxVersion.UNKNOWN, LinuxVersion.fromOSVersionString("3.10.0"));
		assertEquals("Ubuntu 20.04", LinuxVersion.fromOSVersionString("5.4.0").getOSInfo());
	}

	@Test
	void unreadableVersionIsUnknownButKeptAsText() {
		assertEquals(LinuxVersion.UNKNOWN, LinuxVersion.fromOSVersionString("custom"));
		assertEquals("custom", LinuxVersion.UNKNOWN.getVersionText());
	}
}
