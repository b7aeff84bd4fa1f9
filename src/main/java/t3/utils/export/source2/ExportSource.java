/*
 * Contract for items that can be exported: labels for the tree and dialogs, file and folder paths,
 * a map form for saving, and enumerateSources, which turns the item into named export jobs. The
 * defaults describe a non-scriptable, non-previewable, non-leaf, filterable source with no host
 * details. getTitle reuses the tree label, and collectSources drops the names from
 * enumerateSources.
 */
package t3.utils.export.source2;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.utils.AppFeature;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.export.NamedExportItem;

public interface ExportSource extends NamedExportItem
{

    boolean isFolderExport();

    default boolean isScriptable() { return (false); }

    default boolean isPreviewable() { return (false); }

    default String buildScript() { return (null); }

    default String formatQuery() throws Exception { return (null); }

    String getDisplayName();
    String getTreeLabel();

    StyledString getStyledLabel();

    UUID getConnectionId();

    String getDatabaseName();

    String getCollectionName();

    String getTypeName();

    String getDescription();

    Path resolveFilePath(String replacement);

    default Path resolveFolderPath(String replacement)
    {
        // By default the folder path equals the file path. FindQuerySource overrides it with a
        // folder named after the connection only.
        return (resolveFilePath(replacement));
    }

    /**
     * A source restored from a saved map without its data is stale.
     */
    default boolean isStale()
    {
        return (false);
    }

    /**
     * A leaf yields a single document source, exported into one file.
     */
    default boolean isLeaf()
    {
        return (false);
    }

    default boolean isServerBacked()
    {
        return (false);
    }

    default boolean isFilterable()
    {
        return (true);
    }

    default boolean isCollection()
    {
        return (false);
    }

    default String getConnectionStatus()
    {
        return (null);
    }

    default String getHostLabel()
    {
        return (null);
    }

    default String getHostDescription()
    {
        return (null);
    }

    default String getSuffix()
    {
        return (null);
    }

    Map toMap();

    default String getTableNameKey()  { return ("table_name"); }

    default boolean isValid() { return (true); }

    boolean isQuerySource();
    boolean isSchemaOnly();

    // the values of the enumerated (name, source) pairs
    default List collectSources(ExportRequest capture) throws Exception
    {
        // Every element must be a Pair, or the stream fails with ClassCastException.
        // Pair::getValue keeps the job and drops the name, so [("sales/orders", job)] becomes
        // [job].
        return (
                (List) ((List<Pair>) enumerateSources(capture)).
                        stream().
                        map(Pair::getValue).
                        collect(Collectors.toList())
        );
    }
    /**
     * Implementations return Pairs of a relative name and an export job. ServerSource uses
     * database/collection paths, and FindQuerySource uses an empty name.
     */
    List enumerateSources(ExportRequest capture) throws Exception;

    @Override
    default String getTitle()
    {
        return (getTreeLabel());
    }

    ExportNodeType getSourceType();

    default AppFeature getAppFeature()
    {
        return (null);
    }

    default String sanitizeFileName(String name, String replacement)
    {
        // on Windows, trailing dots and spaces are replaced
        if (!(name == null || replacement == null) && Platform2.isWindows())
        {
            // Only a name ending in a dot or a space is changed, and the trailing run of spaces
            // and dots goes to TextUtils2.replaceTrailingChars. A null name or replacement, or any
            // other platform, returns the name unchanged.
            if (name.endsWith(".") || name.endsWith(" "))
            {
                return (TextUtils2.replaceTrailingChars(name, replacement, Arrays.asList(' ', '.')));
            }
        }

        return (name);
    }
}
