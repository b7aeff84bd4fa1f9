/*
 * Keeps a document field's child fields in an ordered list stored in the inherited value, and
 * names each child after its position. add, replace and setAt attach a child by setting its bOw,
 * bOv and bOy links from this array and giving it an index name. Lookups go either by position or
 * by matching that name. Removals leave the remaining names as they were, so renumber restores
 * index names after them. accept and copy walk the elements in list order.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class ArrayField extends BaseField {
	// hasChildren => has elements	

	public ArrayField(final String name) {
		super( name, FieldType.ARRAY);
		this.value = new ArrayList();
	}
	
	/**
	 * Fills the list with size placeholder ObjectFields, so getAt returns a field for every index
	 * below size; for size 3 the elements are named 0, 1 and 2.
	 */
	public ArrayField(final String name, final int size) {
		super( name, FieldType.ARRAY);
		this.value = new ArrayList(size);

		for (int i=0; i<size; ++i) {
			this.add(new ObjectField("placeholder"));
		}
		this.renumber();
		
	}
	
	/**
	 * The name is taken from the size before the append, so it equals the new element's index:
	 * adding to a two-element array names the child 2.
	 */
	public void add(final DocumentField child) {
		final List list = (ArrayList) this.value;
		child.bOw = this;
		child.bOv = this.bOv;
		child.bOy = this;
		child.name = String.valueOf(list.size());
		list.add(child);
	}

	/**
	 * Uses the old field's name as the index, not a position found by searching, so it relies on
	 * names matching indexes; a non-numeric name returns false and leaves the list untouched.
	 */
	public boolean replace(final DocumentField old, final DocumentField child) {
		final List list = (ArrayList) this.value;
		
		int i;
		try {
			 i = Integer.parseInt(old.getName());
		}
		catch (final NumberFormatException nfe) {
			return false;
		}
		list.set(i,child);
		child.bOw = this;
		child.bOv = this.bOv;
		child.bOy = this;
		child.name = String.valueOf(i);
		return true;
	}	
	
	/**
	 * Works like replace but parses the index straight from name, and the child is renamed to the
	 * parsed number, so "07" becomes "7".
	 */
	public boolean setAt(final String name, final DocumentField child) {
		final List list = (ArrayList) this.value;
		int i;
		try {
			 i = Integer.parseInt(name);
		}
		catch (final NumberFormatException nfe) {
			return false;
		}
		list.set(i,child);
		child.bOw = this;
		child.bOv = this.bOv;
		child.bOy = this;
		child.name = String.valueOf(i);
		return true;
	}	
	
	@Override
	public List getChildren() {
		return (List) this.value;
	}
	
	@Override
	public DocumentField getChild(final String name) {
		final List<DocumentField> list = (List<DocumentField>) this.value;
		for (final DocumentField field : list) {
			if (field.name.equals(name)) {
				return field;
			}
		}
		return null;
	}
	
	public List getElements() {
		return (List) this.value;
	}
	
	/**
	 * Indexes at or past the end give null instead of an exception.
	 */
	public DocumentField getAt(final int index) {
		final List list = (ArrayList) this.value;
		if (index>=list.size()) {
			return null;
		}
		else {
			return (DocumentField) list.get(index);
		}
	}
	
	/**
	 * A string that is not an integer gives null, the same as an index past the end.
	 */
	public DocumentField getAt(final String index) {
		int i;
		try {
			 i = Integer.parseInt(index);
		}
		catch (final NumberFormatException nfe) {
			return null;
		}
		return this.getAt(i);
	}
	
	public DocumentField first() {
		final List list = (ArrayList) this.value;
		return (list.isEmpty()?null:(DocumentField) list.get(0));
	}
	
	public DocumentField last() {
		final List list = (ArrayList) this.value;
		return (list.isEmpty()?null:(DocumentField) list.get(list.size()-1)); 
	}

	public DocumentField removeFirst() {
		final List list = (ArrayList) this.value;
		return (list.isEmpty()?null:(DocumentField) list.remove(0));
	}
	
	public DocumentField removeLast() {
		final List list = (ArrayList) this.value;
		return (list.isEmpty()?null:(DocumentField) list.remove(list.size()-1)); 
	}

	/**
	 * Unlike getAt, this also answers negative indexes with null.
	 */
	public DocumentField removeAt(final int index) {
		final List list = (ArrayList) this.value;
		if (index<0 || index>=list.size()) {
			return null;
		}
		return (DocumentField) list.remove(index);
	}

	public void clear() {
		((ArrayList) this.value).clear();
	}
	
	/**
	 * Compares by identity, so an equal but distinct field is not found and gives -1.
	 */
	public int indexOf(final DocumentField field) {
		final List list = (ArrayList) this.value;
		for (int i=0; i<list.size(); ++i) {
			if (list.get(i) == field) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public boolean hasChildren() {
		final List list = (ArrayList) this.value;
		return ( ! list.isEmpty() );
	}

	@Override
	public int size2() {
		final List list = (ArrayList) this.value;
		return list.size();
	}
	
	// names each element after its index
	public void renumber() {
		final List list = (ArrayList) this.value;
		int i = 0;
		for (final int size = list.size(); i < size; i++) {
			final DocumentField df = (DocumentField)list.get(i);
			df.setName(String.valueOf(i));
		}
	}
	
	@Override
	public void add2(DocumentField field) {
		this.add(field);
	}

	@Override
	public void accept(final DiffState ds) {
		super.accept(ds);
		final List<DocumentField> list = (List<DocumentField>) this.value;
		for (final DocumentField field : list) {
			field.accept(ds);
		}
	}	
	
	@Override
	public String toString() {

		int cnt = 0;
		for ( final Object elem : (List)this.value ) {
			if ( elem == null || ! ((DocumentField)elem).isHidden() ) {
				cnt++;
			} 
		}

		return "[ " + cnt + " elements ]";
	}
	
	// true only if there is at least one non-null element and all of them are objects
	public boolean allElementsObject() {
            boolean flag = false;
            List<DocumentField> elemets = this.getElements();
            for ( DocumentField element : elemets ) {
                    if ( element == null ) {
                            continue;
                    }
                    if ( element.getType() != FieldType.OBJECT ) {
                            return false;
                    }
                    flag = true;
            }
            return flag;
	}

	@Override
	public DocumentField copy() {
		final ArrayField f = new ArrayField( this.name );
		f.setType( this.getType() );
		final List<DocumentField> lf = this.getChildren();
		for ( final DocumentField n : lf ) {
			final DocumentField g = n.copy();
			f.add(g);
		}
		f.bOw = this.bOw;
		return f;
	}
}
