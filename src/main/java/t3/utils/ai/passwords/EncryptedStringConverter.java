/*
 * Serializes an EncryptedString for XStream as three child nodes, VERSION, encrypted and iv. It
 * rebuilds the value from the two byte arrays without decrypting, so the plaintext never passes
 * through marshalling.
 */
package t3.utils.ai.passwords;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.pmw.tinylog.Logger;

public class EncryptedStringConverter implements Converter {
    protected EncryptedStringConverter() {
    }

    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext marshallingContext) {
        EncryptedString src = (EncryptedString) o;
        // Node order matters: unmarshal skips the first child without checking its name and
        // assumes it is VERSION.
        writer.startNode("VERSION");
        marshallingContext.convertAnother(1);
        writer.endNode();
        writer.startNode("encrypted");
        marshallingContext.convertAnother(src.encrypted);
        writer.endNode();
        writer.startNode("iv");
        marshallingContext.convertAnother(src.iv);
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader in, UnmarshallingContext context) {
        // Used only as the parent object for the byte-array conversions; the value returned is a
        // new instance.
        EncryptedString result = new EncryptedString();

        byte[] encrypted = null;
        byte[] iv = null;

        // skip the leading VERSION node
        in.moveDown(); in.moveUp();
        while (in.hasMoreChildren()) {
            in.moveDown();

            switch (in.getNodeName()) {
                case "encrypted":
                    encrypted = (byte[]) context.convertAnother(result, byte[].class);
                break;
                case "iv":
                    iv = (byte[]) context.convertAnother(result, byte[].class);
                break;
                default:
                    // Unknown child nodes are logged and skipped. A node that never appears leaves
                    // its array null in the constructor call.
                    Logger.warn("Ignored value: {0}:{1}", in.getNodeName(), in.getValue());
                break;
            }

            in.moveUp();
        }

        return new EncryptedString(encrypted, iv);
    }

    @Override
    public boolean canConvert(Class aClass) {
        // Requires an exact class match, so subclasses are not handled.
        return aClass.equals(EncryptedString.class);
    }
}
