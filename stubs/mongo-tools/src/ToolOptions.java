// Stand-in for MongoDB's command-line tools (mongodump, mongorestore): the command line of one run.
// Options come as --name=value (as the program passes them), --name value, or a bare --name for a switch;
// anything else is a positional argument. An option the tool does not know ends the run, as with the real tools.

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ToolOptions {

	/** Options that take a value, shared by both tools (connection, authentication, TLS). */
	static final Set<String> CONNECTION_VALUE_OPTIONS = Set.of("--host", "--port", "--uri", "--username", "--password",
			"--authenticationDatabase", "--authenticationMechanism", "--awsSessionToken", "--sslCAFile", "--sslPEMKeyFile",
			"--sslPEMKeyPassword", "--tlsCAFile", "--tlsCertificateKeyFile", "--tlsCertificateKeyFilePassword");

	/** Switches shared by both tools. */
	static final Set<String> CONNECTION_SWITCHES = Set.of("--help", "--version", "--ssl", "--tls",
			"--sslAllowInvalidCertificates", "--sslAllowInvalidHostnames", "--tlsAllowInvalidCertificates",
			"--tlsAllowInvalidHostnames", "--tlsInsecure");

	/** Short names of the tools' common options. */
	private static final Map<String, String> SHORT_NAMES = Map.of("-h", "--host", "-u", "--username", "-p", "--password",
			"-d", "--db", "-c", "--collection", "-o", "--out");

	private final Map<String, String> values = new LinkedHashMap<>();
	private final List<String> positional = new ArrayList<>();

	private ToolOptions() {
	}

	/**
	 * Reads the arguments; valueOptions and switches are the tool's own options besides the shared ones.
	 */
	static ToolOptions parse(String[] args, Set<String> valueOptions, Set<String> switches) {
		ToolOptions options = new ToolOptions();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (!arg.startsWith("-") || arg.equals("-")) {
				options.positional.add(arg);
				continue;
			}
			String name = arg;
			String value = null;
			int eq = arg.indexOf('=');
			if (eq > 0) {
				name = arg.substring(0, eq);
				value = arg.substring(eq + 1);
			}
			name = SHORT_NAMES.getOrDefault(name, name);
			if (CONNECTION_VALUE_OPTIONS.contains(name) || valueOptions.contains(name)) {
				if (value == null) {
					if (i + 1 >= args.length) {
						throw new IllegalArgumentException("error parsing command line options: expected argument for flag `" + name + "'");
					}
					value = args[++i];
				}
				options.values.put(name, value);
			} else if (CONNECTION_SWITCHES.contains(name) || switches.contains(name)) {
				if (value != null) {
					throw new IllegalArgumentException("error parsing command line options: option `" + name + "' takes no value");
				}
				options.values.put(name, "");
			} else {
				// An option not listed ends the run here, even one the real tools accept, such as
				// --gssapiServiceName.
				throw new IllegalArgumentException("error parsing command line options: unknown option " + name);
			}
		}
		return options;
	}

	boolean has(String name) {
		return values.containsKey(name);
	}

	String get(String name) {
		return values.get(name);
	}

	String get(String name, String fallback) {
		String value = values.get(name);
		return value == null || value.isEmpty() ? fallback : value;
	}

	List<String> positional() {
		return positional;
	}
}
