package t3.utils.connman.parser;

/**
 * A connection string that cannot be parsed.
 */
public class UriParseException extends Exception {
}
