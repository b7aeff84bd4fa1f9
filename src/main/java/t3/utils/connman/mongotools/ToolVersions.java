/*
 * Holds the mongorestore and mongodump versions from one background check; a field is null when
 * detection failed for that tool.
 */
package t3.utils.connman.mongotools;

import t3.utils.connman.version.ToolVersionNumber;

class ToolVersions {
    ToolVersionNumber restoreVersion;
    ToolVersionNumber dumpVersion;

    ToolVersions(ToolVersionNumber restoreVersion, ToolVersionNumber dumpVersion) {
        this.restoreVersion = restoreVersion;
        this.dumpVersion = dumpVersion;
    }
}
