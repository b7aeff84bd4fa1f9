package app.utils.document;

/**
 * The root of a field tree built from a whole document (index keys, options, sample documents).
 * It is a DocumentField2 under the name the index, export and schema code use, so a tree made
 * here goes everywhere a DocumentField2 does.
 */
public class DocumentTree extends DocumentField2 {

    public DocumentTree() {
        super();
    }

    public DocumentTree(String name, String idFieldName) {
        super(name, idFieldName);
    }

    /** A tree holding copies of the fields of the given document (null gives an empty tree). */
    public static DocumentTree of(DocumentField2 source) {
        DocumentTree tree = new DocumentTree();
        if (source != null) {
            for (Object child : source.getChildren()) {
                if (child instanceof DocumentField) {
                    tree.addChild(((DocumentField) child).copy());
                }
            }
        }
        return tree;
    }
}
