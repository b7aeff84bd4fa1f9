package app.utils.docsview;

import app.utils.document.ContainerNode;

/**
 * Gets, sets and applies a field value, or applies a container node.
 */
public interface FieldValueSource
{
    FieldValue getFieldValue();

    void setFieldValue( FieldValue fieldValue );

    boolean hasFieldValue();

    void applyFieldValue( FieldValue fieldValue );

    void applyContainer( ContainerNode save );

}
