/*
 * XStream converter that writes an ObjectId as four child elements, timestamp, randomValue1,
 * randomValue2 and counter, and rebuilds it from them. marshal takes the timestamp from ObjectId
 * and decodes the other fields with ObjectIdCodec. unmarshal parses the elements back and re-packs
 * them into hex with the same codec. register must run on an XStream instance before it can use
 * this converter.
 */
package t3.utils.bson;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

public class ObjectIdConverter implements Converter {

	public static void register(XStream xstream) {
		xstream.registerConverter(new ObjectIdConverter());
		xstream.aliasType("org.bson.types.ObjectId", ObjectId.class);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		ObjectId id = (ObjectId) source;
		ObjectIdCodec codec = new ObjectIdCodec();
		// Timestamp comes straight from the ObjectId; the other three fields are sliced from its
		// hex form.
		int timestamp = id.getTimestamp();
		int randomValue1 = codec.getRandomValue1(id);
		short randomValue2 = codec.getRandomValue2(id);
		int counter = codec.getCounter(id);
		writer.startNode("timestamp");
		context.convertAnother(timestamp);
		writer.endNode();
		writer.startNode("randomValue1");
		context.convertAnother(randomValue1);
		writer.endNode();
		writer.startNode("randomValue2");
		context.convertAnother(randomValue2);
		writer.endNode();
		writer.startNode("counter");
		context.convertAnother(counter);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// A missing element leaves its field at 0, and children may come in any order. If a name
		// repeats, the last value wins. Unknown names are logged and skipped.
		int timestamp = 0;
		int counter = 0;
		int randomValue1 = 0;
		short randomValue2 = 0;
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			switch (reader.getNodeName()) {
			case "timestamp":
				// Integer.parseInt throws NumberFormatException on non-numeric text, which aborts
				// the whole unmarshal.
				timestamp = Integer.parseInt(reader.getValue());
				break;
			case "counter":
				counter = Integer.parseInt(reader.getValue());
				break;
			case "randomValue1":
				randomValue1 = Integer.parseInt(reader.getValue());
				break;
			case "randomValue2":
				// Must fit in -32768..32767. That matches marshal, which writes the signed short,
				// for example -1 for bytes 0xFF 0xFF.
				randomValue2 = Short.parseShort(reader.getValue());
				break;
			default:
				Logger.warn("Ignored value: {0}:{1}", reader.getNodeName(), reader.getValue());
			}
			reader.moveUp();
		}
		return new ObjectId(new ObjectIdCodec().toHex(timestamp, randomValue1, randomValue2, counter));
	}

	@Override
	public boolean canConvert(Class type) {
		// Only the exact ObjectId class is accepted, not subclasses.
		return ObjectId.class.equals(type);
	}

}
