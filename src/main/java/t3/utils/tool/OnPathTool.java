/*
 * Locator for an executable found by searching the system PATH at resolve time. It keeps no path
 * of its own, so getExecutablePath returns an empty string.
 */
package t3.utils.tool;

import app.utils.ExecutableLookup;

public class OnPathTool extends ToolLocator
{


    public OnPathTool(String executableName)
    {
        super(executableName, ToolSource.ON_PATH, ToolVersion.AUTO);
    }


    @Override
    public String getExecutablePath()
    {
        return "";
    }


    @Override
    public String resolveExecutable() throws ToolLocationException
    {
        String executablePath = ExecutableLookup.findInPath(executableName);
        // ExecutableLookup signals "not found" with an empty string, which becomes an exception
        // carrying an empty detail.
        if (executablePath.isEmpty()) {
            throw new ToolLocationException(getSourceType(), executablePath, "The executable cannot be found.");
        }

        return executablePath;
    }


    @Override
    public String getDisplayName()
    {
        return "On Path";
    }

}
