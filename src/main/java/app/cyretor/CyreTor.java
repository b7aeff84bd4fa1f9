package app.cyretor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import app.utils.FileLocation;
import app.utils.Platform2;
import app.utils.connman.Connection4;
import t3.utils.connman.version.ToolVersionNumber;

/**
 * A MongoDB command-line tool (mongodump, mongorestore, the mongo shell ...) at a known location:
 * knows its version and the options it supports, and starts it for a connection.
 */
public abstract class CyreTor {

    /** An option in a tool's help output, e.g. "--host" in "  -h, --host=<hostname>". */
    private static final Pattern OPTION_PATTERN = Pattern.compile("(?<![\\w-])(--?[A-Za-z][A-Za-z0-9_-]*)");

    /** An option as ToolArgsBuilder.formatArg writes it: flag="value" with \ and " escaped. */
    private static final Pattern QUOTED_ARGUMENT_PATTERN = Pattern.compile("^([^=\"\\s]+)=\"(.*)\"$", Pattern.DOTALL);

    /**
     * This limit applies only after the output has been read to its end. A tool still running then
     * is killed.
     */
    private static final long TOOL_QUERY_TIMEOUT_SECONDS = 30;

    private final String executable;
    private final String versionString;
    private final Map<String, Object> properties = new HashMap<>();
    private ToolVersionNumber version;

    protected CyreTor(String location, String version) throws ToolException {
        // A null, blank or missing path is rejected, and so is a directory, because isFile is
        // false for one.
        if (location == null || location.trim().isEmpty() || !new File(location).isFile()) {
            throw new ToolException("The executable cannot be found: " + location);
        }
        this.executable = location;
        this.versionString = version;
    }

    public String getExecutable() {
        return executable;
    }

    /**
     * The version the tool was configured with ("version 100.9", "2.4.2"), or the version the
     * executable reports when it was configured to be detected.
     */
    public synchronized ToolVersionNumber getVersion() throws ToolException {
        // The version is resolved once. The configured text wins, and the executable is run only
        // when that text does not parse. If detection throws, version stays null and the next call
        // retries.
        if (version == null) {
            version = parseVersion(versionString);
            if (version == null) {
                version = detectVersion();
            }
        }
        return version;
    }

    /**
     * Runs the executable with --version and reads the version it prints.
     */
    public ToolVersionNumber detectVersion() throws ToolException {
        // Each trimmed line is tried strictly first. Only then is the whole output, joined with
        // newlines, parsed loosely.
        final List<String> lines = runForOutput("--version");
        for (String line : lines) {
            final ToolVersionNumber parsed = ToolVersionNumber.parseStrict(line.trim());
            if (parsed != null) {
                return parsed;
            }
        }
        final ToolVersionNumber parsed = ToolVersionNumber.parseLoose(String.join("\n", lines));
        if (parsed == null) {
            throw new ToolException("Could not determine the version of " + executable);
        }
        return parsed;
    }

    private static ToolVersionNumber parseVersion(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        final ToolVersionNumber strict = ToolVersionNumber.parseStrict(text.trim());
        // The loose parse receives the untrimmed text.
        return strict != null ? strict : ToolVersionNumber.parseLoose(text);
    }

    /**
     * Executables of an unsupported version are rejected by the subclasses' constructors.
     */
    protected boolean isVersionSupported() throws ToolException {
        return true;
    }

    protected void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public <T> T getProperty(String key, Class<T> type) {
        // This returns null when the key is absent and throws ClassCastException when the stored
        // value is of another type.
        return type.cast(properties.get(key));
    }

    /**
     * The options the executable lists in its help output; read once per executable.
     */
    public Set<String> getSupportedOptions() {
        final SupportedOptionsCache cache = SupportedOptionsCache.getInstance();
        // Locking the shared cache serialises help runs across all tools. A failed run caches the
        // empty set, so it is not retried.
        synchronized (cache) {
            if (!cache.hasOptionsFor(executable)) {
                Set<String> options;
                try {
                    options = parseSupportedOptions(runForOutput("--help"));
                } catch (ToolException e) {
                    Logger.warn(e, "Could not read the options of {0}", executable);
                    options = Collections.emptySet();
                }
                cache.putOptions(executable, options);
            }
            final Set<String> options = cache.getOptionsFor(executable);
            return options != null ? options : Collections.emptySet();
        }
    }

    public boolean supportsFlag(String flag) {
        return getSupportedOptions().contains(flag);
    }

    /**
     * Collects every option named in the lines of a tool's help output.
     */
    public static Set<String> parseSupportedOptions(List<String> helpLines) {
        // Options keep first-seen order and duplicates are dropped. For example, "  -h,
        // --host=<hostname>" yields "-h" and "--host". The lookbehind stops "read-only" from
        // yielding "-only".
        final Set<String> options = new LinkedHashSet<>();
        for (String line : helpLines) {
            final Matcher matcher = OPTION_PATTERN.matcher(line);
            while (matcher.find()) {
                options.add(matcher.group(1));
            }
        }
        return options;
    }

    public FileLocation createOption(ToolOption option) throws UnsupportedOptionException {
        return createValidatedOption(option.getFlag(), null);
    }

    public FileLocation createOption(ToolOption option, String value) throws UnsupportedOptionException {
        return createValidatedOption(option.getFlag(), value);
    }

    /**
     * An option with its value (none if null), if the executable supports it.
     */
    public FileLocation createValidatedOption(String flag, String value) throws UnsupportedOptionException {
        // The first check for an executable runs it with --help to fill the cache.
        if (!supportsFlag(flag)) {
            throw new UnsupportedOptionException(flag, executable);
        }
        return new FileLocation(flag, value);
    }

    public ToolCommandBuilder newCommand(Connection4 connection) {
        return new ToolCommandBuilder(this, connection);
    }

    /**
     * The arguments every run against the connection needs (security, authentication ...).
     */
    protected abstract List<FileLocation> getBaseArguments(Connection4 connection);

    /**
     * Turns the options into the command-line arguments.
     */
    protected abstract List<String> adaptArguments(List<FileLocation> args);

    protected ProcessBuilder createProcessBuilder(List<String> args) {
        return buildProcessBuilder(Collections.emptyList(), args);
    }

    /**
     * The command: the prefix words, the executable, then the arguments. Outside Windows no
     * command line is parsed, so an option quoted for the command line (flag="value") is handed
     * over as flag=value.
     */
    protected ProcessBuilder buildProcessBuilder(List<String> prefix, List<String> args) {
        final List<String> command = new ArrayList<>();
        for (String word : prefix) {
            // Prefix words are split on whitespace, so "nice -n 10" becomes three arguments.
            command.addAll(Arrays.asList(word.trim().split("\\s+")));
        }
        command.add(executable);
        for (String arg : args) {
            // For example, --password="a\"b" is passed as --password=a"b outside Windows.
            command.add(Platform2.isWindows() ? arg : unquote(arg));
        }
        return new ProcessBuilder(command);
    }

    private static String unquote(String arg) {
        final Matcher matcher = QUOTED_ARGUMENT_PATTERN.matcher(arg);
        if (!matcher.matches()) {
            return arg;
        }
        final String quoted = matcher.group(2);
        final StringBuilder value = new StringBuilder(quoted.length());
        for (int i = 0; i < quoted.length(); i++) {
            char c = quoted.charAt(i);
            // A backslash keeps the next character literally. A backslash at the very end is kept
            // as it is.
            if (c == '\\' && i + 1 < quoted.length()) {
                c = quoted.charAt(++i);
            }
            value.append(c);
        }
        return matcher.group(1) + "=" + value;
    }

    /**
     * Starts the tool for the connection with the given options.
     */
    public ToolProcess buildProcess(Connection4 connection, List<FileLocation> args) throws ToolException {
        // The base arguments come first, followed by the caller's options.
        final List<FileLocation> all = new ArrayList<>(getBaseArguments(connection));
        all.addAll(args);
        try {
            return startProcess(all);
        } catch (IOException e) {
            throw new ToolException("Could not start " + executable + ": " + e.getMessage(), e);
        }
    }

    protected ToolProcess startProcess(List<FileLocation> args) throws IOException {
        final ProcessBuilder builder = createProcessBuilder(adaptArguments(args));
        // Stderr is merged into stdout, so one reader drains both.
        builder.redirectErrorStream(true);
        Logger.debug("Starting {0}", executable);
        final Process process = builder.start();
        return new ToolProcess(process, builder.command(), executable);
    }

    /**
     * Runs the executable with one argument and returns what it prints.
     */
    private List<String> runForOutput(String argument) throws ToolException {
        final ProcessBuilder builder = new ProcessBuilder(executable, argument);
        builder.redirectErrorStream(true);
        final List<String> lines = new ArrayList<>();
        try {
            final Process process = builder.start();
            // Closing stdin makes a tool that reads input see end of input instead of waiting.
            process.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // The output is read to its end before waitFor, so a tool that fills its output
                // pipe cannot stall.
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            if (!process.waitFor(TOOL_QUERY_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new ToolException(executable + " " + argument + " did not finish");
            }
        } catch (IOException e) {
            throw new ToolException("Could not run " + executable + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that callers still see the interruption.
            Thread.currentThread().interrupt();
            throw new ToolException("Interrupted while running " + executable, e);
        }
        return lines;
    }

    @Override
    public String toString() {
        return executable;
    }
}
