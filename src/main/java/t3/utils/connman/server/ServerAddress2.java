package t3.utils.connman.server;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;
import com.thoughtworks.xstream.XStream;

import inet.ipaddr.HostName;
import inet.ipaddr.HostNameException;
import inet.ipaddr.HostNameParameters;
import inet.ipaddr.IPAddress.IPVersion;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.net.Endpoint;

/**
 * A server endpoint made of host, port and tags, with a default of localhost:27017. Equality and
 * hashing use host and port only. Ordering is by host, then port.
 */
public class ServerAddress2 implements Serializable, Comparable, Endpoint {

	/**
	 * Written as the VERSION node on export. On import it is read and ignored.
	 */
	protected static Integer version = 1;

	// Default server location
	private String host = "localhost";
	protected int port = 27017;
	protected Map tags = new HashMap();

	/**
	 * For serialization purposes only.
	 */
	public ServerAddress2() {
	}

	public ServerAddress2(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public ServerAddress2(String host, int port, Map tags) {
		this.host = host;
		this.port = port;
		this.tags = tags;
	}

	/**
	 * Tries to parse a String including an optional port number.
	 *
	 * @param strServer valid hostname or IP address. May be followed by a port
	 *                  number separated by a ':' character.
	 * @throws ServerDescriptionException if hostname is invalid or port number is
	 *                                    out of range
	 */
	public ServerAddress2(String strServer) throws ServerDescriptionException {
		// Null, empty or unparseable input throws. Without a port the default is kept: "db1" gives
		// db1:27017, and "db1:27018" gives port 27018.
		HostName hostName = parseHostName(strServer);
		if (hostName == null) {
			throw new ServerDescriptionException("Invalid hostname");
		} else {
			this.host = hostName.getHost();
			this.port = hostName.getPort() != null ? hostName.getPort() : this.port;
		}
	}

	/**
	 * Checks if the given parameters are representing a valid server address.
	 *
	 * @return Whether the given host and port can be used in a ServerAddress.
	 */
	public boolean isValid() {

		// Only checks that the host is non-null and the port is within 0..65535. The host's syntax
		// is not checked.
		return this.host != null && validatePort(this.port) != null;

	}

	/**
	 * Returns the ServerDescription created from the given string. If the string
	 * fails to be parsed, this method throws an exception.
	 *
	 * @param strServer hostname or IP address, optionally followed by a port
	 * @return ServerDescription instance
	 * @throws ServerDescriptionException if hostname or port number is not valid
	 */
	public static ServerAddress2 fromString(String strServer) throws ServerDescriptionException {
		return new ServerAddress2(strServer);
	}

	/**
	 * Copy constructor.
	 */
	public ServerAddress2(ServerAddress2 serverAddress2) {
		// Only host and port are copied. The copy starts with its own empty tag map.
		this(serverAddress2.host, serverAddress2.port);
	}

	/**
	 * Converter constructor
	 */
	public ServerAddress2(ServerAddress serverAddress) {
		this(serverAddress.getHost(), serverAddress.getPort());
	}

	/**
	 * Parses the given string and returns the matching hostname.
	 *
	 * @param strServer valid hostname or IP address which may be followed by a port
	 *                  number separated by a ':' character.
	 * @return the parsed hostname, or null if the string is empty or invalid
	 */
	public static HostName parseHostName(String strServer) {
		HostName hostName;

		if (Strings.isNullOrEmpty(strServer)) {
			return null;
		}

		// Uses the shared parameters, so parsing, bracketing and IPv6 checks all apply the same
		// rules.
		hostName = new HostName(strServer, hostNameParameters);
		if (!hostName.isValid()) {
			hostName = null;
		}

		return hostName;
	}

	/**
	 * Parses the given string and returns the matching port number.
	 *
	 * @param strPort valid port number
	 * @return corresponding port number, or null if the given string was not a
	 *         valid port number
	 */
	public static Integer parsePort(String strPort) {

		if (Strings.isNullOrEmpty(strPort)) {
			return null;
		}

		int port;
		try {
			// A signed value like "+80" parses to 80, and "-1" parses but is then rejected by the
			// range check.
			port = Integer.parseInt(strPort);
		} catch (NumberFormatException e) {
			Logger.warn("Illegal integer value: 'port': {0}", strPort);
			return null;
		}

		return validatePort(port);
	}

	/**
	 * Checks if given value lies between 0 and 65535.
	 * 
	 * @param port number
	 * @return valid port number, or null if the given value was out of range
	 */
	public static Integer validatePort(Integer port) {

		// Both bounds are inclusive, so 0 and 65535 pass and 65536 returns null.
		if ((port < 0) || (port > 65535)) {
			Logger.warn("Illegal port number: {0}. Out of range!",port);
			port = null;
		}

		return port;
	}

	/**
	 * @return the host (or ip)
	 */
	@Override
	public String getHost() {
		return host;
	}

	/**
	 * @return the host (or ip) normalized
	 */
	public String getNormalizedHost() {
		HostName hostName;
		// Parses the host again on every call, because only the raw string is stored.
		hostName = new HostName(host, hostNameParameters);
		return hostName.toNormalizedString();
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the port (default 27017)
	 * 
	 * @see ServerAddress#defaultPort()
	 */
	@Override
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Gets the collection of tags associated with this server.
	 *
	 * @return collection of tags associated with this server
	 */
	public Map getTags() {
		return this.tags;
	}

	/**
	 * Sets the collection of tags associated with this server.
	 *
	 * @param tags collection of tags to associate this server with
	 */
	public void setTags(Map tags) {
		this.tags = tags;
	}

	/**
	 * @return a combined String of the bracketed host and the port-number
	 */
	public String getHostPort() {
		// Gives "db1:27017" for a name, or "[::1]:27017" for an IPv6 literal.
		return getBracketedHost() + ":" + port;
	}

	/**
	 * Encloses an IPv6 address in brackets, whereas any IPv4 address or host name
	 * remains unchanged.
	 *
	 * @return hostname or IP-address. For IPv6 chars are enclosed in brackets.
	 */
	public String getBracketedHost() {
		HostName hostName = new HostName(host, hostNameParameters);
		StringBuilder nmapAddress = new StringBuilder();
		// IPv6 literals need brackets so the colons inside the address are not confused with the
		// port separator.
		if (hostName.isAddress(IPVersion.IPV6)) {
			nmapAddress.append("[").append(hostName.asAddress().toCanonicalString()).append("]");
		} else {
			nmapAddress.append(hostName.getHost());
		}

		return nmapAddress.toString();
	}

	/**
	 * Checks if the given IP address / address is IPv6.
	 *
	 * @return true if the given IP address / address is IPv6.
	 */
	public boolean isIPv6() {
		HostName hostName = new HostName(this.host, hostNameParameters);
		if (hostName.isAddress(IPVersion.IPV6)) {
			return true;
		} else if (hostName.isAddress(IPVersion.IPV4)) {
			return false;
		} else {
			// A host name that is not a literal is resolved through DNS, so this call can block. A
			// failed lookup is logged and gives false.
			try {
				HostName addressString = new HostName(hostName.toInetAddress().getHostAddress(),
						hostNameParameters);
				return (addressString.isAddress(IPVersion.IPV6));
			} catch (HostNameException | UnknownHostException e) {
				Logger.warn(e, "Unknown/Unreachable host: " + hostName.getHost());
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return getHostPort();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ServerAddress2)) {
			return false;
		} else if (this == o) {
			return true;
		}

		ServerAddress2 s2 = (ServerAddress2) o;
		// Host is compared by value and null-safely. Both fields must match.
		return (getHost() == null ? s2.getHost() == null : getHost().equals(s2.host)) && getPort() == s2.getPort();
	}

	@Override
	public int hashCode() {
		// Equal host and port always give the same sum, which keeps this consistent with equals.
		return Strings.nullToEmpty(host).hashCode() + port;
	}

	// Ordering by host, then by port
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof ServerAddress2)) {
			// Objects of other types compare as equal rather than throwing.
			return 0;
		}

		ServerAddress2 other = (ServerAddress2) o;
		// Host must be non-null here. Ports stay within int range, so the subtraction cannot
		// overflow for values in 0..65535.
		int hostCmpre = this.host.compareTo(other.host);
		if (hostCmpre == 0)
			return (this.port - other.port);
		else
			return hostCmpre;
	}

	/**
	 * Shared by all parsing in this class: empty hosts are rejected, inet_aton forms are disabled,
	 * and case is preserved.
	 */
	private static final HostNameParameters hostNameParameters = new HostNameParameters.Builder()
			.getAddressOptionsBuilder().allowAll(false)
			.allowEmpty(false)
			// Hex or octal conversions
			.allow_inet_aton(false).getParentBuilder()
			.setNormalizeToLowercase(false).toParams();

	/*
	 * Collects host strings into a list of server addresses
	 */
	public static ServerDescriptionCollector serverCollector() {
		return new ServerDescriptionCollector();
	}

	/*
	 * XML-Parser
	 */
	public static void registerConverters(XStream xstream) {
		// Registers the converter for this exact class only. Subclasses register their own through
		// configureXStream.
		xstream.registerConverter(new ServerDescriptionConverter());
		xstream.alias("serverDescription", ServerAddress2.class);
	}
}
