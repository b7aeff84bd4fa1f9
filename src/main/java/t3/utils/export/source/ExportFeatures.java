package t3.utils.export.source;

import java.util.function.Supplier;

import t3.utils.export.source2.ActionPanel;
import t3.utils.export.source2.ChainSegment;
import t3.utils.export.source2.CollectionSource;
import t3.utils.export.source2.CollectionSource2;

/**
 * Which export scopes are available; each check is a supplier, so it is evaluated when asked and
 * defaults to unavailable.
 */
public class ExportFeatures {
    public CollectionSource2 options;
    public CollectionSource exporter;
    public ActionPanel resultsView;
    public ChainSegment restoreHandler;
    public Supplier entireCollectionAvailable = () -> {
        return false;
    };
    public Supplier queryAvailable = () -> {
        return false;
    };
    public Supplier currentCursorAvailable = () -> {
        return false;
    };
    public Supplier selectedDocumentsAvailable = () -> {
        return false;
    };

    public ExportFeatures() {
    }
}
