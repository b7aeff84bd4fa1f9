/*
 * Describes a shell executable at a path entered by the user, with the AUTO version. It is located
 * only by checking that the file exists.
 */
package t3.utils.shell2;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

public class UserSpecifiedShell extends ToolDescriptor {

    protected final String executablePath;

    protected UserSpecifiedShell(String executablePath) {
        super(CaFileSource.USER_SPECIFIED, ShellVersion.AUTO);
        // The path is stored as given, which keeps the untrimmed text in equals and hashCode;
        // locate trims it before use.
        this.executablePath = executablePath;
    }

    @Override
    public String getExecutablePath() {
        return executablePath;
    }

    @Override
    public String locate() throws ToolDescriptorException {
        // A null, empty or blank path fails right away with an error that has no path.
        String executable = Strings.nullToEmpty(executablePath).trim();

        if(executable.isEmpty()) {
            throw new ToolDescriptorException(source, "No valid shell executable has been defined.");
        }

        try {

            File existing = new File(executable);

            // Only existence is checked here, not whether the file can be read or run.
            if (existing.exists()) {
                return executable;
            } else {
                throw new ToolDescriptorException(source, executable, "The executable cannot be found.");
            }

        } catch (ToolDescriptorException ide) {
            throw ide;

        } catch (Exception e) {
            // Any other failure, such as a SecurityException from File.exists, is wrapped with its
            // cause kept.
            throw new ToolDescriptorException(source, executable, "The executable cannot be found: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        // super.equals has already checked that both objects have the same class, so the cast
        // cannot fail.
        return Objects.equals(executablePath, ((UserSpecifiedShell) o).executablePath);
    }

    @Override
    public int hashCode() {
        return super.hashCode() +
                (executablePath != null ? 31 * executablePath.hashCode() : 0);
    }

    @Override
    public String getDescription() {
        return "User Specified";
    }

}
