/*
 * Mutable holder of export source objects and four availability suppliers. Every supplier returns
 * false by default, so a flag stays off unless a caller such as ExportFeatureFactory replaces it.
 */
package t3.utils.export.source;

import java.util.function.Supplier;

import t3.utils.export.source2.AbstractExportSource;
import t3.utils.export.source2.CollectionSource;
import t3.utils.export.source2.WholeCollectionSource;

public class ExportFeatures {
    /**
     * The source fields start null, and nothing here assigns them.
     */
    public WholeCollectionSource options;
    public CollectionSource exporter;
    public AbstractExportSource resultsView;
    public AbstractExportSource restoreHandler;
    public Supplier<Boolean> entireCollectionAvailable = () -> {
        return false;
    };
    public Supplier<Boolean> queryAvailable = () -> {
        return false;
    };
    public Supplier<Boolean> currentCursorAvailable = () -> {
        return false;
    };
    public Supplier<Boolean> selectedDocumentsAvailable = () -> {
        return false;
    };

    public ExportFeatures() {
    }
}
