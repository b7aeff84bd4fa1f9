package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.system.AppContext;
import app.system.SystemEnvironment;
import app.utils.connman.connections.MongoConnectionsStore;

/**
 * Saving connections the way the connection manager does (new entries inserted into its store),
 * and reading them back from the settings files, as the next start of the program does.
 */
class ConnectionManager2Test {

	private static Path home;

	@BeforeAll
	static void useTemporaryHome() throws Exception {
		home = Files.createTempDirectory("connman-home");
		AppContext.setEnvironment(new SystemEnvironment() {
			@Override
			public File getHomeDir() {
				return home.toFile();
			}
		});
	}

	@AfterAll
	static void restoreHome() {
		AppContext.initDefaults();
	}

	@Test
	void savedConnectionIsReadBackFromTheSettingsFile() throws Exception {
		final Connection4 info = ConnectionUriCodec.parseUri("mongodb://ann@db1.example:27018/?authSource=admin").getFirst();
		info.setName("Orders server");

		ConnectionManager2.getInstance().insertItems(-1, List.of(info));

		final Collection<Connection4> saved = new MongoConnectionsStore(false).getConnections();
		final Connection4 read = saved.stream().filter(c -> c.getId().equals(info.getId())).findFirst().orElseThrow();
		assertEquals("Orders server", read.getName());
		assertEquals(List.of("db1.example:27018"), read.getHosts());
		assertEquals("ann", read.getUsername());
		assertEquals("admin", read.getAuthSource());
	}

	@Test
	void unreadableSettingsFileIsNotOverwritten() throws Exception {
		final Connection4 info = ConnectionUriCodec.parseUri("mongodb://db2.example:27017").getFirst();
		ConnectionManager2.getInstance().insertItems(-1, List.of(info));
		final Path file;
		try (var files = Files.walk(home)) {
			file = files.filter(f -> f.getFileName().toString().endsWith("connections.v41.list")).findFirst().orElseThrow();
		}
		final String broken = Files.readString(file).substring(0, 40);
		Files.writeString(file, broken);

		// the next start reads the damaged file, then the user saves a new connection
		final MongoConnectionsStore store = new MongoConnectionsStore(false);
		store.getConnections();
		store.storeConnections(List.of(ConnectionUriCodec.parseUri("mongodb://db3.example:27017").getFirst()));
		assertEquals(broken, Files.readString(file));
	}
}
