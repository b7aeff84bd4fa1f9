package app.utils.connman;

import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.settings.Robo3TConfig;
import app.utils.ssh.SshCredentialContainer;
import t3.utils.certs.RootCertSource;
import t3.utils.connman.version.Robo3TConfigVersion;

/**
 * Reads the connections of the free shell client from its JSON configuration file. Each installed
 * version keeps its own file in a folder named after the version; the newest one that holds
 * connections is used. The whole file is also handed out as a config, whose installation ID a new
 * installation reuses.
 */
public class Robo3TConnectionSource extends JsonConnectionSource {

	private static final Robo3TConnectionSource INSTANCE = new Robo3TConnectionSource();

	public static Robo3TConnectionSource getInstance() {
		return INSTANCE;
	}

	private Robo3TConnectionSource() {
	}

	@Override
	public String getImplementationName() {
		return "Robo 3T";
	}

	@Override
	protected Iterable<Path> getPaths() {
		List<Path> paths = new ArrayList<>();
		String home = System.getProperty("user.home");
		paths.addAll(findConfigFiles(Paths.get(home, ".3T", "robo-3t"), "robo3t.json"));
		paths.addAll(findConfigFiles(Paths.get(home, ".config", "robomongo"), "robomongo.json"));
		return paths;
	}

	/**
	 * The config of the newest installed version, or null when none can be read.
	 */
	public Robo3TConfig findDefaultConfig() {
		for (Path path : getPaths()) {
			if (!Files.isReadable(path)) {
				continue;
			}
			try {
				Document document = Document.parse(String.join("\n", Files.readAllLines(path, Charset.defaultCharset())));
				return new Robo3TConfig(path, document, null);
			} catch (Exception e) {
				Logger.debug(e, "Unable to read {0}", path);
			}
		}
		return null;
	}

	/**
	 * The file of the given name in each version folder under the base folder, newest version
	 * first. Folders whose name is not a version are skipped.
	 */
	private static List<Path> findConfigFiles(Path base, String fileName) {
		List<Object[]> versions = new ArrayList<>();
		if (!Files.isDirectory(base)) {
			return new ArrayList<>();
		}
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(base, Files::isDirectory)) {
			for (Path dir : stream) {
				Robo3TConfigVersion version = parseVersion(dir.getFileName().toString());
				if (version != null) {
					versions.add(new Object[]{version, dir.resolve(fileName)});
				}
			}
		} catch (Exception e) {
			Logger.debug(e, "Unable to list {0}", base);
		}
		versions.sort(Comparator.comparing((Object[] e) -> (Robo3TConfigVersion) e[0], Robo3TConfigVersion::compareWith).reversed());
		List<Path> paths = new ArrayList<>();
		versions.forEach(e -> paths.add((Path) e[1]));
		return paths;
	}

	private static Robo3TConfigVersion parseVersion(String name) {
		String[] parts = name.split("\\.");
		if (parts.length > 3) {
			return null;
		}
		int[] numbers = new int[3];
		try {
			for (int i = 0; i < parts.length; i++) {
				numbers[i] = Integer.parseInt(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return Robo3TConfigVersion.of(numbers[0], numbers[1], numbers[2]);
	}

	@Override
	protected List<Connection4> toConnections(Map map) {
		final Connection4 connection = new Connection4();
		connection.setName(lookupString(map, "connectionName").trim());
		connection.setHostAndPort(lookupString(map, "serverHost"), lookupString(map, "serverPort"));
		if (connection.getHosts().size() == 1) {
			connection.setClusterType(ClusterType2.STANDALONE);
			connection.setServerAddress(connection.getStandaloneServer());
		}

		// The first enabled credential is taken.
		Object credentials = lookup(map, "credentials");
		if (credentials instanceof List) {
			for (Object credential : (List) credentials) {
				if (!lookupBoolean(credential, "enabled")) {
					continue;
				}
				String userName = lookupString(credential, "userName");
				connection.setUsername(userName);
				connection.setAuthSource(lookupString(credential, "databaseName"));
				String password = lookupString(credential, "userPassword");
				if (!password.isEmpty()) {
					connection.setPasswordFromChars(password.toCharArray(), true);
				}
				switch (lookupString(credential, "mechanism")) {
					case "SCRAM-SHA-256":
						connection.setAuthMechanism(AuthMechanism.SHA256);
						break;
					case "MONGODB-X509":
						connection.setAuthMechanism(AuthMechanism.X509);
						break;
					default:
						connection.setAuthMechanism(StringUtils.isBlank(userName) ? AuthMechanism.NONE : AuthMechanism.SHA1);
						break;
				}
				break;
			}
		}

		boolean sshEnabled = lookupBoolean(map, "ssh", "enabled");
		connection.setSshEnabled(sshEnabled);
		if (sshEnabled) {
			connection.setSshHost(lookupString(map, "ssh", "host"));
			String sshPort = lookupString(map, "ssh", "port");
			// A missing port keeps the default SSH port.
			if (!sshPort.isBlank()) {
				connection.setSshPortText(sshPort);
			}
			connection.setSshUserName(lookupString(map, "ssh", "userName"));
			String keyFile = lookupString(map, "ssh", "privateKeyFile");
			if ("publickey".equalsIgnoreCase(lookupString(map, "ssh", "method")) || !keyFile.isEmpty()) {
				connection.setSshAuthMode(SshCredentialContainer.AUTH_MODE.PRIVATE_KEY);
				connection.setSshKeyPath(keyFile);
				String passphrase = lookupString(map, "ssh", "passphrase");
				connection.setSshUsePassphrase(!passphrase.isEmpty());
				if (!passphrase.isEmpty()) {
					connection.setSshPasswordFromChars(passphrase.toCharArray(), true);
				}
			} else {
				connection.setSshAuthMode(SshCredentialContainer.AUTH_MODE.PASSWORD);
				String sshPassword = lookupString(map, "ssh", "userPassword");
				if (!sshPassword.isEmpty()) {
					connection.setSshPassword(sshPassword.toCharArray(), true);
				}
			}
		}

		boolean sslEnabled = lookupBoolean(map, "ssl", "sslEnabled");
		connection.setSslEnabled(sslEnabled);
		if (sslEnabled) {
			String caFile = lookupString(map, "ssl", "caFile");
			connection.setCertificatePreference(StringUtils.isBlank(caFile) ? RootCertSource.ACCEPT_ANY : RootCertSource.FROM_FILE);
			connection.setCaPath(caFile);
			connection.setClientCertPath(lookupString(map, "ssl", "pemKeyFile"));
			connection.setAllowInvalidHostnames(lookupBoolean(map, "ssl", "allowInvalidHostnames"));
		}
		return Arrays.asList(connection);
	}
}
