/*
 * Iterates a DocumentAdapter's entries by forwarding hasNext and next to the wrapped iterator.
 * remove is not overridden, so Iterator's default applies and throws
 * UnsupportedOperationException.
 */
package t3.utils.bson.codec;

import java.util.Iterator;

class DocumentIterator implements Iterator
{
    final Iterator delegate;
    final DocumentAdapter owner;

    DocumentIterator(DocumentAdapter owner, Iterator delegate)
    {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public boolean hasNext()
    {
        return delegate.hasNext();
    }

    @Override
    public Object next()
    {
        return delegate.next();
    }
}
