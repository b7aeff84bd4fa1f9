package t3.utils.ad.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Legacy UUIDs are written in the shell's helper form, e.g. JUUID("..."): the type tag names the
 * helper of each encoding, and raw data falls back to LUUID.
 */
class UuidEncodingTest {

	@Test
	void typeTagNamesTheShellHelperOfEachEncoding() {
		assertEquals("CSUUID", UuidEncoding.CSUUID.toShortTypeString());
		assertEquals("JUUID", UuidEncoding.JUUID.toShortTypeString());
		assertEquals("PYUUID", UuidEncoding.PYUUID.toShortTypeString());
		// RAW data has no helper of its own, so its tag is LUUID.
		assertEquals("LUUID", UuidEncoding.RAW.toShortTypeString());
	}
}
