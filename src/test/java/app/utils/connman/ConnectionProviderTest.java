/*
 * Checks three importers that turn connections saved by other tools into Connection4 objects.
 * MongoCompassConnections reads JSON files from a folder under user.home, MongoVueImportSource
 * parses an XML list, and NoSqlBoosterConfigLoader parses a JSON document. Each test feeds in one
 * connection and checks its name, hosts, user, authentication mechanism, and its TLS or SSH
 * settings. The two parsers are also shown to throw ConnectionUriException for input of the wrong
 * shape.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.ssh.SshSettings;
import t3.utils.certs.RootCertSource;

/**
 * The import of connections saved by other tools (the import dialog's sources).
 */
class ConnectionProviderTest {

	@Test
	void compassConnectionFilesAreImported() throws Exception {
		// A temporary directory acts as the home, so the importer finds only the files written
		// here.
		final Path home = Files.createTempDirectory("compass-home");
		final Path dir = Files.createDirectories(home.resolve(".config/MongoDB Compass/Connections"));
		// The name has spaces around it, and the import trims it to "Sales".
		Files.writeString(dir.resolve("a.json"), "{\"name\": \" Sales \", \"hostname\": \"sales.example\", \"port\": 27020, \"ssl\": true,"
				+ " \"mongodbUsername\": \"bob\", \"authSource\": \"admin\", \"authMechanism\": \"SCRAM-SHA-256\","
				+ " \"sshTunnel\": \"NONE\", \"sshTunnelHostname\": \"\", \"sshTunnelPort\": \"\", \"sshTunnelUsername\": \"\"}");
		// An unparsable file beside the good one: the import still returns one connection, so the
		// bad file is skipped and the import does not fail.
		Files.writeString(dir.resolve("broken.json"), "{ not json");
		final String oldHome = System.getProperty("user.home");
		// user.home is swapped because the importer looks under it. It is restored in finally even
		// if getConnections throws, so later tests see the real home.
		System.setProperty("user.home", home.toString());
		final List<?> connections;
		try {
			connections = MongoCompassConnections.getInstance().getConnections();
		} finally {
			System.setProperty("user.home", oldHome);
		}

		assertEquals(1, connections.size());
		final Connection4 c = (Connection4) connections.get(0);
		assertEquals("Sales", c.getName());
		assertEquals(List.of("sales.example:27020"), c.getHosts());
		assertEquals("bob", c.getUsername());
		// The "SCRAM-SHA-256" mechanism in the file maps to SHA256.
		assertEquals(AuthMechanism.SHA256, c.getAuthMechanism());
		assertTrue(c.isSslEnabled());
	}

	@Test
	void mongoVueConnectionListIsImported() throws Exception {
		final List<?> connections = MongoVueImportSource.getInstance().parseConnections("<ArrayOfMConnection>"
				+ "<MConnection><Name>Legacy</Name><Server>old.example</Server><Port>27021</Port><Username>carl</Username>"
				+ "<Password>pw</Password><DBType></DBType><IsPooled>false</IsPooled><MoReadPreference>secondary</MoReadPreference>"
				+ "<SshUseTunnel>false</SshUseTunnel><SshHost></SshHost><SshUsername></SshUsername><SshPass></SshPass><SshPort></SshPort>"
				+ "<SshSecurity></SshSecurity><SshKeyFile></SshKeyFile></MConnection>"
				+ "</ArrayOfMConnection>");

		assertEquals(1, connections.size());
		final Connection4 c = (Connection4) connections.get(0);
		assertEquals("Legacy", c.getName());
		assertEquals(List.of("old.example:27021"), c.getHosts());
		assertEquals("carl", c.getUsername());
		assertEquals("pw", c.getPassword().getPassword());
		// The XML names no mechanism, and the imported connection gets SHA1.
		assertEquals(AuthMechanism.SHA1, c.getAuthMechanism());
		// A root element other than ArrayOfMConnection is rejected with ConnectionUriException.
		assertThrows(ConnectionUriException.class, () -> MongoVueImportSource.getInstance().parseConnections("<Other/>"));
	}

	@Test
	void noSqlBoosterConnectionsAreImported() throws Exception {
		final List<Connection4> connections = NoSqlBoosterConfigLoader.getInstance().parseConnections("{\"connections\": [{\"name\": \"Booster\","
				+ " \"uri\": {\"hosts\": [{\"host\": \"nb.example\", \"port\": 27022}], \"username\": \"dora\","
				+ " \"options\": {\"authSource\": \"admin\", \"authMechanism\": \"SCRAM-SHA-1\", \"ssl\": true}}}]}");

		assertEquals(1, connections.size());
		final Connection4 c = connections.get(0);
		assertEquals("Booster", c.getName());
		assertEquals(List.of("nb.example:27022"), c.getHosts());
		assertEquals("dora", c.getUsername());
		// "SCRAM-SHA-1" in the options maps to SHA1.
		assertEquals(AuthMechanism.SHA1, c.getAuthMechanism());
		// TLS without a CA file checks the server against the system trust store
		assertTrue(c.isSslEnabled());
		assertEquals(RootCertSource.FROM_OS, c.getCertificatePreference());
		// JSON without a "connections" key is rejected with ConnectionUriException.
		assertThrows(ConnectionUriException.class, () -> NoSqlBoosterConfigLoader.getInstance().parseConnections("{\"other\": 1}"));
	}

	@Test
	void noSqlBoosterSshTunnelWithKeyFileIsImported() throws Exception {
		final List<Connection4> connections = NoSqlBoosterConfigLoader.getInstance().parseConnections("{\"connections\": [{\"name\": \"Tunnelled\","
				+ " \"uri\": {\"hosts\": [{\"host\": \"db.internal\", \"port\": 27017}]},"
				+ " \"ssh\": {\"server\": \"bastion.example\", \"port\": \"2222\", \"username\": \"ops\", \"keyPath\": \"/home/ops/.ssh/id_rsa\"}}]}");

		assertEquals(1, connections.size());
		final SshSettings ssh = connections.get(0).getSshCredentials();
		assertEquals("bastion.example", ssh.getHost());
		// The port is given as the string "2222" and is read as the integer 2222.
		assertEquals(2222, ssh.getPort());
		// The keyPath of the ssh block becomes the stored certificate path.
		assertEquals("/home/ops/.ssh/id_rsa", ssh.getStoredCertificatePath());
	}
}
