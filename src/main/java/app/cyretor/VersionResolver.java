package app.cyretor;

import t3.utils.tool.ToolLocator;

/**
 * Tells where the configured version of a MongoDB tool (e.g. "mongodump") is found.
 */
public interface VersionResolver {

    /**
     * toolName is the bare tool name, e.g. "mongorestore".
     */
    ToolLocator resolveVersion(String toolName);
}
