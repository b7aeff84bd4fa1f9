package app.utils;

/**
 * A query (e.g. an aggregation from the history) that could not be used, with the script text it
 * came from, so the error dialog can show it.
 */
public class QueryScriptException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String script;

    /**
     * The cause and the script may each be null.
     */
    public QueryScriptException(String message, Throwable cause, String script) {
        super(message, cause);
        this.script = script;
    }

    /**
     * For failures with no underlying exception; getCause then returns null.
     */
    public QueryScriptException(String message, String script) {
        this(message, null, script);
    }

    /** The script text of the query, or null. */
    public String getScript() {
        return script;
    }
}
