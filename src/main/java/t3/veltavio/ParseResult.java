package t3.veltavio;

import app.utils.document.ArrayDetectionMode;
import t3.utils.export.strategy.AstNode;
import t3.utils.export.strategy.FieldBase;

/**
 * Read access to the settings of a document-to-SQL conversion.
 */
public interface ParseResult {
    ArrayDetectionMode getArrayStrategy();

    boolean isAllowSubDocuments();

    FieldBase getBadFieldStrategy();

    AstNode getNullFieldStrategy();
}
