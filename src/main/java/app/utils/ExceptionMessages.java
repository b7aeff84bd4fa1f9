/*
 * Turns throwables into text for the user. formatMessage checks known exception types in a fixed
 * order and gives each a labelled message. Unmatched types go to a formatter the caller supplies,
 * and an empty result becomes the simple class name. getCauseChain draws the cause chain as an
 * indented tree, and withCause joins a caller's message with the formatted exception and that
 * tree. extractResponseMessage pretty-prints the JSON tail of MongoDB error messages, and
 * findCause searches the chain for a type.
 */
package app.utils;

import com.google.common.base.Strings;
import com.mongodb.MongoException;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

public class ExceptionMessages {

    /**
     * All members are static; the private constructor prevents instances.
     */
    private ExceptionMessages() {
    }

    /**
     * @param e throwable to generate human-readable output
     * @return human-readable list of causes
     */
    public static String getCauseChain(Throwable e) {
        if (e == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        Throwable cause = e;
        int level = 0;

        for (; cause != null; cause = cause.getCause()) {
            sb.append("\n");
            // The prefix grows by three underscores per level: level 0 gives "|_", level 1
            // "|____", level 2 "|_______", so deeper causes are pushed further right.
            String prefix = "|" + StringUtils.repeat("___", level) + "_";
            // Unrecognised types fall back to toString, which shows the class and the message.
            // Embedded newlines continue with the same prefix plus "... ", so multi-line messages
            // stay at their level.
            String causeMessage = formatMessage(cause, (Function<Throwable, String>) Throwable::toString).trim().replaceAll("\\n", "\n" + prefix + "... ");
            sb.append(prefix).append("/ ").append(causeMessage);
            level++;
        }

        return sb.toString();
    }

    /**
     * Describe exception by class name and message.
     *
     * @param e exception to describe
     * @return description
     */
    public static String describe(Throwable e) {
        // Unrecognised types render as "SimpleName: message". A null message prints as "null",
        // e.g. "TimeoutException: null", which is non-empty and therefore returned as is.
        return formatMessage(e, (Function<Throwable, String>) (ex) -> String.format("%s: %s", ex.getClass().getSimpleName(), ex.getMessage()));
    }

    /**
     * Formats the exception message for an user.
     * The formatter function can be specified to include the stack trace and additional information.
     *
     * @param e                   exception to report
     * @param unknownTypeFormater formatter function for unknown exception
     * @return formatted exception message
     */
    @SuppressWarnings("unchecked")
    public static String formatMessage(Throwable e, Function unknownTypeFormater) {
        // Checks run top to bottom and the first match wins, so a subtype must be tested before
        // its supertype. For example, FileNotFoundException, SSLException and SocketException come
        // before the general IOException at the end, and MongoSocketException and
        // MongoServerException come before MongoException. For the matched types a null message is
        // printed as "null"; only the final fallback replaces null or empty text.
        if (e instanceof java.net.UnknownHostException) {
            return String.format("Unknown host: %s", e.getMessage());
        }

        if (e instanceof java.lang.NullPointerException) {
            return String.format("Null pointer: %s", e.getMessage());
        }

        if (e instanceof java.nio.file.InvalidPathException) {
            return String.format("Invalid path: %s", e.getMessage());
        }

        if (e instanceof java.lang.IllegalStateException) {
            return String.format("Illegal state: %s", e.getMessage());
        }

        if (e instanceof java.lang.IllegalArgumentException) {
            return String.format("Illegal argument: %s", e.getMessage());
        }

        if (e instanceof java.lang.UnsupportedOperationException) {
            return String.format("Unsupported operation: %s", e.getMessage());
        }

        if (e instanceof java.io.FileNotFoundException) {
            return String.format("File not found: %s", e.getMessage());
        }

        if (e instanceof t3.utils.tool.ToolLocationException) {
            return String.format("Executable not found: %s", e.getMessage());
        }

        if (e instanceof java.lang.IndexOutOfBoundsException) {
            return String.format("Index out of bounds: %s", e.getMessage());
        }

        if (e instanceof java.util.NoSuchElementException) {
            return String.format("Element not found: %s", e.getMessage());
        }

        if (e instanceof java.security.NoSuchAlgorithmException) {
            return String.format("Algorithm not found: %s", e.getMessage());
        }

        if (e instanceof t3.utils.datefilter.ParseException2) {
            // Line and column come from the exception and are printed as integers after the
            // message.
            return String.format("JSON parsing error: %s at line %d, col %d",
                    e.getMessage(),
                    ((t3.utils.datefilter.ParseException2) e).getLine(),
                    ((t3.utils.datefilter.ParseException2) e).getColumn()
            );
        }

        if (e instanceof org.bson.json.JsonParseException) {
            return String.format("JSON parsing error: %s", e.getMessage());
        }

        if (e instanceof app.utils.docsview.OperationException) {
            return String.format("Operation error: %s", e.getMessage());
        }

        if (e instanceof javax.net.ssl.SSLException) {
            return String.format("SSL error: %s", e.getMessage());
        }

        if (e instanceof t3.utils.certs.CertificateLoadException) {
            return String.format("SSL Factory error: %s", e.getMessage());
        }

        if ((e instanceof java.security.cert.CertificateException) || (e instanceof org.bouncycastle.cert.CertException)) {
            return String.format("Certificate error: %s", e.getMessage());
        }

        if (e instanceof t3.utils.certs.providers.CertificateProviderException) {
            return String.format("Certificate Provider error: %s", e.getMessage());
        }

        if (e instanceof java.security.NoSuchProviderException) {
            return String.format("Security Provider not found: %s", e.getMessage());
        }

        if (e instanceof java.security.KeyStoreException) {
            return String.format("KeyStore error: %s", e.getMessage());
        }

        if ((e instanceof app.utils.ssh.SshException) || (e instanceof net.schmizz.sshj.common.SSHException)) {
            return String.format("SSH Tunnel error: %s", e.getMessage());
        }

        if (e instanceof com.mongodb.MongoSocketException) {
            // The Mongo branches pass the message through extractResponseMessage, so a server
            // response embedded in it is pretty-printed.
            return String.format("Connection error (%s): %s", e.getClass().getSimpleName(), extractResponseMessage((MongoException) e));
        }

        if (e instanceof com.mongodb.MongoServerException) {
            return String.format("Mongo Server error (%s): %s", e.getClass().getSimpleName(), extractResponseMessage((MongoException) e));
        }

        if (e instanceof com.mongodb.MongoException) {
            return String.format("Database error (%s): %s", e.getClass().getSimpleName(), extractResponseMessage((MongoException) e));
        }

        if (e instanceof org.ietf.jgss.GSSException) {
            return String.format("GSS error: %s", e.getMessage());
        }

        if (e instanceof t3.eldanex.gui.aggregation.AggregationQueryException) {
            return String.format("Invalid %s", e.getMessage());
        }

        if (e instanceof app.veltavio.SqlException) {
            String message = e.getMessage();
            // The label is added only if the message does not already start with "SQL error",
            // which avoids printing it twice.
            return message.startsWith("SQL error") ? message : String.format("SQL error: %s", message);
        }

        if (e instanceof java.sql.SQLException) {
            // The output includes the vendor SQL state and error code from the SQLException
            // alongside the message.
            return String.format("SQL error (%s): %s (state: %s, errcode: %d)",
                    e.getClass().getSimpleName(),
                    e.getMessage(),
                    ((java.sql.SQLException) e).getSQLState(),
                    ((java.sql.SQLException) e).getErrorCode()
            );
        }

        if (e instanceof java.net.SocketException) {
            return String.format("Socket error: %s", e.getMessage());
        }

        if (e instanceof java.io.IOException) {
            return String.format("I/O error: %s", e.getMessage());
        }

        // get message in the custom way
        String message = unknownTypeFormater != null ? (String) unknownTypeFormater.apply(e) : e.getMessage();

        // fix NULL and empty messages
        return Strings.isNullOrEmpty(message) ? e.getClass().getSimpleName() : message;
    }

    /**
     * Search for the cause in the chain
     *
     * @param e     exception to search in
     * @param cause exception type to find
     */
    public static Throwable findCause(Throwable e, Class cause) {
        // The search starts at e itself and returns the outermost match in the chain. It returns
        // null if nothing matches or e is null.
        while (e != null) {
            if (cause.isInstance(e)) {
                return (Throwable) cause.cast(e);
            }

            e = e.getCause();
        }

        return null;
    }

    /**
     * Create message and stack trace of the exception.
     *
     * @param e exception to get additional information
     * @return a short description and stack trace of the throwable
     */
    public static String withCause(String message, Throwable e) {
        // A null throwable returns the message unchanged, which may itself be null.
        if (e == null) {
            return message;
        }

        // A blank line separates the message from the formatted exception. trim drops the leading
        // blank lines when the message is null or empty. Because the formatter here is getMessage,
        // unrecognised types show only their message, or their class name if that message is
        // empty.
        message = String.format("%s%n%n%s", Strings.nullToEmpty(message), formatMessage(e, (Function<Throwable, String>) Throwable::getMessage)).trim();

        // The cause tree is appended only when a nested cause exists. Its top entry is e itself.
        if (e.getCause() != null) {
            return String.format("%s%n%nStacktrace: %s", Strings.nullToEmpty(message), getCauseChain(e)).trim();
        } else {
            return Strings.nullToEmpty(message).trim();
        }
    }

    /**
     * msg is greedy, so the split happens at the last "The full response is". Without DOTALL the
     * text before the marker must sit on one line for find to match.
     */
    private final static Pattern RESPONSE_PATTERN = Pattern.compile("^(?<msg>.*)The full response is (?<response>.*)$");
    private final static t3.utils.uuid.BsonUtils MONGO_CONVERTER = new t3.utils.uuid.BsonUtils();

    public static String extractResponseMessage(MongoException e) {
        String message = e.getMessage();

        try {
            Matcher matcher = RESPONSE_PATTERN.matcher(message);

            // A message without the marker is returned unchanged.
            if (!matcher.find()) {
                return message;
            }

            app.utils.document.DocumentField2 response = new t3.utils.extjson.ExtendedJsonParser()
                    .parseSimple(matcher.group("response"), false);

            // the nested "response" field is left out of the output
            response.removeChildNamed("response");

            String json = MONGO_CONVERTER.getDefaultConverter().convert(response).text;

            // E.g. "Command failed. The full response is {...}" becomes "Command failed. ", a
            // blank line, "The full response is:" and the re-rendered JSON.
            return String.format("%s%n%nThe full response is:%n%s", matcher.group("msg"), json);

        } catch (Exception ex) {
            // Any exception here, such as an unparsable response or a null message reaching the
            // matcher, is logged at debug level, and the original message is returned.
            Logger.debug(ex, "Failed to parse the response of the command exception");
            return message;
        }
    }

}
