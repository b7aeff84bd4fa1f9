package app.utils.connman;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.connman.connections.ConnectionStore;
import app.veltavio.SqlFormat;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.connman.parser.UriParseException;
import t3.utils.connman.server.ServerAddress2;
import t3.veltavio.connection.SqlConnection;

/**
 * Connection strings of SQL connections:
 * {@code <format>://[user[:password]@]host:port[/database][?name=...&group=...&ssh=user@host:port]},
 * where the format is the SqlFormat constant's name in lower case. One string a line or a blank line
 * apart; lines starting with "//" are comments.
 */
final class SqlConnectionStrings {

	private SqlConnectionStrings() {
	}

	/**
	 * Throws UriParseException for bad syntax, a missing scheme or host, an unknown format or a
	 * bad SSH address.
	 */
	static Pair parse(String source) throws UriParseException {
		final URI uri;
		try {
			// Surrounding whitespace is ignored.
			uri = new URI(source.strip());
		} catch (URISyntaxException e) {
			throw (UriParseException) new UriParseException().initCause(e);
		}
		if (uri.getScheme() == null || uri.getHost() == null) {
			throw new UriParseException();
		}
		// The scheme is upper-cased for the lookup; an unknown scheme is rejected.
		final SqlFormat format = SqlFormat.fromString(uri.getScheme().toUpperCase());
		if (format == null) {
			throw new UriParseException();
		}
		final SqlConnection connection = new SqlConnection();
		connection.setSqlFormat(format);
		// URI.getPort is -1 when no port is given; then the format's default port applies.
		final int port = uri.getPort() > 0 ? uri.getPort() : format.getDefaultPort();
		connection.setServer(new ServerAddress2(uri.getHost(), port));

		final String userInfo = uri.getRawUserInfo();
		if (userInfo != null) {
			// The split is made at the first raw colon, before decoding. So a colon encoded as %3A
			// stays in the user name, and the password may hold colons.
			final int colon = userInfo.indexOf(':');
			connection.setUsername(decode(colon < 0 ? userInfo : userInfo.substring(0, colon)));
			if (colon >= 0) {
				connection.setPasswordFromChars(decode(userInfo.substring(colon + 1)).toCharArray(), true);
			}
		}
		final String path = uri.getRawPath();
		// A path of "/", or no path, means no database; the leading slash is dropped.
		if (path != null && path.length() > 1) {
			connection.setDatabase(decode(path.substring(1)));
		}

		final Map<String, String> options = options(uri.getRawQuery());
		// Without a name option, the host becomes the name.
		connection.setName(options.getOrDefault("name", uri.getHost()));
		final String ssh = options.get("ssh");
		if (ssh != null) {
			// The last "@" is used, so the SSH user name may hold "@". Without one, the whole
			// value is host:port; a leading "@" sets no user.
			final int at = ssh.lastIndexOf('@');
			final ServerAddress2 sshServer;
			try {
				sshServer = ServerAddress2.fromString(ssh.substring(at + 1));
			} catch (Exception e) {
				throw (UriParseException) new UriParseException().initCause(e);
			}
			connection.setSshEnabled(true);
			connection.setSshHost(sshServer.getHost());
			connection.setSshPort(sshServer.getPort());
			if (at > 0) {
				connection.setSshUsername(ssh.substring(0, at));
			}
		}
		return new Pair(connection, ConnectionGroupPath.fromString(options.get("group")));
	}

	static List parseAll(String source) {
		// Comment lines are removed first. The text is then split at newlines together with their
		// surrounding whitespace. Unparsable lines are logged and skipped, never thrown.
		final String text = source.lines().filter(line -> !line.strip().startsWith("//")).collect(Collectors.joining("\n"));
		final List result = new ArrayList();
		for (final String line : text.split("\\s*\\n\\s*")) {
			if (line.isBlank()) {
				continue;
			}
			try {
				result.add(parse(line));
			} catch (UriParseException e) {
				Logger.debug(e, "Could not parse connection string");
			}
		}
		return result;
	}

	static String toConnectionString(Connection2 connection, boolean withCredentials, Function connectionById,
			boolean withSsh, boolean withOptions, boolean forDisplay) {
		final SqlConnection info = (SqlConnection) connection;
		final StringBuilder sb = new StringBuilder();
		sb.append(info.getSqlFormat().name().toLowerCase()).append("://");
		if (withCredentials && !StringUtils.isEmpty(info.getUsername())) {
			sb.append(encode(info.getUsername()));
			final EncryptedString password = info.getPassword();
			// For display, the password is left out but the user name is kept.
			if (!forDisplay && password != null && password.hasPassword()) {
				sb.append(':').append(encode(password.getPassword()));
			}
			sb.append('@');
		}
		final ServerAddress2 server = info.getFirstRole();
		if (server != null) {
			sb.append(server.getHostPort());
		}
		final String database = info.resolveDatabase();
		if (!StringUtils.isEmpty(database)) {
			sb.append('/').append(encode(database));
		}
		// Keys stay as written and values are encoded, so "name=A B" becomes "name=A+B".
		final Map<String, String> options = new LinkedHashMap<>();
		if (withOptions) {
			options.put("name", info.getName());
			final String group = groupOf(info, connectionById);
			if (!group.isEmpty()) {
				options.put("group", group);
			}
		}
		if (withSsh && info.isSshEnabled()) {
			options.put("ssh", (StringUtils.isEmpty(info.getSshUsername()) ? "" : info.getSshUsername() + "@")
					+ info.getSshHost() + ":" + info.getSshPort());
		}
		if (!options.isEmpty()) {
			sb.append('?').append(options.entrySet().stream()
					.map(e -> e.getKey() + "=" + encode(e.getValue()))
					.collect(Collectors.joining("&")));
		}
		return sb.toString();
	}

	/**
	 * Folders are skipped. Each string follows a "// name" line, which parseAll drops, and strings
	 * are a blank line apart.
	 */
	static String toConnectionStrings(Collection connections, Function connectionById, boolean withCredentials,
			boolean withSsh, boolean withOptions, boolean forDisplay) {
		final StringBuilder sb = new StringBuilder();
		for (final Object o : connections) {
			final Connection2 connection = (Connection2) o;
			if (connection.isFolder()) {
				continue;
			}
			sb.append("// ").append(connection.getName()).append('\n');
			sb.append(toConnectionString(connection, withCredentials, connectionById, withSsh, withOptions, forDisplay));
			sb.append("\n\n");
		}
		return sb.toString().strip();
	}

	/**
	 * The names of the folders above the connection, outermost first, each URL-encoded and joined
	 * by "," (the form ConnectionGroupPath reads).
	 */
	private static String groupOf(Connection2 connection, Function connectionById) {
		final List<String> names = new ArrayList<>();
		UUID parentId = connection.getParentId();
		// The 64-level cap ends the walk even if parent ids loop. The walk also stops at the local
		// resources root or at a missing parent.
		while (parentId != null && names.size() < 64) {
			final Connection2 parent = (Connection2) connectionById.apply(parentId);
			if (parent == null || Objects.equals(parent.getId(), ConnectionStore.getLocalResourcesUuid())) {
				break;
			}
			// Names are encoded here, and the joined value is encoded again as an option. Folders
			// "A" > "B c" give "A,B+c", written as "A%2CB%2Bc".
			names.add(0, encode(parent.getName()));
			parentId = parent.getParentId();
		}
		return String.join(",", names);
	}

	private static Map<String, String> options(String query) {
		final Map<String, String> options = new LinkedHashMap<>();
		if (query != null) {
			for (final String part : query.split("&")) {
				final int eq = part.indexOf('=');
				// Parts without "=", or with an empty key, are ignored. A repeated key keeps its
				// last value. Keys are not decoded.
				if (eq > 0) {
					options.put(part.substring(0, eq), decode(part.substring(eq + 1)));
				}
			}
		}
		return options;
	}

	/**
	 * URLEncoder uses form encoding, writing a space as "+", and decode reverses it; both
	 * directions must use this pair.
	 */
	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static String decode(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}
}
