package app.utils.connman;

import java.util.List;

/**
 * A source of connections to import, such as another tool's connection file.
 */
public interface ConnectionProvider {

	/**
	 * The provider of connections that were not imported.
	 */
	ConnectionProvider DEFAULT = new EmptyConnectionSource();

	/**
	 * The connections this source holds; empty when it has none.
	 */
	List getConnections();

	/**
	 * The name of the tool the connections come from.
	 */
	String getImplementationName();
}
