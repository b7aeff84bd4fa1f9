/*
 * Locator for an executable at a path the user supplied. It resolves by trimming the path and
 * checking only that a file exists there. Equality and hashing also take the path into account.
 */
package t3.utils.tool;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

public class UserSpecifiedTool extends ToolLocator
{

    protected final String executablePath;


    protected UserSpecifiedTool(String executableName, String executablePath)
    {
        super(executableName, ToolSource.USER_SPECIFIED, ToolVersion.AUTO);
        this.executablePath = executablePath;
    }


    @Override
    public String getExecutablePath()
    {
        return executablePath;
    }


    @Override
    public String resolveExecutable() throws ToolLocationException
    {
        // A null or blank path fails with no detail. Otherwise the trimmed form is both checked
        // and returned.
        String torType = Strings.nullToEmpty(executablePath).trim();

        if (torType.isEmpty()) {
            throw new ToolLocationException(sourceType, "No valid tool executable has been defined.");
        }

        File torFile;
        try {
            torFile = new File(torType);

            if (!torFile.exists()) {
                throw new ToolLocationException(sourceType, torType, "The executable cannot be found.");
            }

        } catch (ToolLocationException kvy) {
            // Rethrown unchanged so the "cannot be found" case is not wrapped again by the generic
            // handler below.
            throw kvy;
        } catch (Exception e) {
            // Any other error while building or testing the File is reported with its message and
            // kept as the cause.
            throw new ToolLocationException(sourceType, torType, "The executable cannot be found: "
                    + e.getMessage(), e);
        }

        return torType;
    }


    @Override
    public boolean equals(Object other)
    {
        if (!super.equals(other)) {
            return false;
        } else {
            // The cast is valid because the parent's equals already required the same class.
            UserSpecifiedTool that = (UserSpecifiedTool)other;
            return Objects.equals(this.executablePath, that.executablePath);
        }
    }


    @Override
    public int hashCode()
    {
        int hash = super.hashCode();
        if (executablePath != null) {
            // A null path adds nothing, so it hashes like the base locator.
            hash += 31 * executablePath.hashCode();
        }

        return hash;
    }


    @Override
    public String getDisplayName()
    {
        return "User Specified";
    }

}
