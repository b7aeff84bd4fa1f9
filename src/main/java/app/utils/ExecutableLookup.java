/*
 * Finds command-line tools by scanning the directories of the PATH environment variable.
 * resolveExecutable checks a process-wide cache first, then tries each alias registered for a
 * known tool name in order and caches the first hit. For other names it falls back to a direct
 * PATH search. The mongo, mongodump and mongorestore getters are shortcuts for resolveExecutable,
 * and "mongosh" maps to an empty alias list, so it goes straight to the direct search.
 */
package app.utils;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 *
 * A general purpose utility to find installed mongo-tools or similar binary when  actual location
 * is unknown.
 *
 *
 */
public class ExecutableLookup {
    /**
     * Maps a tool name to the file names tried in order; the .exe names come first, so a directory
     * holding both resolves to the .exe.
     */
    private static final Map toolAliases = new java.util.HashMap<String, List<String>>();

    static {
        toolAliases.put("mongo", new ArrayList<String>());
        toolAliases.put("mongosh", new ArrayList<String>());
        toolAliases.put("mongodump", new ArrayList<String>());
        toolAliases.put("mongorestore", new ArrayList<String>());

        // alternative names to look for on the path
        // if the first fails, the second will be searched
        ((List<String>) toolAliases.get("mongo")).add("mongo.exe");
        ((List<String>) toolAliases.get("mongo")).add("mongo");
        ((List<String>) toolAliases.get("mongo")).add("mongosh.exe");
        ((List<String>) toolAliases.get("mongo")).add("mongosh");

        ((List<String>) toolAliases.get("mongodump")).add("mongodump.exe");
        ((List<String>) toolAliases.get("mongodump")).add("mongodump");

        ((List<String>) toolAliases.get("mongorestore")).add("mongorestore.exe");
        ((List<String>) toolAliases.get("mongorestore")).add("mongorestore");
    }

    /**
     * Maps a requested tool name to its resolved absolute path; only hits found through an alias
     * list are stored here.
     */
    private static final Map resolvedPaths = new java.util.HashMap<String, String>();

    public static String resolveExecutable(String executable) {
        if (resolvedPaths.containsKey(executable))
            return (String) resolvedPaths.get(executable);
        if (toolAliases.containsKey(executable)) {
            // The mongo list also holds the mongosh names, so a machine with only mongosh still
            // resolves a request for mongo to it.
            for (String altName : (List<String>) toolAliases.get(executable)) {
                altName = findInPath(altName);
                if (!Strings.isNullOrEmpty(altName)) {
                    resolvedPaths.put(executable, altName);
                    return altName;
                }
            }
        }

        // will return "" on failure
        return findInPath(executable);
    }

    public static String getMongoPath() {
        return resolveExecutable("mongo");
    }

    public static String getMongodumpPath() {
        return resolveExecutable("mongodump");
    }

    public static String getMongorestorePath() {
        return resolveExecutable("mongorestore");
    }

    public static String findInPath(String executable) {
        String path = Strings.nullToEmpty(System.getenv("PATH"));
        String[] pathSegments = path.split(File.pathSeparator);
        for (String segment : pathSegments)
        try {
            // Segments may be quoted, so each is unquoted before being joined with the file name;
            // a segment that throws is logged and skipped, and the search goes on.
            File file = Paths.get(TextUtils2.unquote(segment), executable).toFile();
            // A file counts only if it exists and the process may execute it; the first such match
            // in PATH order is returned as an absolute path.
            if (file.exists() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.warn(e, "Looking for {0} in {1}", executable, segment);
        }
        return "";
    }

}
