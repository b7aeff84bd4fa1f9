/*
 * Models one node in a tree of document fields: each node holds a name, a FieldType, a value, a
 * link to its parent and one to its owning document, plus flags for locking, hiding, comparison
 * state, pairing, linking and search highlighting. Upward navigation walks the parent chain to
 * build dotted paths that stop below the document root, or to find attachments. Downward lookup
 * splits a path into segments and descends through getChild for objects and getAt for arrays; a
 * plain field has no children. Text and regex search run over the display text from BsonUtils.
 * Many later methods are alternate names that delegate to the core accessors.
 */
package app.utils.document;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.TextUtils2;
import app.utils.FieldValueHandler;
import t3.utils.endpoint.Endpoint;
import t3.utils.uuid.BsonUtils;

public class DocumentField
{
    // path segment that stands for any array element
    public static final String bOt = "$";

    // attachments keyed by class
    private Map bOu = null;
    // field type
    protected FieldType type;
    // property name
    protected String name;
    // value of the property
    protected Object value;
    // the containing root document if one exists
    protected DocumentField2 bOv = null;
    // for access to the containing object (and up to the document)
    protected DocumentField bOw = null;
    // locked flag
    protected boolean bOx = false;
    // hidden flag
    protected boolean Kh = false;
    // note text
    protected String bge = "";
    // array item definition
    protected ArrayField bOy = null;
    // comparison mode
    protected DiffState bOz = DiffState.IDENTICAL;
    // pairing endpoint
    private Endpoint bOA;
    // flagged state
    private boolean bOB;
    // linked field
    private DocumentField bOC;

    /**
     * Writes type (as its description), name and value in that insertion order; parent, document,
     * flags, note and attachments are left out, and a null type throws NullPointerException.
     */
    public Map toMap() {
        Map m = new LinkedHashMap();
        m.put("type", type.getDescription());
        m.put("name", name);
        m.put("value", value);
        return m;
    }
    /**
     * Reads the three keys toMap writes and parses the type with FieldType.fromString; the rebuilt
     * field has no parent or document, and a non-String type or name entry fails the cast.
     */
    public static DocumentField fromMap( Map m ) {
        FieldType type = FieldType.fromString( (String) m.get("type") );
        String name = (String) m.get("name");
        Object value = m.get("value");
        return new DocumentField(name, type, value);
    }

    /**
     * Parent and document stay null; fromMap and shallowCopy build their fields through this form.
     */
    public DocumentField(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    public DocumentField(String name, FieldType type, Object value) {
        this(name, type);
        this.value = value;
    }

    /**
     * Only sets the upward link: the field is not added to the parent's children here, and the
     * owning document stays null until setDocument is called.
     */
    public DocumentField(DocumentField parent, String name, FieldType type) {
        this.bOw = parent;
        this.name = name;
        this.type = type;
    }

    public DocumentField(DocumentField parent, String name, FieldType type, Object value) {
        this.bOw = parent;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * Changes only the upward link; the owning document and the child lists of the old and new
     * parents are left as they are.
     */
    public void setParent(DocumentField parent) {
        this.bOw = parent;
    }

    /**
     * Looks only at this field's own map, not at ancestors; returns empty when nothing was stored
     * under that exact class key.
     */
    public Optional getAttachment( Class c ) {
        return Optional.ofNullable( (bOu != null) ? bOu.get( c ) : null );
    }

    /**
     * Find the attachment in the hierarchy (use the nearest if any)
     */
    public Optional findAttachment( Class c ) {
        // walk up the tree to find the nearest one above us
        DocumentField p = this;
        // Starts at this field itself, so its own attachment wins; e.g. with attachments on both
        // the parent and the grandparent, the parent's is returned.
        while (p != null) {
            Optional a = p.getAttachment(c);
            if (a.isPresent()) {
                return a;
            }
            p = p.getParent();
        }
        return Optional.empty();
    }

    public Object getOrCreateAttachment(Class c, Supplier supplier) {
        ensureAttachments();
        // ConcurrentHashMap.computeIfAbsent calls the supplier only when nothing is stored for c,
        // atomically; if the supplier returns null, nothing is stored and null is returned.
        return bOu.computeIfAbsent( c, a -> supplier.get() );
    }

    public void setAttachment( Class c, Object a ) {
        ensureAttachments();
        bOu.put( c, a );
    }

    /**
     * Synchronized so that two threads storing the first attachment at once cannot each install
     * their own map and lose the other's entry.
     */
    private synchronized void ensureAttachments() {
        if ( bOu == null ) {
            bOu = new ConcurrentHashMap();
        }
    }

    public FieldType getType() {
        return type;
    }

    public void setType( FieldType type ) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public Object accept(FieldValueHandler handler) {
        // The handler decides how this field becomes a raw value; resolve, toBson and toBsonValue
        // all end here.
        return handler.getRawValue(this);
    }


    public void setValue( Object value ) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DocumentField getParent() {
        return bOw;
    }

    /**
     * Return the most remote ancestor (returns this field if it has no parent)
     */
    public DocumentField getTopAncestor() {
        // Unlike getPath, this does not stop at a document; it climbs past it to the last field
        // that has no parent.
        DocumentField p = this;
        while (p != null && p.getParent() != null) {
            p = p.getParent();
        }
        return p;
    }

    public boolean isMultiValued() {
        // True only when getChildren is non-empty, so an ARRAY or OBJECT field with no children
        // counts as single-valued.
        return hasChildren();
    }

    /**
     * Is this a descendant of the given field
     */
    public boolean hasAncestor( DocumentField a ) {
        // Starts from the parent, so a field is never its own ancestor; the test uses identity, so
        // an equal but separate field does not match.
        DocumentField p = bOw;
        while (p != null) {
            if (p == a) {
                return true;
            }
            p = p.bOw;
        }
        return false;
    }

    /**
     * Return the number of elements of an array or properties of an object
     */
    public int getChildCount() {
        return childCount();
    }

    public DocumentField getChild( String name ) {
        // A plain field has no named children and returns null; the path resolvers call this only
        // on ObjectField instances.
        return null;
    }

    /**
     * Get a list of objects at the same level
     *
     */
    public Collection getSiblings()
    {
        Collection siblings = new ArrayList();

        // Requires a parent: with none, bOw is null and this throws NullPointerException. This
        // field is excluded by identity, so every other child, even one with the same name, is
        // kept.
        for ( DocumentField field : bOw.getChildren() )
        {
            if ( field instanceof DocumentField && field != this )
            {
                siblings.add( field );
            }
        }

        return siblings;
    }

    public boolean isLocked() {
        return bOx;
    }


    public void setLocked(boolean locked) {
        this.bOx = locked;
    }

    public boolean isHidden() {
        return Kh;
    }

    public void setHidden( boolean hidden ) {
        this.Kh = hidden;
    }

    public String getNote() {
        return bge;
    }

    public void setNote(String note) {
        this.bge = note;
    }

    public DocumentField2 getDocument() {
        return bOv;
    }

    public Object getDocumentStart() {
        // The owning document's id field; null when this field belongs to no document.
        return (bOv != null) ? bOv.getIdField() : null;
    }

    public Object getDocumentEnd() {
        // The owning document's id value rather than its field; null without a document.
        return (bOv != null) ? bOv.getIdValue() : null;
    }

    /**
     * The _id value of the document this field belongs to (for a document: its own _id); null when
     * the field is not part of a document or the document has no _id.
     */
    public Object getIdValue() {
        return (bOv != null) ? bOv.getIdValue() : null;
    }

    /**
     * This field as a document: a document itself, or a new document holding copies of this
     * field's children (e.g. an embedded object read as a filter).
     */
    public DocumentField2 asDocumentField2() {
        // A document is returned as is, not copied, so changes to the result affect this field.
        if ( this instanceof DocumentField2 ) {
            return (DocumentField2) this;
        }
        DocumentField2 doc = new DocumentField2();
        List<DocumentField> children = getChildren();
        if ( children != null ) {
            for ( DocumentField child : children ) {
                // Each child is copied, so the new document shares no nodes with this tree; for a
                // plain field getChildren is empty and the document comes back with no children.
                doc.addChild( child.copy() );
            }
        }
        return doc;
    }

    public Object visitDocument( FieldValueHandler handler ) {
        // Resolves the whole owning document with the handler, not this field alone.
        return (bOv != null) ? bOv.resolve( handler ) : null;
    }

    /**
     * Get the "path" to root as a string
     */
    public String getPath() {

        // Builds from right to left, prepending a dot and each ancestor's name until a document or
        // the top is reached, so the document's own name never appears; e.g. city under address
        // under a document gives address.city.
        StringBuilder path = new StringBuilder( name );
        DocumentField parent = this.bOw;

        while (parent != null && !(parent instanceof DocumentField2)) {
            path.insert( 0, '.' );
            path.insert( 0, parent.name );
            parent = parent.bOw;
        }

        return path.toString();
    }

    /**
     * Get the "path" to root as a list of names
     */
    public List getPathNames() {
        // Same walk as getPath but collects names, e.g. [address, city]; a field directly under a
        // document gives a one-element list.
        List path = new ArrayList();
        path.add( name );

        DocumentField parent = this.bOw;
        while (parent != null && !(parent instanceof DocumentField2)) {
            path.add( 0, parent.name );
            parent = parent.bOw;
        }

        return path;
    }

    /**
     * Get elements in the path (not including the document root)
     */
    public List<DocumentField> getPathNodes() {
        // Collects the nodes themselves, from the top-level field down to this one;
        // resolvePathRange can take such a list to find the matching field in another tree.
        List path = new ArrayList();
        path.add( this );

        DocumentField parent = this.bOw;
        while (parent != null && !(parent instanceof DocumentField2)) {
            path.add( 0, parent );
            parent = parent.bOw;
        }
        return path;
    }
    
    public boolean isDocumentChild() {
        // Decided by the parent's FieldType, not by its Java class.
        return bOw != null && bOw.getType() == FieldType.DOCUMENT;
    }

    public boolean isAtDocumentPath() {
        // Compares the full dotted path with the document's id field name; e.g. if that name is
        // _id, a top-level _id field matches but meta._id does not. False without a document.
        String path = getPath();
        if ( getDocument() == null ) {
            return false;
        }
        String docName = getDocument().getIdFieldName();
        return path.equals(docName);
    }

    public boolean isArrayElement() {
        // Decided by the parent's FieldType; isArrayItem, isArrayIndex and isAnonymous all return
        // this result.
        return bOw != null && bOw.getType() == FieldType.ARRAY;
    }

    public ArrayField getDefinition() {
        return bOy;
    }

    public DiffState getComparisonMode() {
        return bOz;
    }

    public void setComparisonMode( DiffState mode) {
        bOz = mode;
    }

    public Endpoint getPairing() {
        return bOA;
    }

    public void setPairing( Endpoint ep ) {
        this.bOA = ep;
    }

    public void resetComparisonMode( DiffState mode ) {
        bOz = mode;
    }

    public DocumentField getLinked() {
        return bOC;
    }

    public void setLinked( DocumentField linked ) {
        this.bOC = linked;
    }

    public boolean isFlagged() {
        return bOB;
    }

    public void setFlagged( boolean flagged ) {
        this.bOB = flagged;
    }

    /**
     * Resolve the path from the given start index to the end of the segments.
     *
     * @return the field at the end of the chain, or null if not found
     */
    public DocumentField resolvePathFrom( List segments, int startAt ) {
        // segments must not be null here, because its size is read before resolvePathRange reaches
        // its null check.
        return resolvePathRange( segments, startAt, segments.size() );
    }

    /**
     * Resolve the path to the given range of segments.
     *
     * @return the field at the end of the chain, or null if not found
     */
    public DocumentField resolvePathRange( List<DocumentField> segments, int startAt, int endAt ) {

        // A null list means no traversal, so the field itself is returned.
        if ( segments == null ) {
            // not traversing
            return this;
        }

        DocumentField field = this;

        // endAt is clamped to the list size, so a value past the end does no harm; a startAt at or
        // past the limit skips the loop and returns this field.
        int valid = Math.min( segments.size(), endAt);

        for ( int i = startAt; i < valid; i++ ) {
            DocumentField p = segments.get( i );
            // Each segment is matched by its name: a child name for objects, the argument to getAt
            // for arrays; any other kind of field has nothing to descend into.
            if ( field instanceof ObjectField ) {
                field = field.getChild( p.name );
            } else if ( field instanceof ArrayField ) {
                field = ((ArrayField) field).getAt( p.name );
            } else {
                field = null;
            }
            // The found field must also have the segment's type; e.g. segments [address: OBJECT,
            // city: STRING] give null where address is an ARRAY in this tree.
            if ( field == null || field.getType() != p.type) {
                return null;
            }
        }
        return field;
    }

    public DocumentField resolveSegments( List segments ) {
        // An empty list resolves to the field itself.
        if (segments.isEmpty()) {
            return this;
        }
        DocumentField current = this;
        for ( int i = 0; i < segments.size(); i++) {
            String segment = (String) segments.get(i);
            // skip element markers
            if ( segment.equals( bOt ) ) {
                continue;
            }
            if ( current instanceof ObjectField ) {
                current = current.getChild( segment );
            } else if ( current instanceof ArrayField ) {
                current = ((ArrayField) current).getAt( segment );
            } else {
                // A leaf cannot be descended into, so any remaining segment makes the lookup fail.
                current = null;
            }
            if ( current == null ) {
                return null;
            }
        }
        return current;
    }

    public DocumentField resolvePath( String path) {

        if (path == null) {
            return null;
        }

        // Splits on literal dots, so a name that contains a dot cannot be reached; String.split
        // drops trailing empty pieces, so address. resolves like address.
        List segments = Arrays.asList( path.split("\\.") );
        return resolveSegments( segments );
    }

    public Object getValueAt( String path) {
        if (path == null) {
            return null;
        }
        
        List segments = Arrays.asList( path.split("\\.") );
        DocumentField field = resolveSegments( segments );
        // null comes back both for an unresolved path and for a field whose value is null; callers
        // cannot tell the two apart.
        return (field == null)
                ? null
                : field.getValue();
    }

    public DocumentField getComparisonRoot()
    {
        // Only for states in DiffState.ONE_SIDE_ONLY: climbs while the parent has the same state
        // and returns the highest field in that run; e.g. state X here and on the parent,
        // IDENTICAL on the grandparent, gives the parent. Other states give null.
        if ( bOz != null && DiffState.ONE_SIDE_ONLY.contains( bOz ))
        {
            DocumentField cursor = this;
            while ( cursor.bOw != null && bOz.equals( cursor.bOw.bOz ) )
            {
                cursor = cursor.bOw;
            }
            return cursor;
        }
        return null;
    }

    public boolean isValueEqual( DocumentField otherField ) {
        if (otherField == null) {
            return false;
        }
        // Patterns are compared by source text and flags, since Pattern itself compares by
        // identity; the same source compiled with different flags is unequal.
        if ((value instanceof Pattern)) {
            if ( otherField.value instanceof Pattern) {
                Pattern x = (Pattern) value;
                Pattern y = (Pattern) otherField.value;
                return x.flags() == y.flags() && x.pattern()
                        .equals( y.pattern() );
            } else {
                return false;
            }
        } else if ((value instanceof byte[])) {
            // byte arrays are compared by content with Arrays.equals, since array equals compares
            // identity.
            if ( otherField.value instanceof byte[]) {
                return Arrays.equals( (byte[]) value, (byte[]) otherField.value );
            } else {
                return false;
            }
        } else {
            // Two null values count as equal. The branch is chosen from this field's value alone,
            // so a String here against a Pattern there falls to Objects.equals and gives false.
            return Objects.equals( value, otherField.value );
        }
    }

    public boolean isEmpty() {
        // Only null, an empty String, a zero-length Object[] and an empty Collection count as
        // empty; 0, false and an empty byte[] (not an Object[]) are not empty.
        if ( value == null ) {
            return true;
        }
        if ( value instanceof String ) {
            return ((String) value).isEmpty();
        }
        if ( value instanceof Object[] ) {
            return ((Object[]) value).length == 0;
        }
        if ( value instanceof Collection ) {
            return ((Collection) value).isEmpty();
        }
        return false;
    }
    public final boolean isNotEmpty() {
        return !isEmpty();
    }

    @Override
    public String toString() {
        // A null value prints as the text null instead of throwing.
        return value == null
                ? "null"
                : value.toString();
    }

    /**
     * Get the direct children (none for a plain field)
     */
    public List<DocumentField> getChildren() {
        // A new empty list on each call, so a caller that adds to it does not change this field.
        return Lists.newArrayList();
    }

    public List getDescendants() {
        // Collects the traverser's pre-order sequence from this field into a new list.
        return Lists.newArrayList(new DocumentTraverser( this ).preOrderTraversal( this ));
    }

    public List getLeaves() {
        List kids = new ArrayList();
        // Leaves are decided by type, not by child count: an ARRAY, OBJECT or DOCUMENT with no
        // children adds nothing, and a field of any other type is returned as one leaf.
        if ( !isLeaf() ) {
            for ( DocumentField c : getChildren() ) {
                kids.addAll( c.getLeaves() );
            }
        } else {
            kids.add( this );
        }
        return kids;
    }

    public boolean isDocumentRoot() {
        return getDocument() == this;
    }

    public boolean isLeaf() {
        // Only DOCUMENT, ARRAY and OBJECT are containers; every other type, including MULTIPLE, is
        // a leaf. A null type throws NullPointerException.
        return !getType().equals(FieldType.DOCUMENT) &&
                !getType().equals(FieldType.ARRAY) &&
                !getType().equals(FieldType.OBJECT);
    }

    private String toText( boolean caseSensitive ) {
        String s = new BsonUtils().getDisplayValue( this );
        if ( !caseSensitive) {
            s = s.toLowerCase( Locale.ROOT );
        }
        return s;
    }

    
    public Object applyTextSearch( String searchText, boolean caseSensitive, StringPairFunction func ) {
        // The search text is lowercased the same way as the field text, so both sides compare in
        // one case; a null search text throws here when the search ignores case.
        searchText = caseSensitive ? searchText : searchText.toLowerCase( Locale.ROOT );
        return func.apply( searchText, toText( caseSensitive ) );
    }

    public boolean containsText(String searchText, boolean caseSensitive) {
        try {
            // Any exception, such as a null search text or a result that is not a Boolean, gives
            // false instead of propagating.
            Object result = applyTextSearch( searchText, caseSensitive, (s1, s2) -> s2.contains( s1 ) );
            return (Boolean) result;
        } catch ( Exception ex ) {
            return false;
        }
    }

    /**
     * Get the starting and ending positions of all occurrences of a search string
     */
    public List findTextMatches(String searchText, boolean caseSensitive) {
        List matches = new ArrayList();
        // Blank text (null, empty or only whitespace) returns an empty list before any search.
        if ( StringUtils.isBlank(searchText)) {
            return matches;
        }
        try {
            // Positions come from TextUtils2.findOccurrences over the display text, lowercased
            // when case is ignored; any exception returns the empty list.
            Object result = applyTextSearch( searchText, caseSensitive, (s1, s2) -> TextUtils2.findOccurrences( s2, s1 ) );
            return (List) result;
        } catch ( Exception ex ) {
            return matches;
        }
    }


    /**
     * Get the starting and ending positions of all matches of a regular expression
     */
    public List findRegexMatches(String pattern, boolean caseSensitive) {
        List matches = new ArrayList();
        if (StringUtils.isBlank( pattern )) {
            return matches;
        }
        // Compiled outside the try, so an invalid pattern throws PatternSyntaxException to the
        // caller. UNICODE_CHARACTER_CLASS makes classes such as \w and \d match Unicode letters
        // and digits.
        Pattern p;
        if ( caseSensitive ) {
            p = Pattern.compile( pattern, Pattern.UNICODE_CHARACTER_CLASS );
        } else {
            p = Pattern.compile( pattern,  (Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS ) );
        }

        BsonUtils convertor = new BsonUtils();
        try {
            // Unlike findTextMatches, the display text is never lowercased; case is handled by the
            // pattern flag alone.
            Matcher matcher = p.matcher( convertor.getDisplayValue( this ) );
            while ( matcher.find() ) {
                // Each match is stored as (start, end) with end exclusive; e.g. a+ on baaab gives
                // (1, 4).
                matches.add( new Pair<>( matcher.start(), matcher.end() ) );
            }
            return matches;
        } catch ( Exception ex ) {
            return matches;
        }
    }

    public DocumentField shallowCopy() {
        // Keeps only the name, the type and the value reference; the value object is shared, not
        // cloned, and parent, document, flags, note and attachments are not carried over.
        DocumentField copy = new DocumentField( name, type);
        copy.value = value;

        return copy;
    }

    /* ---------------------------------------------------------------- search highlighting */

    // set while the field is shown as a search match
    private boolean highlighted;
    private boolean matched;
    private boolean matchCase;
    private String searchText = "";

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        // null becomes the empty string, so getSearchText never returns null.
        this.searchText = searchText == null ? "" : searchText;
    }

    public boolean matches(String searchText, boolean caseSensitive) {
        // Same result as containsText, including false on any exception.
        return containsText(searchText, caseSensitive);
    }

    /** The next field up the tree that can show the match: the parent. */
    public DocumentField getNextMatch() {
        return getParent();
    }

    /* ---------------------------------------------------------------- names, types and states */

    public String getLabel() {
        return name;
    }

    public String getFieldName() {
        return name;
    }

    public void rename(String newName) {
        setName(newName);
    }

    public FieldType getFieldType() {
        return type;
    }

    public FieldType getMongoType() {
        return type;
    }

    public boolean isArray() {
        // Checks the type only, so any field of type ARRAY counts, whatever its class.
        return type == FieldType.ARRAY;
    }

    public void setIntValue(int value) {
        // The int is autoboxed and stored as an Integer value.
        setValue(value);
    }

    public DiffState getDiffState() {
        return getComparisonMode();
    }

    public DiffState getState() {
        return getComparisonMode();
    }

    public void setDiffState(DiffState state) {
        setComparisonMode(state);
    }

    public void setState(DiffState state) {
        setComparisonMode(state);
    }

    /** Sets the state; containers also set it on everything below them. */
    public void accept(DiffState state) {
        // Here only this field's own state changes; setSubtreeDiffState goes through accept, so an
        // override of accept in a subclass changes both.
        setComparisonMode(state);
    }

    public void setSubtreeDiffState(DiffState state) {
        accept(state);
    }

    public DocumentField getCounterpart() {
        return getLinked();
    }

    public void setCounterpart(DocumentField counterpart) {
        setLinked(counterpart);
    }

    public DocumentField getMatch() {
        return getLinked();
    }

    /** Shown unless hidden by a filter. */
    public boolean matchesFilter() {
        return !isHidden();
    }

    /** The "..." rows that stand for elements not loaded. */
    public boolean isPlaceholder() {
        return type == FieldType.MULTIPLE;
    }

    /* ---------------------------------------------------------------- children */

    public boolean hasChildren() {
        // Counts through getChildren, so it follows any override of getChildren; a plain field
        // always reports 0.
        return childCount() > 0;
    }

    public int childCount() {
        return getChildren().size();
    }

    public int size2() {
        return childCount();
    }

    /** A plain field has no children, so nothing can be added to it. */
    public void add(DocumentField field) {
        // Always throws UnsupportedOperationException with the type in its message; add2 delegates
        // here and throws the same.
        throw new UnsupportedOperationException("A " + type + " field holds no fields");
    }

    public void add2(DocumentField field) {
        add(field);
    }

    /** A copy of this field and everything below it, detached from any parent. */
    public DocumentField copy() {
        // For a plain field this is shallowCopy, so the value object is shared with the original.
        return shallowCopy();
    }

    public DocumentField findByPath(String path) {
        // Same lookup as resolvePath: dotted names, element markers skipped, null when any step is
        // missing.
        return resolvePath(path);
    }

    /* ---------------------------------------------------------------- tree position */

    public DocumentField getParentField() {
        return getParent();
    }

    public DocumentField getOwningField() {
        return getParent();
    }

    /** The dotted path of the parent; empty for fields at the top of a document. */
    public String getParentPath() {
        // Empty when there is no parent or the parent is a document; otherwise the parent's dotted
        // path, e.g. address.city gives address.
        return (bOw == null || bOw instanceof DocumentField2) ? "" : bOw.getPath();
    }

    public String getQualifiedName() {
        return getPath();
    }

    public String getFullPath() {
        return getPath();
    }

    public List getPathSegments() {
        return getPathNames();
    }

    public List getOwnerPath() {
        return getPathNodes();
    }

    public boolean isTopLevel() {
        // False for a field with no parent, since null is never an instance of DocumentField2.
        return bOw instanceof DocumentField2;
    }

    public boolean isId() {
        return isAtDocumentPath();
    }

    public boolean isArrayItem() {
        return isArrayElement();
    }

    public boolean isArrayIndex() {
        return isArrayElement();
    }

    /** Array elements are written without their (index) names. */
    public boolean isAnonymous() {
        return isArrayElement();
    }

    public boolean isAncestorOf(DocumentField field) {
        // A null field gives false; like hasAncestor, the test uses identity and is strict.
        return field != null && field.hasAncestor(this);
    }

    /** The array this field was added to as an element, if any. */
    public ArrayField getEnclosingArray() {
        // Returns the stored bOy directly instead of searching upward as getArrayAncestor does.
        return getDefinition();
    }

    /** The nearest array above this field. */
    public ArrayField getArrayAncestor() {
        // Starts from the parent and passes over non-array ancestors, documents included; returns
        // null when no ArrayField lies above.
        DocumentField p = bOw;
        while (p != null && !(p instanceof ArrayField)) {
            p = p.bOw;
        }
        return (ArrayField) p;
    }

    /* ---------------------------------------------------------------- the document */

    public DocumentField2 getDocumentRoot() {
        return getDocument();
    }

    public DocumentField2 getRootDocument() {
        return getDocument();
    }

    public DocumentField2 getOwnerDocument() {
        return getDocument();
    }

    public DocumentField2 getEnclosingDocument() {
        return getDocument();
    }

    public DocumentField2 getDocumentField() {
        return getDocument();
    }

    public DocumentField2 getField() {
        return getDocument();
    }

    public DocumentField2 getOwnerField() {
        return getDocument();
    }

    public void setDocument(DocumentField2 document) {
        this.bOv = document;
    }

    /** The id field of the document this field belongs to. */
    public Object getIdentifier() {
        // getIdentifier and getKeyField give the document's id field; getDocumentId and getKey
        // give its id value.
        return getDocumentStart();
    }

    /** The id value of the document this field belongs to. */
    public Object getDocumentId() {
        return getDocumentEnd();
    }

    public Object getKey() {
        return getDocumentEnd();
    }

    public Object getKeyField() {
        return getDocumentStart();
    }

    /** The raw value of this field, as the handler converts it. */
    public Object resolve(FieldValueHandler handler) {
        return accept(handler);
    }

    public Object toBson(FieldValueHandler handler) {
        return accept(handler);
    }

    public Object toBsonValue(FieldValueHandler handler) {
        return accept(handler);
    }

    /** The id value of the document this field belongs to, as the handler converts it. */
    public Object valueWith(FieldValueHandler handler) {
        // Goes to the owning document's resolve instead of this field's value; null when there is
        // no document.
        return visitDocument(handler);
    }

    /* ---------------------------------------------------------------- attachments */

    public Optional getComponent(Class c) {
        // Reads only this field's map; findAttachment searches the ancestors too.
        return getAttachment(c);
    }

    public Object getOrCreate(Class c, Supplier supplier) {
        return getOrCreateAttachment(c, supplier);
    }

    public Object getOrCreateData(Class c, Supplier supplier) {
        return getOrCreateAttachment(c, supplier);
    }

    public void setExtension(Class c, Object extension) {
        setAttachment(c, extension);
    }

    public static void registerConverters(XStream xstream) {
        // Maps one type alias to this class, then registers three alias names for each of the
        // twelve declared fields bOt through bOC.
        xstream.aliasType("t3.utils.document.h", DocumentField.class);

        try {
            // getDeclaredField(...).getName() returns the same name passed in, so the call only
            // checks that the field exists; a missing one throws NoSuchFieldException before its
            // alias is registered.
            xstream.aliasField("bgh", DocumentField.class, DocumentField.class.getDeclaredField( "bOt" ).getName());
            xstream.aliasField("bgi", DocumentField.class, DocumentField.class.getDeclaredField( "bOu" ).getName());
            xstream.aliasField("bgj", DocumentField.class, DocumentField.class.getDeclaredField( "bOv" ).getName());
            xstream.aliasField("bgk", DocumentField.class, DocumentField.class.getDeclaredField( "bOw" ).getName());
            xstream.aliasField("bgl", DocumentField.class, DocumentField.class.getDeclaredField( "bOx" ).getName());
            xstream.aliasField("wB", DocumentField.class, DocumentField.class.getDeclaredField( "Kh" ).getName());
            xstream.aliasField("bgm", DocumentField.class, DocumentField.class.getDeclaredField( "bge" ).getName());
            xstream.aliasField("bgn", DocumentField.class, DocumentField.class.getDeclaredField( "bOy" ).getName());
            xstream.aliasField("bgo", DocumentField.class, DocumentField.class.getDeclaredField( "bOz" ).getName());
            xstream.aliasField("bgp", DocumentField.class, DocumentField.class.getDeclaredField( "bOA" ).getName());
            xstream.aliasField("bgq", DocumentField.class, DocumentField.class.getDeclaredField( "bOB" ).getName());
            xstream.aliasField("bgr", DocumentField.class, DocumentField.class.getDeclaredField( "bOC" ).getName());

            xstream.aliasField("bhj", DocumentField.class, DocumentField.class.getDeclaredField( "bOt" ).getName());
            xstream.aliasField("bhk", DocumentField.class, DocumentField.class.getDeclaredField( "bOu" ).getName());
            xstream.aliasField("bhl", DocumentField.class, DocumentField.class.getDeclaredField( "bOv" ).getName());
            xstream.aliasField("bhm", DocumentField.class, DocumentField.class.getDeclaredField( "bOw" ).getName());
            xstream.aliasField("bhn", DocumentField.class, DocumentField.class.getDeclaredField( "bOx" ).getName());
            xstream.aliasField("wQ", DocumentField.class, DocumentField.class.getDeclaredField( "Kh" ).getName());
            xstream.aliasField("bho", DocumentField.class, DocumentField.class.getDeclaredField( "bge" ).getName());
            xstream.aliasField("bhp", DocumentField.class, DocumentField.class.getDeclaredField( "bOy" ).getName());
            xstream.aliasField("bhq", DocumentField.class, DocumentField.class.getDeclaredField( "bOz" ).getName());
            xstream.aliasField("bhr", DocumentField.class, DocumentField.class.getDeclaredField( "bOA" ).getName());
            xstream.aliasField("bhs", DocumentField.class, DocumentField.class.getDeclaredField( "bOB" ).getName());
            xstream.aliasField("bht", DocumentField.class, DocumentField.class.getDeclaredField( "bOC" ).getName());

            xstream.aliasField("bhL", DocumentField.class, DocumentField.class.getDeclaredField( "bOt" ).getName());
            xstream.aliasField("bhM", DocumentField.class, DocumentField.class.getDeclaredField( "bOu" ).getName());
            xstream.aliasField("bhN", DocumentField.class, DocumentField.class.getDeclaredField( "bOv" ).getName());
            xstream.aliasField("bhO", DocumentField.class, DocumentField.class.getDeclaredField( "bOw" ).getName());
            xstream.aliasField("bhP", DocumentField.class, DocumentField.class.getDeclaredField( "bOx" ).getName());
            xstream.aliasField("wR", DocumentField.class, DocumentField.class.getDeclaredField( "Kh" ).getName());
            xstream.aliasField("bhQ", DocumentField.class, DocumentField.class.getDeclaredField( "bge" ).getName());
            xstream.aliasField("bhR", DocumentField.class, DocumentField.class.getDeclaredField( "bOy" ).getName());
            xstream.aliasField("bhS", DocumentField.class, DocumentField.class.getDeclaredField( "bOz" ).getName());
            xstream.aliasField("bhT", DocumentField.class, DocumentField.class.getDeclaredField( "bOA" ).getName());
            xstream.aliasField("bhU", DocumentField.class, DocumentField.class.getDeclaredField( "bOB" ).getName());
            xstream.aliasField("bhV", DocumentField.class, DocumentField.class.getDeclaredField( "bOC" ).getName());

        } catch (NoSuchFieldException ex) {
            // Only logged: aliases already registered stay in place, and those after the missing
            // field in the block are skipped.
            Logger.error(ex, "Field not found");
        }
    }

}
