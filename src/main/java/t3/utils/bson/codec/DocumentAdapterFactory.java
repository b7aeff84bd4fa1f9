/*
 * Wraps a Document in a DocumentAdapter; a non-null argument of any other type fails the cast with
 * ClassCastException.
 */
package t3.utils.bson.codec;

import org.bson.Document;

public class DocumentAdapterFactory implements AdapterFactory
{
    @Override
    public SizedIterable wrap(Object obj)
    {
        Document document = (Document) obj;
        return new DocumentAdapter(this, document);
    }
}
