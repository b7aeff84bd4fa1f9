package t3.utils.export.source2;

import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.connman.Connection3;
import t3.utils.cursor.ScanResult;

/**
 * Creates a {@link ScanResult} for the given connection and scan settings.
 */
public interface QueryExportSource {
    /**
     * Implementations may build a new result on every call, as ArrayNode does.
     */
    ScanResult create(Connection3 connection, ScanSettings settings);
}
