/*
 * Appends an integer field named fieldName to each document it is applied to, holding the current
 * counter value, which links the document to relatedCollection. In automatic mode the counter
 * advances after every apply, so successive documents get 0, 1, 2 and so on. Otherwise the counter
 * changes only through increment(), which UnwindOperation calls once per source document; this way
 * every document unwound from one source shares the same value.
 */
package t3.eldanex.gui.transform;

import java.util.Map;

import t3.eldanex.gui.reschema.LogSink;
import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;

public class InsertRelationshipOperation extends Operation {

  private String fieldName;
  private final CollectionRef relatedCollection;
  /**
   * Shared across apply calls and returned to 0 only by reset.
   */
  private int counter = 0;
  private boolean automaticIncremental;

  public InsertRelationshipOperation(
          String fieldName, CollectionRef targetCollection, CollectionRef relatedCollection) {
    // Defaults to automatic numbering.
    this(fieldName, targetCollection, relatedCollection, true);
  }

  public InsertRelationshipOperation(
          String fieldName,
          CollectionRef targetCollection,
          CollectionRef relatedCollection,
          boolean automaticIncremental) {
    super(OperationType.INSERT_RELATIONSHIP, targetCollection);
    this.fieldName = fieldName;
    this.relatedCollection = relatedCollection;
    this.automaticIncremental = automaticIncremental;
  }

  public InsertRelationshipOperation duplicate() {
    return new InsertRelationshipOperation(
            fieldName, getTargetCollection().copy(), relatedCollection.copy(), automaticIncremental);
  }

  @Override
  public DocumentsByCollection apply(
          DocumentField2 document, DocumentField2 sourceDocument, LogSink logSink) {
    DocumentsByCollection docs = new DocumentsByCollection();
    DocumentField field = new DocumentField(fieldName, FieldType.NUMBER_INT);
    // The value is read before incrementing, so the first document after a reset gets 0.
    field.setValue(counter);
    if (automaticIncremental) {
      increment();
    }
    // The field is appended without checking whether a child with that name already exists.
    document.addChild(field);
    docs.add(getTargetCollection(), document);
    return docs;
  }

  @Override
  public String getDescription() {
    return "Related "
            + getTargetCollection().getDisplayText()
            + " with "
            + relatedCollection.getDisplayText();
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    map.put("fieldName", fieldName);
    Map relatedMap = relatedCollection.toMap();
    map.put("relatedCollectionInfo", relatedMap);
    map.put("automaticIncremental", automaticIncremental);
    return map;
  }

  public static InsertRelationshipOperation fromMap(CollectionRef targetCollection, Map map) {
    String fieldName = (String) map.get("fieldName");
    Map relatedMap = (Map) map.get("relatedCollectionInfo");
    CollectionRef relatedCollence = CollectionRef.fromMap(relatedMap);
    // The boolean is unboxed, so the key must be present.
    boolean incremental = (boolean) map.get("automaticIncremental");
    return new InsertRelationshipOperation(
            fieldName, targetCollection, relatedCollence, incremental);
  }

  @Override
  public void reset() {
    counter = 0;
  }

  public void increment() {
    counter += 1;
  }

  public boolean isAutomaticIncremental() {
    return automaticIncremental;
  }

  @Override
  public boolean createsRelationship() {
    return true;
  }

  @Override
  public CollectionRef getRelatedCollection() {
    return relatedCollection;
  }

  @Override
  public String toString() {
    return super.toString() + relatedCollection.getDisplayText();
  }

  @Override
  public Operation copy() {
    return duplicate();
  }
}
