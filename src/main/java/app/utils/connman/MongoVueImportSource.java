/*
 * Imports connections from MongoVUE's connections.xml: getPaths offers the usual Windows locations
 * of that file, and parseConnections reads its XML through XStreamFactory into an
 * ArrayOfMConnection and converts each entry. registerAliases maps the document's element names
 * onto the two model classes. One shared instance is reached through getInstance.
 */
package app.utils.connman;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import app.utils.XStreamFactory;

public class MongoVueImportSource extends FileConnectionSource {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static MongoVueImportSource INSTANCE = new MongoVueImportSource();

    private MongoVueImportSource() {}

	@Override
	protected Iterable getPaths() {

		// Only the default locations are searched.
		return getDefaultFilePaths();
	}

    /**
     * Returns Connection4 objects, one per MConnection element in document order; a root with no
     * entries gives an empty list.
     */
    @Override
    public List parseConnections(String source) throws ConnectionUriException {

    	// Logs at debug level that parsing has started; the source text is not logged.
    	Logger.debug("Parsing MongoVUE connections");
        Object any;
        try {
            any = XStreamFactory.fromXML(source);
            // A root element other than ArrayOfMConnection fails this cast and is reported like an
            // XML error.
            return ((ArrayOfMConnection) any).getConnections();

        } catch (XStreamException | ClassCastException e) {
            throw new ConnectionUriException(e);

        } catch (Exception e) {
            Logger.error(e);
            throw new ConnectionUriException(e, "Unexpected exception");
        }

    }

    public static void registerAliases(XStream xstm) {

        xstm.alias("ArrayOfMConnection", ArrayOfMConnection.class);
        // Lets MConnection elements sit directly under the root and collect into the connections
        // field without a wrapper element.
        xstm.addImplicitCollection(ArrayOfMConnection.class, "connections");
        xstm.alias("MConnection", MConnection.class);
    }

    @Override
    public String getImplementationName() {

        return "MongoVue";
    }

    protected List getDefaultFilePaths() {

        String file = "connections.xml";
        // On Windows, each of APPDATA, LOCALAPPDATA and TEMP that is set and non-empty contributes
        // one path, in that order; for example APPDATA of D:\data gives
        // D:\data\MongoVUE\connections.xml. Other platforms get no paths.
        if (Platform2.isWindows()) {
            List<String> paths = Arrays.asList(System.getenv("APPDATA"), System.getenv("LOCALAPPDATA"), System.getenv("TEMP"));
            return paths.stream()
                .filter(s -> s != null && !s.isEmpty())
                .map(s -> { return Paths.get(s, "MongoVUE", file); })
                .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    public static MongoVueImportSource getInstance() {

        return INSTANCE;
    }

    /**
     * Parses a built-in sample with five entries and prints each converted connection, as a manual
     * check of the import.
     */
    public static void main(String[] args) {

        String connections = "<?xml version=\"1.0\"?>\n" +
            "<ArrayOfMConnection xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
            "  <MConnection Name=\"localhost\" Server=\"localhost\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n" + 
            "  <MConnection Name=\"172.19.4.82\" Server=\"172.19.4.82\" Port=\"27017\" Username=\"manatee\" Password=\"t\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"true\" SshHost=\"sshostaddres\" SshUsername=\"usernamessh\" SshPass=\"m\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"X:\\AnalysisController.java\" />\n" + 
            "  <MConnection Name=\"db-host-01.example\" Server=\"db-host-01.example\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n" + 
            "  <MConnection Name=\"rsT1\" Server=\"localhost\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"PrimaryPreferred\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n" + 
            "  <MConnection Name=\"rsss\" Server=\"localhost\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n" + 
            "</ArrayOfMConnection>" +
            "% ";

        getInstance().getConnections();
        try {
            List conns = getInstance().parseConnections(connections);
            System.out.println("Expecting 5 connections:\n");
            conns.forEach(System.out::println);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
