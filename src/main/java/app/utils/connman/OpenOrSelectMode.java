package app.utils.connman;

/**
 * What the connection manager dialog does with the chosen connections: connect to them, or only
 * hand the choice back.
 */
public enum OpenOrSelectMode {
	OPEN,
	SELECT
}
