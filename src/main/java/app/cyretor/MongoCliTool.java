package app.cyretor;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.FileLocation;
import app.utils.connman.Connection4;
import t3.utils.shell2.ShellVersion;
import t3.utils.shell2.ToolDescriptor;
import t3.utils.shell2.ToolDescriptorException;

/**
 * The MongoDB shell (legacy "mongo" or "mongosh") that IntelliShell runs. The shell is started
 * without a database connection; the session connects through the script it is sent.
 */
public class MongoCliTool extends CyreTor {

    /** Legacy shells are numbered from 3 on, mongosh below that. */
    private static final int FIRST_LEGACY_MAJOR_VERSION = 3;

    private final ToolDescriptor descriptor;

    public static MongoCliTool fromConnection(Connection4 connection) throws ToolDescriptorException {
        return fromDescriptor(connection.getToolDescriptor());
    }

    public static MongoCliTool fromDescriptor(ToolDescriptor descriptor) throws ToolDescriptorException {
        return new MongoCliTool(descriptor.locate(), descriptor);
    }

    protected MongoCliTool(String location, ToolDescriptor descriptor) throws ToolException {
        // With AUTO, no version string is passed on (null); an explicit setting passes the
        // configured one.
        super(location, descriptor.getVersion() == ShellVersion.AUTO ? null : descriptor.getVersionString());
        this.descriptor = descriptor;
    }

    public ToolDescriptor getDescriptor() {
        return descriptor;
    }

    /** True when the settings name the shell version instead of detecting it. */
    public boolean isExplicitVersion() {
        return descriptor.getVersion() != ShellVersion.AUTO;
    }

    public boolean isMongosh() {
        if (isExplicitVersion()) {
            return !descriptor.getVersion().isLegacyShell();
        }
        // The file name is checked first: a name such as "mongosh" or "MONGOSH.exe" is enough,
        // without asking the executable for its version.
        final String name = Paths.get(getExecutable()).getFileName().toString().toLowerCase();
        if (name.startsWith("mongosh")) {
            return true;
        }
        try {
            // The major version decides: 2.1 counts as mongosh, 4.4 as legacy. If the version
            // cannot be read, the shell is taken as legacy.
            return getVersion().toPartList().get(0) < FIRST_LEGACY_MAJOR_VERSION;
        } catch (ToolException e) {
            Logger.debug(e);
            return false;
        }
    }

    public boolean isLegacyMongo() {
        return !isMongosh();
    }

    public boolean isMongoshAutoDetect() {
        return isMongosh() && !isExplicitVersion();
    }

    /**
     * Starts the shell for the connection (its TLS settings for a legacy shell).
     */
    public ToolProcess launch(Connection4 connection) throws IOException {
        return startProcess(getBaseArguments(connection));
    }

    @Override
    protected List<FileLocation> getBaseArguments(Connection4 connection) {
        final List<FileLocation> args = new ArrayList<>();
        // The security arguments come first. "--nodb" starts the shell unconnected, and "--norc"
        // skips the user's startup file.
        args.addAll(ToolArgsBuilder.buildSecurityArgs(this, connection));
        args.add(new FileLocation("--nodb"));
        args.add(new FileLocation("--norc"));
        return args;
    }

    @Override
    protected List<String> adaptArguments(List<FileLocation> args) {
        // Each argument is turned into its command-line string by ToolArgsBuilder.
        return args.stream().map(ToolArgsBuilder::formatArg).collect(Collectors.toList());
    }
}
