/*
 * A document root: an ObjectField forced to type DOCUMENT, with bOv set to itself. It remembers
 * the name of the child that holds its id, an order number, a flag set when a child is added, and
 * a display caption. Id lookups use getChild with the stored id name; path, flattening and
 * grouping requests go to the inherited resolvePath, resolveSegments, flattenNodes and
 * groupByPath. Most public methods below are alternative names for these few operations.
 * registerConverters maps several XStream element names onto the same four fields so XML written
 * under any of them loads here.
 */
package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.FieldValueHandler;

public class DocumentField2 extends ObjectField {

    // name of the child field holding the document id
    private String bEe;
    /**
     * bOq is the order number, kept through getOrder and setOrder; it starts at 0.
     */
    private int bOq;
    protected volatile boolean bOr = false; // set when a child is added
    public boolean flagged = false;

    public DocumentField2() {
        // create empty root field
        this( "", "" );
    }

    public DocumentField2( String name, String idFieldName) {
        super( name );
        this.bEe = idFieldName;
        // The document refers to itself through bOv. The type is set to DOCUMENT, replacing the
        // OBJECT type the ObjectField constructor assigns.
        this.bOv = this;
        this.type = FieldType.DOCUMENT;
        bOq = 0;
    }

    public DocumentField getIdField() {
        // This is a linear search of the direct children by name. It returns null when no child
        // has the id name; getIdValue, resolveIdValue and setIdValue treat that as having no id.
        return getChild( bEe );
    }

    public Object getIdValue() {
        DocumentField field = getIdField();
        if ( null == field ) {
            return null;
        }
        return field.getValue();
    }
    public Object resolveIdValue( FieldValueHandler handler ) {
        DocumentField field = getIdField();
        if ( null == field ) {
            return null;
        }
        return field.resolve( handler );

    }

    public String getIdFieldName() {
        return bEe;
    }

    public List getChildrenOfType( FieldType type, boolean recurse ) {
        // Direct children of the requested type come first in the list.
        List list = ((List<DocumentField>) getChildren())
                .stream()
                .filter( field -> field.getType() == type )
                .collect( Collectors.toList() );
        // With recurse, each BaseField child then appends the results of its own findAllByType, in
        // child order.
        if( recurse ) {
            List<DocumentField> objects = ((List<DocumentField>) getChildren()).stream().filter( child -> child instanceof BaseField ).collect( Collectors.toList() );
            for( DocumentField child : objects ) {
                list.addAll( ((BaseField)child).findAllByType( type ) );
            }
        }
        return list;
    }

    // keeps the id field first when it is the first child
    @Override
    protected void sortChildren() {
        ArrayList list = (ArrayList)value;
        bON = new DocumentField[0];
        bON = (DocumentField[]) list.toArray( bON );
        // When the first child in insertion order is the id field, sorting starts at index 1 so
        // the id stays at position 0. For example, [_id, b, a] gives [_id, a, b]. If the id field
        // isn't first, it is sorted by name with the rest.
        int start = 0;
        int end = list.size();
        if ( !list.isEmpty() ) {
            if ( ((DocumentField)list.get( 0 ) ).name.equals( bEe ) ) {
                start = 1;
            }
        }
        // The result stays cached in bON until an ObjectField change clears it.
        Arrays.sort( bON, start, end, bOO );
    }

    @Override
    public void addChild(DocumentField field) {
        // Only additions through addChild set the flag; add and attachChildren route here.
        // insertChild, replaceChild and the remove methods leave it unchanged, and nothing here
        // clears it.
        bOr = true;
        super.addChild(field);
    }

    public void setIdFieldName(String name) {
        this.bEe = name;
    }
    public int getOrder() {
        return bOq;
    }

    public void setOrder( int order ) {
        this.bOq = order;
    }

    public boolean isModified() {
        return bOr;
    }

    @Override
    public String getLabel() {
        return "";
    }

    public DocumentField2 copyDocument() {
        // can't use documentField copy since it won't set the root
        DocumentField2 copy = new DocumentField2();
        copy.bEe = bEe;
        copy.bOv = copy;
        copy.name = name;

        for( Iterator iter = getChildren().iterator() ; iter.hasNext() ; ) {
            DocumentField child  = (DocumentField) iter.next();
            // Each child is deep-copied and added through addChild, which makes the copy its
            // parent. Adding also sets the copy's modified flag whenever the source has children.
            copy.addChild( child.copy() );
        }
        return copy;
    }
    public static void registerConverters( XStream xstream ) {
        xstream.aliasType( "t3.utils.document.g", DocumentField2.class );

        try {
            // getDeclaredField throws NoSuchFieldException if a field is renamed, so each alias is
            // tied to a field that exists. On failure the error is only logged, and the remaining
            // aliases in the block are skipped.
            xstream.aliasField("aWq", DocumentField2.class, DocumentField2.class.getDeclaredField("bEe").getName());
            xstream.aliasField("bge", DocumentField2.class, DocumentField2.class.getDeclaredField("bOq").getName());
            xstream.aliasField("bgf", DocumentField2.class, DocumentField2.class.getDeclaredField("bOr").getName());
            xstream.aliasField("bgg", DocumentField2.class, DocumentField2.class.getDeclaredField("flagged").getName());

            xstream.aliasField("aXs", DocumentField2.class, DocumentField2.class.getDeclaredField("bEe").getName());
            xstream.aliasField("bhg", DocumentField2.class, DocumentField2.class.getDeclaredField("bOq").getName());
            xstream.aliasField("bhh", DocumentField2.class, DocumentField2.class.getDeclaredField("bOr").getName());
            xstream.aliasField("bhi", DocumentField2.class, DocumentField2.class.getDeclaredField("flagged").getName());

            xstream.aliasField("aXO", DocumentField2.class,DocumentField2.class.getDeclaredField("bEe").getName());
            xstream.aliasField("bhI", DocumentField2.class,DocumentField2.class.getDeclaredField("bOq").getName());
            xstream.aliasField("bhJ", DocumentField2.class,DocumentField2.class.getDeclaredField("bOr").getName());
            xstream.aliasField("bhK", DocumentField2.class,DocumentField2.class.getDeclaredField("flagged").getName());
        }
        catch( NoSuchFieldException e2 ) {
            Logger.error( e2, "Field not found" );
        }
    }

    @Override
    public DocumentField copy() {
        // Overriding copy means ObjectField.copy, when it copies a child document, produces a
        // DocumentField2 with its id name rather than a plain ObjectField.
        return copyDocument();
    }

    /* ---------------------------------------------------------------- the same document under
       the names its users call */

    // text shown for the document in trees, e.g. "(1) {_id : 42}"
    private String caption = "";

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        // Null is stored as an empty string, so getCaption never returns null.
        this.caption = caption == null ? "" : caption;
    }

    public void setTitle(String caption) {
        // setTitle, setDisplayName and setDisplayLabel all write the same caption.
        setCaption(caption);
    }

    public void setDisplayName(String caption) {
        setCaption(caption);
    }

    public void setDisplayLabel(String caption) {
        setCaption(caption);
    }

    /** The id value (the value of the id field). */
    public Object getId() {
        return getIdValue();
    }

    public String getIdKey() {
        return getIdFieldName();
    }

    /** The id value as the handler converts it. */
    @Override
    public Object resolve(FieldValueHandler handler) {
        // Overrides field-level resolve so a document resolves to its converted id value; it
        // returns null when there is no id field.
        return resolveIdValue(handler);
    }

    public Object extractId(FieldValueHandler handler) {
        return resolveIdValue(handler);
    }

    public boolean isDocument() {
        return getType() == FieldType.DOCUMENT;
    }

    /** Puts the field into this document as its content. */
    public void attachChildren(DocumentField descendants) {
        // The field is added as a single child through addChild, so the modified flag is set.
        addChild(descendants);
    }

    public DocumentField getField(String name) {
        return getChild(name);
    }

    public boolean hasField(String name) {
        return hasChild(name);
    }

    /** The value of the top-level field of that name. */
    public Object get(String name) {
        return getChildValue(name);
    }

    public DocumentField findField(String path) {
        // findField and resolve(String) both give the same result as resolvePath.
        return resolvePath(path);
    }

    public DocumentField resolve(String path) {
        return resolvePath(path);
    }

    public DocumentField getByPath(List names) {
        return resolveSegments(names);
    }

    public List getFieldTree() {
        return getChildren();
    }

    public List getRootFields() {
        return getChildren();
    }

    /** Every field of the document, containers before their content. */
    public List getAllFields() {
        // Every list variant here passes noWrap straight to flattenNodes, defaulting to false.
        return flattenNodes(false);
    }

    public List getAllFields(boolean noWrap) {
        return flattenNodes(noWrap);
    }

    public List getFields() {
        return flattenNodes(false);
    }

    public List getFields(boolean noWrap) {
        return flattenNodes(noWrap);
    }

    public List listFields(boolean noWrap) {
        return flattenNodes(noWrap);
    }

    public List flatten(boolean noWrap) {
        return flattenNodes(noWrap);
    }

    public int getFieldCount() {
        // The whole flattened list is built on each call just to count it.
        return flattenNodes(false).size();
    }

    public java.util.Map getFieldMap(boolean noWrap) {
        return groupByPath(noWrap);
    }

    /** Sets the value of the document's id field (nothing happens when it has none). */
    public void setIdValue(Object value) {
        DocumentField field = getIdField();
        if (field != null) {
            field.setValue(value);
        }
    }

    /** The top-level fields of the document. */
    public List<DocumentField> getAllChildren() {
        List<DocumentField> children = getChildren();
        // A fresh empty list is returned in place of null; adding to it does not reach the
        // document.
        return children == null ? new java.util.ArrayList<>() : children;
    }

    /** The value at the dotted path, if the document has that field. */
    public java.util.Optional<Object> findValue(String path) {
        DocumentField field = resolvePath(path);
        // Optional.empty covers both a missing path and a field whose value is null, so callers
        // can't tell these apart.
        return field == null ? java.util.Optional.empty() : java.util.Optional.ofNullable(field.getValue());
    }
}
