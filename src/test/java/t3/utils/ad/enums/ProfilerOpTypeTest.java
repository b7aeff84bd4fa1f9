package t3.utils.ad.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The task monitor's operation filter is saved as the operations' names; loading reads each name
 * back and drops (logs) the ones it does not know, which it tells by null.
 */
class ProfilerOpTypeTest {

	@Test
	void savedNameReadsBackAsTheSameOperation() {
		for (ProfilerOpType op : ProfilerOpType.values()) {
			// Read back by the op's name field, the form the filter is saved in, not by the enum
			// constant's name().
			assertEquals(op, ProfilerOpType.fromString(op.name), op.name());
		}
	}

	@Test
	void unknownNameReadsAsNull() {
		// A name no operation has, and null, give null, which tells loading to drop it.
		assertNull(ProfilerOpType.fromString("Query"));
		assertNull(ProfilerOpType.fromString(null));
	}
}
