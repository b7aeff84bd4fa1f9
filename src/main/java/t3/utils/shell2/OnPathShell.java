/*
 * Describes a shell found by name on the system path, using the default name "mongo", with no
 * fixed file path and the AUTO version.
 */
package t3.utils.shell2;

import app.utils.ExecutableLookup;

public class OnPathShell extends ToolDescriptor {


    public OnPathShell() {
        super(CaFileSource.ON_PATH, ShellVersion.AUTO);
    }

    @Override
    public String getExecutablePath() {
        // Empty because the path is found only when locate runs, so the path part of its property
        // string stays empty.
        return "";
    }

    @Override
    public String locate() throws ToolDescriptorException {
        // An empty result from the lookup means no match, and it is reported as an error carrying
        // that empty path.
        String path = ExecutableLookup.resolveExecutable(getName());
        if (path.isEmpty()) {
            throw new ToolDescriptorException(getSource(), path, "The executable cannot be found.");
        }
        return path;
    }


    @Override
    public String getDescription() {
        return "On Path";
    }
}
