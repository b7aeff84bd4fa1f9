/*
 * Contract for a component whose key order can be read, set, checked against the default and
 * applied, and which accepts a ContainerNode.
 */
package app.utils.docsview;

import app.utils.document.ContainerNode;

public interface FieldValueSource
{
    KeyOrder getSortOrder();

    void setKeyOrder( KeyOrder keyOrder );

    boolean isOrderDefault();

    void applySortOrder( KeyOrder keyOrder );

    void setDocument( ContainerNode save );

}
