package t3.utils.bson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thoughtworks.xstream.XStream;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

/**
 * Saved settings keep their ObjectIds: the converter writes an id as four parts and reads it back whole.
 */
class ObjectIdConverterTest {

	@Test
	void objectIdSurvivesSaveAndLoad() {
		XStream xstream = new XStream();
		// XStream reads back only types it has been allowed, so ObjectId has to be listed here.
		xstream.allowTypes(new Class[] { ObjectId.class });
		ObjectIdConverter.register(xstream);
		// High bits set in every part, so a sign slip in any of them shows.
		ObjectId id = new ObjectId("ffeeddccbbaa99887766f5f4");

		String xml = xstream.toXML(id);

		// The id is written as its four named parts, not as one string.
		assertTrue(xml.contains("<randomValue2>"), xml);
		assertEquals(id, xstream.fromXML(xml));
	}
}
