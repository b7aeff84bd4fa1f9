package t3.utils.connman.mongotools;

import t3.utils.connman.version.ServerVersion;

/**
 * Holds the detected versions of both tools; either field is null when detection failed.
 */
class ToolVersions {
    ServerVersion restoreVersion;
    ServerVersion dumpVersion;

    ToolVersions(ServerVersion restoreVersion, ServerVersion dumpVersion) {
        this.restoreVersion = restoreVersion;
        this.dumpVersion = dumpVersion;
    }
}
