/*
 * DocumentCounter backed by a mutable package-visible field starting at zero.
 */
package t3.utils.importexport;

class SimpleDocumentCounter
        implements DocumentCounter
{
    int count = 0;
    @Override
    public int getCount() { return count; }
}
