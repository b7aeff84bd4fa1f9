/*
 * Presents a Document as a SizedIterable whose size is its number of keys and whose iteration
 * yields its entries.
 */
package t3.utils.bson.codec;

import java.util.Iterator;

import org.bson.Document;

class DocumentAdapter implements SizedIterable
{
    final Document document;
    final DocumentAdapterFactory factory;

    DocumentAdapter(DocumentAdapterFactory factory, Document document)
    {
        this.factory = factory;
        this.document = document;
    }

    @Override
    public int getSize()
    {
        return document.size();
    }

    @Override
    public Iterator iterator()
    {
        // Iterates entrySet, so each element is a Map.Entry of key and value, in the document's
        // own key order.
        Iterator delegate = document.entrySet().iterator();
        return new DocumentIterator(this, delegate);
    }
}
