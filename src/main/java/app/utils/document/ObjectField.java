/*
 * A container field whose value is an ArrayList of child fields in insertion order. Beside it sits
 * bON, a lazily built array of the same children sorted with NameComparator. Insert and replace
 * give the incoming child this node as bOw and copy this node's bOv and bOz into it. Each method
 * that changes the list clears bON, so the next getSortedChildren or nextAlphabetical call
 * rebuilds it. Name lookup is a linear scan that returns the first match.
 */
package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.pmw.tinylog.Logger;

public class ObjectField extends BaseField {

    // children sorted by name, rebuilt lazily
    protected DocumentField[] bON;
    /**
     * This comparator is passed to Arrays.sort by this class and by the override in
     * DocumentField2.
     */
    protected NameComparator bOO;

    public ObjectField( String name ) {
        super( name, FieldType.OBJECT );
        bON = null;
        bOO = new NameComparator();
        value = new ArrayList<DocumentField>();
    }

    public ObjectField( DocumentField parent, String name ) {
        super( parent, name, FieldType.OBJECT );
        bON = null;
        bOO = new NameComparator();
        value = new ArrayList<DocumentField>();
    }

    public ObjectField( DocumentField parent, String name, FieldType type ) {
        super( parent, name, type );
        bON = null;
        bOO = new NameComparator();
        value = new ArrayList<DocumentField>();
    }

    public void addChild( DocumentField field ) {
        // Appends by inserting at the current size. add also routes through here, so a subclass
        // override of addChild, as in DocumentField2, sees every append.
        insertChild( ((ArrayList)value).size(), field );
    }

    public void insertChild( int index, DocumentField field ) {
        // Only the inserted field's own references are set here; its descendants are not visited.
        field.bOw = this;
        field.bOv = bOv;
        field.bOz = bOz;
        ((ArrayList)value).add(index,field);
        bON = null;
    }

    public boolean replaceChild( DocumentField current, DocumentField next ) {
        ArrayList list = (ArrayList)value;
        int size = list.size();
        for( int i = 0 ; i < size ; i++ ) {
            // The match is by identity, not equals. When current is absent, the list is unchanged
            // and false is returned.
            if ( list.get(i) == current ) {
                next.bOw = this;
                next.bOv = bOv;
                next.bOz = bOz;
                bON = null;
                list.set( i, next );
                return true;
            }
        }
        return false;
    }

    public boolean removeChild( DocumentField field ) {
        // bON is cleared even when nothing is removed. Removal itself uses equals through
        // ArrayList.remove.
        bON = null;
        return ((ArrayList)value).remove( field );
    }

    public boolean removeChildNamed( String name ) {
        ArrayList list = (ArrayList)value;
        int size = list.size();
        for( int i = 0 ; i < size ; i++ ) {
            DocumentField field = (DocumentField)list.get(i);
            // Only the first child with that name is removed; any later duplicates stay.
            if ( field.getName().equals(name) ) {
                list.remove( i );
                bON = null;
                return true;
            }
        }
        return false;
    }

    public Object getChildValue( String name ) {
        DocumentField field = getChild( name );
        if ( null == field ) {
            return null;
        }
        return field.getValue();
    }
    public Optional getChildValueOptional( String name ) {
        Object value = null;
        DocumentField field = getChild( name );
        if (field == null ) {
            return Optional.empty();
        }
        value = field.getValue();
        return Optional.ofNullable(value);
    }
    public Optional getChildStringOptional(String name) {
        String strValue = null;
        DocumentField field = getChild( name );
        if (field == null ) {
            return Optional.empty();
        }
        // A non-String value throws ClassCastException, and a null value makes Optional.of throw
        // NullPointerException.
        strValue = String.class.cast(field.getValue());
        return Optional.of(strValue);
    }

    @Override
    public void add( DocumentField field ) {
        addChild( field );
    }
    @Override
    public List getChildren() {
        // Returns the backing list itself. Changes made through it don't clear bON.
        return (List)value;
    }

    public DocumentField[] getSortedChildren() {
        if ( null == bON ) {
            sortChildren();
        }
        return bON;
    }

    protected void sortChildren() {
        ArrayList list = (ArrayList)value;
        bON = new DocumentField[0];
        // Passing a zero-length DocumentField array lets toArray allocate a correctly typed array.
        // Arrays.sort on objects is stable, so children with the same name keep their insertion
        // order.
        bON = (DocumentField[]) list.toArray( bON );
        Arrays.sort( bON, bOO );
    }

    @Override
    public boolean hasChildren() {
        return !((ArrayList)value).isEmpty();
    }

    @Override
    public int childCount() {
        return ((ArrayList)value).size();
    }

    @Override
    public DocumentField getChild( String name ) {
        Iterator iter = ((ArrayList)value).iterator();
        while( iter.hasNext() ) {
            DocumentField field = (DocumentField) iter.next() ;
            if ( field.name.equals( name ) ) {
                return field;
            }
        }
        return null;
    }

    public DocumentField nextField( DocumentField field ) {
        ArrayList list = (ArrayList)value;
        // Returns the child after field, or the one before it when field is last. With [a, b, c],
        // a gives b and c gives b; with only [a], a gives this container; a field not in the list
        // gives c.
        DocumentField previous = this;
        boolean next = false;
        Iterator iter = list.iterator();
        while( iter.hasNext() ) {
            DocumentField current = (DocumentField)iter.next();
            if ( next ) {
                return current;
            }
            if ( field == current ) {
                next = true;
            } else {
                previous = current;
            }
        }
        return previous;
    }

    /**
     * Same rule as nextField but over the name-sorted order.
     */
    public DocumentField nextAlphabetical( DocumentField field ) {
        // Rebuilds the sorted array first if a change has cleared it.
        if ( null == bON ) {
            sortChildren();
        }
        DocumentField previous = this;
        boolean next = false;
        for( DocumentField child : bON  ) {
            if ( next ) {
                return child;
            }
            if ( field == child ) {
                next = true;
            } else {
                previous = child;
            }
        }
        return previous;
    }

    public boolean hasChild( String name ) {
        return getChild( name ) != null;
    }

    @Override
    public void accept(DiffState state) {
        // This node is visited before its children, which are visited in insertion order and
        // recursively.
        super.accept(state);
        for( Iterator iter = ((List)value).iterator() ; iter.hasNext() ; ) {
            DocumentField child = (DocumentField) iter.next();
            child.accept(state);
        }
    }

    @Override
    public String toString() {
        List list = (List)value;
        int size = 0;
        // Only children that are not hidden are counted. For example, three children with one
        // hidden print "{ 2 fields }".
        for( Iterator iter = list.iterator() ; iter.hasNext() ; ) {
            DocumentField field  = (DocumentField)iter.next();
            if ( !field.isHidden() ) {
                size++;
            }
        }
        return "{ " + size + " fields }";
    }

    @Override
    public DocumentField copy() {
        // The copy has no parent; only name and type carry over. Each child is deep-copied and
        // attached through addChild.
        ObjectField copy = new ObjectField( name );
        copy.setType( getType() );
        for( Iterator iter = getChildren().iterator() ; iter.hasNext() ; ) {
            DocumentField child = (DocumentField)iter.next();
            copy.addChild( child.copy() );
        }
        return copy;
    }

    public static void registerConverters( XStream xstream ) {
        xstream.aliasType( "t3.utils.document.t", ObjectField.class);

        try {
            // Three alternative element names are registered for each of the two fields. A
            // NoSuchFieldException is logged and skips the rest of the block.
            xstream.aliasField("bgC", ObjectField.class, ObjectField.class.getDeclaredField("bON").getName());
            xstream.aliasField("bgD", ObjectField.class, ObjectField.class.getDeclaredField("bOO").getName());

            xstream.aliasField("bhE", ObjectField.class,ObjectField.class.getDeclaredField("bON").getName());
            xstream.aliasField("bhF", ObjectField.class,ObjectField.class.getDeclaredField("bOO").getName());

            xstream.aliasField("big", ObjectField.class,ObjectField.class.getDeclaredField("bON").getName());
            xstream.aliasField("bih", ObjectField.class,ObjectField.class.getDeclaredField("bOO").getName());
        }
        catch( NoSuchFieldException e2 ) {
            Logger.error( e2, "Field not found" );
        }

    }


    /* The same operations under the names the views call. */

    public List getFields() {
        // Returns the same backing list as getChildren.
        return getChildren();
    }
}
