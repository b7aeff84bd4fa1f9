package t3.utils.ad.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The default id type is saved in the settings as its string and read back with from().
 */
class ObjectIdTypeTest {

	@Test
	void savedStringReadsBackAsTheSameType() {
		for (ObjectIdType type : ObjectIdType.values()) {
			assertEquals(type, ObjectIdType.from(type.toString()), type.name());
		}
	}

	@Test
	void unknownOrMissingValueReadsAsNone() {
		// A string that is no type's toString(), and null, both read as NONE rather than failing.
		assertEquals(ObjectIdType.NONE, ObjectIdType.from("OBJECT_ID"));
		assertEquals(ObjectIdType.NONE, ObjectIdType.from(null));
	}
}
