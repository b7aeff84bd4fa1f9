/*
 * XStream converter that writes SshSettings as a sequence of child nodes and reads them back.
 * marshal writes VERSION first, then enabled, server, mode, username, the key path and the
 * passphrase flag, adding the password and passphrase nodes only when forwarding is set. unmarshal
 * takes the first child as the version integer and then matches the remaining children by name in
 * any order, so missing nodes keep their defaults and unknown ones are logged and skipped.
 */
package app.utils.ssh;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.pmw.tinylog.Logger;

import t3.utils.ai.passwords.EncryptedString;
import t3.utils.connman.server.ServerAddress2;

/** XML converter for {@link SshSettings} */
public class SshSettingsConverter implements Converter {

    protected SshSettingsConverter() {
    }

    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext marshallingContext) {
        SshSettings c = (SshSettings) o;


        writer.startNode("VERSION"); //NON-NLS
        // unmarshal reads whatever first child exists as an Integer, so this node must stay first.
        marshallingContext.convertAnother(42);
        writer.endNode();

        writer.startNode("enabled");
        writer.setValue(c.enabled+""); //NON-NLS
        writer.endNode();

        writer.startNode("server"); //NON-NLS
        // The server address and the encrypted strings are handed to the converters registered for
        // their types, which decide their inner XML.
        marshallingContext.convertAnother(c.hostPort);
        writer.endNode();

        writer.startNode("mode"); //NON-NLS
        writer.setValue(c.authMode.toString());
        writer.endNode();

        writer.startNode("username");
        writer.setValue(c.username);
        writer.endNode();

        // Without forwarding no userPwd node is written, so settings reloaded from this output
        // carry no password from it.
        if (c.forwarding) {
            writer.startNode("userPwd");
            marshallingContext.convertAnother(c.password);
            writer.endNode();
        }

        // private key based auth starts here

        writer.startNode("privateKeyPath");
        writer.setValue(c.certificatePath);
        writer.endNode();

        writer.startNode("privateKeyUsePassword");
        marshallingContext.convertAnother(c.passphraseRequired);
        writer.endNode();

        if (c.forwarding) {
            writer.startNode("privateKeyPassword");
            marshallingContext.convertAnother(c.passphrase);
            writer.endNode();
        }

    }

    @Override
    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
        SshSettings s = new SshSettings();

        // Assumes the first child is the version node; any other first node would be parsed as an
        // Integer here.
        hierarchicalStreamReader.moveDown();
        Integer v = (Integer) unmarshallingContext.convertAnother(s, Integer.class);
        hierarchicalStreamReader.moveUp();

        while (hierarchicalStreamReader.hasMoreChildren()) {
            hierarchicalStreamReader.moveDown();

            switch (hierarchicalStreamReader.getNodeName()) {
                case "enabled":
                    // Boolean.valueOf yields true only for the text true, ignoring case; any other
                    // text or a null value yields false.
                    s.setEnabled(Boolean.valueOf(hierarchicalStreamReader.getValue()));
                    break;
                case "server":
                    s.setHostPort((ServerAddress2) unmarshallingContext.convertAnother(s, ServerAddress2.class));
                    break;
                case "mode":
                    s.setAuthMode(SshCredentialContainer.AUTH_MODE.fromString(hierarchicalStreamReader.getValue()));
                    break;
                case "username":
                    s.setUsername(hierarchicalStreamReader.getValue());
                    break;
                case "userPwd":
                    s.setPassword((EncryptedString) unmarshallingContext.convertAnother(s, EncryptedString.class));
                    break;
                case "privateKeyPath":
                    s.setCertificatePath(hierarchicalStreamReader.getValue());
                    break;
                case "privateKeyUsePassword":
                    s.setPassphraseRequired(Boolean.valueOf(hierarchicalStreamReader.getValue()));
                    break;
                case "privateKeyPassword":
                    s.setPassphrase((EncryptedString) unmarshallingContext.convertAnother(s, EncryptedString.class));
                    break;
                default:
                    // Unknown nodes are logged but do not fail the load.
                    Logger.warn("Ignored value: {0}:{1}", hierarchicalStreamReader.getNodeName(), hierarchicalStreamReader.getValue());
                    break;
            }
            hierarchicalStreamReader.moveUp();
        }
        // forwarding is switched on when hasCredentials reports true and is never switched off
        // here, so settings loaded with credentials write their secret nodes again on the next
        // marshal.
        s.forwarding |= s.hasCredentials();
        return s;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class aClass) {
        // Exact class match, so subclasses of SshSettings are not handled by this converter.
        return aClass.equals(SshSettings.class);
    }
}
