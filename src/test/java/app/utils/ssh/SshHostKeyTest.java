package app.utils.ssh;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.Proxy;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection4;
import eldanex.mongodb.app.LaunchedApp;
import net.schmizz.sshj.SSHClient;

/**
 * An SSH tunnel's server whose host key is not in known_hosts (a fresh home folder): the user is asked,
 * a refused key fails the connect, an accepted one is trusted and the connect goes on.
 */
class SshHostKeyTest {

	@Test
	void unknownHostKeyIsAskedAndTrustedOnceAccepted() throws Exception {
		LaunchedApp.start();
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// The host key is generated into a new temporary file, so no known_hosts entry can already
		// list it.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempFile("host", ".key")));
		sshd.start();
		try {
			Connection4 conn = new Connection4();
			conn.setSshHost("127.0.0.1");
			conn.setSshPort(sshd.getPort());

			// The answer is queued before the connect, which runs on another thread so this one
			// stays free while waitFor waits.
			answer("SSH Host Key", "No", null);
			CompletableFuture<SSHClient> refused = CompletableFuture.supplyAsync(() -> connect(conn));
			waitFor(refused::isDone, 30);
			assertTrue(refused.isCompletedExceptionally());
			// A refused key fails the connect with this text in its message.
			assertTrue(refused.exceptionNow().getMessage().contains("host key could not be verified"));

			// Same server and the same key: once accepted, the connect completes and the client is
			// connected.
			answer("SSH Host Key", "Yes", null);
			CompletableFuture<SSHClient> accepted = CompletableFuture.supplyAsync(() -> connect(conn));
			waitFor(accepted::isDone, 30);
			assertTrue(accepted.join().isConnected());
			accepted.join().close();
		} finally {
			sshd.stop(true);
		}
	}

	static SSHClient connect(Connection4 conn) {
		try {
			return SshSession.connect(Proxy.NO_PROXY, conn.getSshCredentialsContainer());
		} catch (Exception e) {
			// Checked exceptions are wrapped so the call fits a Supplier; the message is kept for
			// the check above.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
