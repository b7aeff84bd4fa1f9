package app.utils.document;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.StyledString;

import app.utils.FieldValueHandler;
import app.utils.connman.Connection3;

/**
 * Documents keep their list order, and each one added gets "_id" as its id field name if it has no
 * id field.
 */
public class ContainerNode {

  /**
   * Creates a container for a collection of a connection, with a storage token hashed from the connection, database
   * and collection names and a styled label.
   *
   * @param  connection The connection to use
   * @param  db         The database name
   * @param  collName   The collection name
   *
   * @return            A new container populated with connection specific info such as the storage token
   *
   * @see               #storageToken
   * @see               #name
   */
  public static ContainerNode create(final Connection3 connection, final String db, final String collName) {

    // A null connection contributes an empty string, so the token still depends on db and
    // collName.
    final String connStr = Optional.ofNullable(connection).map(i -> i.getDeploymentId().toString()).orElse("");

    // Hash just the identification information
    final String hashableToken = connStr + "\0" + Strings.nullToEmpty(db) + "\0" + Strings.nullToEmpty(collName);

    // The NUL separators keep ("ab", "c") and ("a", "bc") apart. Null and empty names hash the
    // same. The result is 32 lowercase hex characters.
    final String uniqueStorageToken = Hashing.md5().hashString(hashableToken, StandardCharsets.UTF_8).toString();

    final StyledString styledLabel = Connection3.getStyledFieldLabel(connection, db, collName);

    return new ContainerNode(collName, uniqueStorageToken, styledLabel);
  }

  protected List<DocumentField2> documents;

  protected String name;

  protected StyledString styledLabel;

  private final String storageToken;

  /** The namespace (connection/database/collection) the documents come from, if set. */
  protected String path;

  protected boolean visible = false;

  /**
   * Leaves styledLabel null. of() calls this directly with a null storage token.
   */
  private ContainerNode(final String docfieldName, final String uniqueStorageToken) {
    this.name = docfieldName;
    this.storageToken = uniqueStorageToken;
    documents = new ArrayList<>();
  }

  private ContainerNode(
      final String docfieldName,
      final String storageToken,
      final StyledString styledLabel) {
    this(docfieldName, storageToken);
    this.styledLabel = styledLabel;
  }

  public List<DocumentField2> getDocuments() {
    return documents;
  }

  /**
   * Stores the given list itself, so later changes are shared with the caller. Ids are set before
   * storing.
   */
  public void setDocuments(final List<DocumentField2> documents) {
    this.ensureId(documents);
    this.documents = documents;
  }

  public void addDocument(final DocumentField2 t3DocField) {
    this.ensureId(t3DocField);
    documents.add(t3DocField);
  }

  public void addAllDocuments(final Collection<DocumentField2> collection) {
    // Every element gets its id name before any is added.
    this.ensureId(collection);
    documents.addAll(collection);
  }

  private void ensureId(final Collection<DocumentField2> collection) {
    for (DocumentField2 t3DocField : collection) {
      this.ensureId(t3DocField);
    }
  }

  /**
   * An existing id field is left as it is.
   */
  private void ensureId(final DocumentField2 t3DocField) {
    if (t3DocField.getIdField() == null) {
      t3DocField.setIdFieldName("_id");
    }
  }

  public String getName() {
    return name;
  }

  public StyledString getStyledLabel() {
    return this.styledLabel;
  }

  public void setName(final String docfieldName) {
    this.name = docfieldName;
  }

  public void setStyledLabel(final StyledString styledLabel) {
    this.styledLabel = styledLabel;
  }

  public int size() {
    return documents.size();
  }

  public boolean isEmpty() {
    return documents.isEmpty();
  }

  public DocumentField2 getFirstDocument() {
    if (documents.isEmpty()) {
      return null;
    }
    return documents.get(0);
  }

  public int indexOfDocument(final DocumentField2 t3DocField) {
    // Compares by identity, not by equals
    for (int i = 0, size = documents.size(); i < size; i++) {
      if (documents.get(i) == t3DocField) {
        return i;
      }
    }
    return -1;
  }

  public void setDocument(final int index, final DocumentField2 t3DocField) {
    this.ensureId(t3DocField);
    documents.set(index, t3DocField);
  }

  /**
   * Retrieves a DocumentField2 from this container by its index.
   *
   * @param  index Index of DocumentField2 to retrieve
   *
   * @return       DocumentField2 instance at the given index, or null if the index is past the end
   *
   * @see          #documents
   */
  public DocumentField2 getDocument(final int index) {
    // Only indexes past the end return null; a negative index still reaches get.
    if (index >= documents.size()) {
      return null;
    }
    return documents.get(index);
  }

  @Deprecated
  public DocumentField2 findById(final Object id) {
    // A null id returns null at once; otherwise the first match in list order wins.
    if (id == null) return null;
    for (int i = 0, size = documents.size(); i < size; i++) {
      final DocumentField2 t3DocField = documents.get(i);
      if (id.equals(t3DocField.getIdValue())) return t3DocField;
    }
    return null;
  }

  public DocumentField2 findByField(final Object id, final FieldValueHandler handler) {
    // Same lookup as findById, comparing against the value resolved through handler.
    if (id == null) return null;
    for (int i = 0, size = documents.size(); i < size; i++) {
      final DocumentField2 t3DocField = documents.get(i);
      if (id.equals(t3DocField.resolve(handler))) return t3DocField;
    }
    return null;
  }

  /**
   * Removes a DocumentField2 instance from this container group.
   *
   * @param  t3DocField The field to remove
   *
   * @return            Whether the DocumentField2 was successfully removed or not.
   *
   * @see               #documents
   */
  public boolean removeDocument(final DocumentField2 t3DocField) {
    // Uses equals, unlike indexOfDocument, which compares by identity.
    return documents.remove(t3DocField);
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(final boolean visible) {
    this.visible = visible;
  }

  /**
   * Get the contents of this container node as an array
   *
   * @return The docs, as an array
   */
  public Object[] toArray() {
    return documents.toArray();
  }

  /**
   * A method which attempts to guess the field type of a dot-notation path with respect to all documents in this
   * container. In case two field types have the same count, the type which reached that count first is kept.
   *
   * @param  pathStr Dot-notation string to guess the field type of
   *
   * @return         The best guessed field type. {@link FieldType#STRING} will be returned when no other type
   *                 outcounts it, e.g. when the list of documents is empty.
   */
  public FieldType inferFieldType(final String pathStr) {

    final HashMap<FieldType, Integer> typeCountMap = new HashMap<>();
    typeCountMap.put(FieldType.STRING, 0);

    FieldType highestCountKey = FieldType.STRING;

    for (final DocumentField2 t3Doc : documents) {
      final DocumentField subField = t3Doc.resolvePath(pathStr);
      // Documents without the path are not counted.
      if (subField == null) {
        continue;
      }

      Integer typeCount = typeCountMap.get(subField.getType());
      if (typeCount == null) {
        typeCount = 1;
      } else {
        typeCount++;
      }
      typeCountMap.put(subField.getType(), typeCount);
      if (typeCount > typeCountMap.get(highestCountKey)) {
        highestCountKey = subField.getType();
      }
    }
    return highestCountKey;
  }

  public void clear() {
    this.documents.clear();
  }

  public Optional getStorageToken() {
    // Empty for containers made by of() or empty(), which have no storage token.
    return Optional.ofNullable(this.storageToken);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("T3DocsContainer{");
    sb.append("uniqueStorageToken=");
    sb.append(this.storageToken);
    sb.append('}');
    return sb.toString();
  }

  public static ContainerNode empty() {
    return ContainerNode.of("");
  }

  public static ContainerNode of(final String name) {
    // name is taken as given and may be null.
    return new ContainerNode(name, null);
  }

  /* The same container under the names the views call. */

  /** Shown as a root row of its own. */
  public boolean isWrapped() {
    return isVisible();
  }

  public Optional getKey() {
    return getStorageToken();
  }

  /** Containers of the same connection, database and collection have the same identity. */
  public Object getIdentity() {
    return storageToken == null ? null : storageToken.intern();
  }

  /** The namespace the documents come from (e.g. after a rename), or null. */
  public String getPath() {
    return path;
  }

  public void setPath(final String path) {
    this.path = path;
  }
}
