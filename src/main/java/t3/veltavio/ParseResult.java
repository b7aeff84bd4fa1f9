package t3.veltavio;

import app.utils.document.ArrayDetectionMode;
import t3.utils.export.strategy.NullFieldStrategy;
import t3.utils.export.strategy.BadFieldStrategy;

/**
 * Read access to the settings of a document-to-SQL conversion.
 */
public interface ParseResult {
    ArrayDetectionMode getArrayStrategy();

    boolean isAllowSubDocuments();

    BadFieldStrategy getBadFieldStrategy();

    NullFieldStrategy getNullFieldStrategy();
}
