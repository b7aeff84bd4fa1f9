/*
 * Base type for the ways an executable can be found: bundled, on the PATH or user-specified. It
 * holds the name, source and version used for equality, hashing and the serialized property
 * string. Subclasses supply the path and the resolution logic.
 */
package t3.utils.tool;

import com.google.common.base.Strings;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public abstract class ToolLocator
{

    protected final String executableName;
    protected final ToolSource sourceType;
    private final ToolVersion version;


    protected ToolLocator(String executableName, ToolSource sourceType, ToolVersion version)
    {
        this.executableName = Objects.requireNonNull(executableName);
        // A null version is stored as AUTO, so later getters and hashCode never see null.
        this.version = version != null ? version : ToolVersion.AUTO;
        this.sourceType = sourceType;
    }


    public String getExecutableName()
    {
        return this.executableName;
    }


    public boolean isAvailable()
    {
        // Default is false; only BundledTool overrides this in the shown code.
        return false;
    }


    public String getVersionString()
    {
        return version.getVersionString();
    }


    public ToolVersion getVersion()
    {
        return version;
    }


    public ToolSource getSourceType()
    {
        return this.sourceType;
    }


    public abstract String getExecutablePath();


    public abstract String resolveExecutable() throws ToolLocationException;

    public static String makeKey(String executableName, ToolSource sourceType)
    {
        // Example: "mongo" with BUNDLED gives "mongo:bundled".
        return String.format("%s:%s", new Object[]{executableName, sourceType.getPropertiesKey()});
    }


    @Deprecated
    public final String getKey()
    {
        return makeKey(this.executableName, this.sourceType);
    }


    public String toString()
    {
        return this.executableName;
    }


    @Override
    public boolean equals(Object other)
    {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            ToolLocator that = (ToolLocator)other;
            if (!this.executableName.equals(that.executableName)) {
                return false;
            } else if (this.sourceType != that.sourceType) {
                return false;
            } else {
                return this.version == that.version;
            }
        } else {
            return false;
        }
    }


    public int hashCode()
    {
        int result = this.executableName.hashCode();
        result = 31 * result + this.sourceType.hashCode();
        result = 31 * result + this.version.hashCode();
        return result;
    }


    public String toPropertyString()
    {
        String torType = StringUtils.trimToEmpty(this.getExecutablePath());
        // Format "name:source:version|path". Example: a bundled mongo at V1009 gives
        // "mongo:bundled:version 100.9|<path>". An on-path tool ends in "|" because its path is
        // empty.
        return String.format("%s:%s:%s|%s", this.executableName, this.sourceType.getPropertiesKey(),
                Strings.nullToEmpty(this.version.getPropertyString()), torType);
    }


    public abstract String getDisplayName();

}
