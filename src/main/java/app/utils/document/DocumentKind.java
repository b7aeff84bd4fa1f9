/*
 * Builds a document of type ARRAY_DOCUMENT around an array field and makes this document the owner
 * of every nested field. Its own attachChildren does nothing, so children are attached only
 * through the parent class's version that the constructor calls. Merging, collapsing and name
 * exclusion all answer false.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * Document wrapping an array of documents; all nested fields are linked to it.
 */
public class DocumentKind extends DocumentField2
{

    public DocumentKind(ArrayField descendants)
    {
        this.type = FieldType.ARRAY_DOCUMENT;

        // we skip the overriding logic
        super.attachChildren( descendants );
        // Runs after attaching and walks breadth-first, taking items from the front, so each
        // element gets this document before its own children do; the array passed in is not itself
        // relinked.
        linkChildren( descendants );
    }

    @Override
    public void attachChildren( DocumentField descendants )
    {
        // disabled for this document type
    }

    public boolean isMergeable(DocumentField add, DocumentField to) {
        return false;
    }

    public boolean isCollapsible(DocumentField field) {
        return false;
    }

    public boolean isExcludedName(String name) {
        return false;
    }

    public ArrayField getElementTemplate() {
        // Expects value to be an ArrayList whose first item is an ArrayField; an empty list or
        // another type throws.
        return (ArrayField) ((ArrayList) value).get( 0 );
    }

    private void linkChildren( ArrayField descendants ) {

        List stack = new ArrayList();
        for (DocumentField child : (List<DocumentField>) descendants.getElements() ) {
            stack.add( child );
        }

        while (!stack.isEmpty()) {
            DocumentField p = (DocumentField) stack.remove( 0 );
            p.bOv = this;
            if (p instanceof ArrayField) {
                for (DocumentField c : (List<DocumentField>) ((ArrayField) p).getElements() ) {
                    stack.add( c );
                }
            } else if (p instanceof ObjectField) {
                for (DocumentField c : (List<DocumentField>) ((ObjectField) p).getChildren() ) {
                    stack.add( c );
                }
            }
        }
    }
}
