package app.utils;

import java.nio.file.Path;

/**
 * Files of the export/migration logs folder in the user's app directory.
 */
public final class LogFiles {

    private LogFiles() {
    }

    /** The path of the log file with that name (the folder is created); null when it cannot be. */
    public static Path resolve(String fileName) {
        return AppPaths.getExportLogsFile(fileName);
    }
}
