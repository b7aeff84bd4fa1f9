/*
 * Stores MongoDB-style connection entries in versioned list files through ConnectionStoreBase. It
 * supplies the legacy file names to search, a format-change message and an encryption pass over
 * entries before they are persisted. It also builds a most-recently-used ordering of connections.
 * While doing so it takes over and then deletes a legacy recent-connections file, adjusting the
 * stored recent-connections limit.
 */
package app.utils.connman.connections;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.model.ShareableResource;
import app.utils.AppPaths;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection4;
import app.utils.settings.AppProperties;
import t3.utils.ai.passwords.ConnectionRegistry;

public class MongoConnectionsStore extends ConnectionStoreBase<Connection4> {

    public MongoConnectionsStore() {
        // The no-argument form uses no shell and loads connections right away.
        this(null, true);
    }

    public MongoConnectionsStore(boolean loadConnections) {
        this(null, loadConnections);
    }

    public MongoConnectionsStore(Shell shell, boolean loadConnections) {
        // The prefix and suffix used here match the newest-format names returned by
        // getDefaultSourceFiles.
        super(shell, "studio3t.connections.v", ".list");
        if (loadConnections) {
            // Loading is eager, so a store built with true has already read its entries when the
            // constructor returns.
            getConnections();
        }
    }

    public MongoConnectionsStore(Shell shell, boolean loadConnections, String fileNamePrefix) {
        super(shell, fileNamePrefix, ".list");
        if (loadConnections) {
            getConnections();
        }
    }

    @Override
    protected List getDefaultSourceFiles () {
        List paths = Lists.newArrayList();
        // Candidates are listed newest first: versions 41 down to 19, then v13, then the older
        // unprefixed names. For example, the first path added is the file for version 41.
        for (int i = 41; i >= 19; i--) {
            paths.add(AppPaths.getHomeRoamingFile(
                    "studio3t.connections.v" + i + ".list"));
        }
        paths.add(AppPaths.getHomeRoamingFile("studio3t.connections.v13.list"));

        paths.add(AppPaths.getHomeRoamingFile("connections.v12.list"));
        paths.add(AppPaths.getHomeRoamingFile("connections.v11.list"));
        paths.add(AppPaths.getHomeRoamingFile("connections.v10.list"));
        paths.add(AppPaths.getHomeRoamingFile("connections.v9.list"));
        paths.add(AppPaths.getHomeRoamingFile("connections.v8.list"));
        paths.add(AppPaths.getHomeRoamingFile("connections.v7.list"));
        paths.add(AppPaths.getHomeRoamingFile("connections.v6.list"));

        // The oldest formats live in the data directory directly under the user's home rather than
        // in the roaming location.
        String root = System.getProperty("user.home");

        paths.add(Paths.get(root, AppPaths.DATA_DIR_NAME, "connections.v5.list"));
        paths.add(Paths.get(root, AppPaths.DATA_DIR_NAME, "connections.v4.list"));
        paths.add(Paths.get(root, AppPaths.DATA_DIR_NAME, "connections.v3.list"));
        paths.add(Paths.get(root, AppPaths.DATA_DIR_NAME, "connections.v2.list"));
        paths.add(Paths.get(root, AppPaths.DATA_DIR_NAME, "connections.list"));
        return paths;
    }

    @Override
    protected String getFormatChangedMessage () {
        return "The format of the connection settings shared with other tools "
                + "from your Acme suite has changed. You may still use this application "
                + "in the current version but you won't be able to see any changes made "
                + "with tools you already upgraded.";
    }

    /**
     * Reads (if present on disk) the number of recent connections
     * as per the legacy behaviour from the recent.connections file
     *
     * @return the number of entries of the file, if it could be read
     */
    private Optional<Integer> readRecentCount() {
        final Path recentPath = AppPaths.getHomeRoamingFile("recent.connections");
        if (recentPath != null && Files.exists(recentPath)) {
            try {
                // The count is the number of lines in the file; an empty file yields
                // Optional.of(0) rather than empty.
                return Optional.of((int) FileUtils.readLines(recentPath.toFile(), StandardCharsets.UTF_8)
                    .stream()
                    .filter(Objects::nonNull)
                    .count());
            } catch (IOException ex) {
                Logger.error(ex, "Failed to read legacy read.connections file");
            }
        }
        // Empty means the file was absent, its path was null or reading it failed.
        return Optional.empty();
    }

    /**
     * Deletes the recent.connections file when present
     */
    private void deleteRecentFile() {
        final Path recentPath = AppPaths.getHomeRoamingFile("recent.connections");
        if (recentPath != null && Files.exists(recentPath)) {
            try {
                Files.delete(recentPath);
            } catch (IOException ex) {
                Logger.error(ex, "Failed to remove recent.connections file");
            }
        }
    }

    public List loadSortedConnections () {
        final Optional<Integer> recentCount = readRecentCount();

        // Entries come from the ConnectionManager2 singleton's store; null entries and folder
        // items are dropped before counting and sorting.
        final List<ShareableResource> filtered = ConnectionManager2.getInstance()
                .getStore()
                .getAllConnectionInfos()
                .stream()
                .filter(Objects::nonNull)
                .filter(item -> !item.getMetadata().isFolder())
                .toList();

        // If the legacy recent.connections file exists, take over its number of entries and delete it
        if (recentCount.isPresent()) {
            // The number only becomes the new limit when it is at most 8
            final int recentCountVal = recentCount.get();
            // For example, a legacy file of 5 lines sets the limit to 5 and saves it, while one of
            // 12 lines leaves the limit unchanged. In both cases the file is then deleted, so this
            // branch runs at most once while the file stays removed.
            if (recentCountVal <= 8) {
                AppProperties.getInstance().setRecentConnectionsLimit(recentCountVal);
                AppProperties.getInstance().saveProperties();
            }
            deleteRecentFile();
        }
        else {
            // Without the legacy file, the limit is reset to 0 (the default) when no connection
            // has a last-used time and the stored limit differs from that.
            final int connectionCount = (int) filtered.stream().filter(value -> Connection2.readLastAccessed(value.getMetadata().getResourceId()) != null).count();
            if (AppProperties.getInstance().getRecentConnectionsLimit() != connectionCount) {
                // For example, a stored limit of 5 with no used connections is reset to 0, while a
                // limit of 5 with 3 used connections is left alone.
                if (connectionCount == 0) { // Default value
                    AppProperties.getInstance().setRecentConnectionsLimit(0);
                    AppProperties.getInstance().saveProperties();
                }
            }
        }

        try {
            // Most recently used first; connections without a last-used time go last.
            final List result = filtered.stream()
                    .sorted((o1, o2) -> {
                        final Instant connLastUsedA = Connection2.readLastAccessed(o1.getMetadata().getResourceId());
                        final Instant connLastUsedB = Connection2.readLastAccessed(o2.getMetadata().getResourceId());
                        if (connLastUsedA == null && connLastUsedB == null) {
                            return 0;
                        }
                        if (connLastUsedA == null) {
                            return 1;
                        }
                        if (connLastUsedB == null) {
                            return -1;
                        }
                        return connLastUsedB.compareTo(connLastUsedA);
                    })
                    .collect(Collectors.toList());
            return result;
        } catch (Exception e) {
            Logger.error(e, "Could not read sorted connections");
            return new ArrayList();
        }
    }

    @Override
    protected void persistEntries (List entries) {
        // Each entry is assumed to be a Connection4; any other type makes the cast fail.
        for (Connection4 item: ((List<Connection4>)entries)) {
            // Each entry is handed to the registry's encryptSettings one by one, in list order.
            ConnectionRegistry.getInstance().encryptSettings(item);
        }
    }
}
