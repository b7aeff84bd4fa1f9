/*
 * Orders document fields by their name with case-sensitive String.compareTo. ObjectField and
 * DocumentField2 use it to sort children.
 */
package app.utils.document;

import java.util.Comparator;

public class NameComparator implements Comparator {

    public int compareByName(DocumentField o1, DocumentField o2) {
        return o1.name.compareTo( o2.name );
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        DocumentField o1 = (DocumentField)obj1;
        DocumentField o2 = (DocumentField)obj2;
        return compareByName( o1, o2 );
    }
}
