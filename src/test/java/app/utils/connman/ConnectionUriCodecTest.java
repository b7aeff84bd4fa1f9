package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

/**
 * Export of connections as connection strings and their import (the URI import and export
 * dialogs).
 */
class ConnectionUriCodecTest {

	@Test
	void exportedConnectionsAreImportedAgain() throws Exception {
		final Connection4 first = ConnectionUriCodec.parseUri("mongodb://ann:secret@db1.example:27018,db2.example:27019/?replicaSet=rs0&authSource=admin").getFirst();
		first.setName("Replica set");
		final Connection4 second = ConnectionUriCodec.parseUri("mongodb://localhost:27017").getFirst();
		second.setName("Local");

		final String exported = ConnectionUriCodec.exportConnections(List.of(first, second), c -> List.of(c), true, false, false, true);
		final List<Pair<Connection4, ConnectionGroupPath>> imported = ConnectionUriCodec.parseUriList(exported);

		assertEquals(2, imported.size(), exported);
		final Connection4 rs = imported.get(0).getFirst();
		assertEquals(List.of("db1.example:27018", "db2.example:27019"), rs.getHosts());
		assertEquals("rs0", rs.getReplicaSetName());
		assertEquals("ann", rs.getUsername());
		assertEquals("admin", rs.getAuthSource());
		assertTrue(!exported.contains("secret"), "the password was left out: " + exported);
		assertEquals(List.of("localhost:27017"), imported.get(1).getFirst().getHosts());
	}

	@Test
	void kerberosConnectionStringWithFurtherOptionsIsImported() throws Exception {
		final Connection4 c = ConnectionUriCodec.parseUri("mongodb://alice%40EXAMPLE.COM@krb.example:27017?authMechanism=GSSAPI&authSource=$external&replicaSet=rs1").getFirst();

		assertEquals(AuthMechanism.KERBEROS, c.getAuthMechanism());
		assertEquals("alice@EXAMPLE.COM", c.getUsername());
		assertEquals(List.of("krb.example:27017"), c.getHosts());
		assertEquals("rs1", c.getReplicaSetName());
	}

	@Test
	void malformedConnectionStringsAreRefused() {
		assertThrows(IllegalArgumentException.class, () -> ConnectionUriCodec.parseUri("http://db1.example:27017"));
		assertEquals(List.of(), ConnectionUriCodec.parseUriList("not a connection string"));
	}
}
