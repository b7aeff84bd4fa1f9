/*
 * Base class for a way of finding a shell executable, fixed by a source and a version. Subclasses
 * supply the path, the locate logic and a description. toPropertyString writes the form that
 * ShellFactory.parseShell reads, and equality uses the class, source and version.
 */
package t3.utils.shell2;

import com.google.common.base.Strings;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public abstract class ToolDescriptor {

    private static final String DEFAULT_NAME = "mongo";
    protected final CaFileSource source;

    private final ShellVersion version;


    @Deprecated
    public static String legacyKey(CaFileSource source) {
        // For example BUNDLED gives "mongo:bundled"; the name is the constant, not getName, so
        // overrides of getName do not change it.
        return DEFAULT_NAME + ":" + source.getPropertiesKey();
    }

    @Deprecated
    public final String getKey() {
        return legacyKey(source);
    }

    protected ToolDescriptor(CaFileSource source, ShellVersion version) {
        // A null version becomes AUTO, so getVersion and getVersionString never see null.
        this.version = version != null ? version : ShellVersion.AUTO;
        this.source = source;
    }


    /**
     * False unless a subclass overrides it; among the shown subclasses only BundledShell does.
     */
    public boolean isAvailable(){
        return false;
    }

    public String getVersionString() {
        return version.getVersionString();
    }

    public ShellVersion getVersion() {
        return version;
    }


    public CaFileSource getSource() {
        return source;
    }


    public abstract String getExecutablePath();

    public abstract String locate() throws ToolDescriptorException;

    public String getName() {
        return DEFAULT_NAME;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so a subclass that adds fields can cast safely after calling
        // this.
        if (o == null || getClass() != o.getClass()) return false;
        ToolDescriptor that = (ToolDescriptor) o;
        return source == that.source && version == that.version;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, version);
    }

    public String toPropertyString() {
        // For example a user-specified shell at " /opt/x " gives
        // "mongo:user_specified:AUTO|/opt/x", which SHELL_PATTERN in ShellFactory splits back into
        // its four parts.
        String executablePath = StringUtils.trimToEmpty(getExecutablePath());

        return String.format(
                "%s:%s:%s|%s",

                getName(),
                source.getPropertiesKey(),
                Strings.nullToEmpty(version.getPropertyString()),
                executablePath
        );
    }

    public abstract String getDescription();
}
