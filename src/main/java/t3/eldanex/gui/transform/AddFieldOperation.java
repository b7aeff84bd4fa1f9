/*
 * Adds one new field to a target document, either as an empty field of a chosen type (sourcePath
 * null) or as a copy of a field found by path in the source document or in an injected source
 * field. The field is attached under parentPath, either by name in an object or appended to an
 * array. The pending flag and sourceField are set from outside: UnwindOperation hands each unwound
 * item to pending operations before calling apply. toMap and fromMap round-trip the configuration,
 * but not pending or sourceField.
 */
package t3.eldanex.gui.transform;

import java.util.Map;

import t3.eldanex.gui.reschema.LogSink;
import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

public class AddFieldOperation extends Operation {
  /**
   * Name given to the new field when the parent is an object; array parents ignore it and use the
   * next index instead.
   */
  String name;
  /**
   * Path of the container that receives the field; an empty string means the document root.
   */
  String parentPath;
  /**
   * Type used in type mode; it is null in copy mode, both from the path constructor and after
   * fromMap.
   */
  FieldType fieldType;
  /**
   * Path of the field to copy; null selects type mode, and an empty string together with
   * sourceField means "copy sourceField itself".
   */
  String sourcePath;
  /**
   * When set, copy mode resolves sourcePath against this field instead of against the source
   * document.
   */
  DocumentField sourceField = null;
  /**
   * Marks operations that UnwindOperation should feed the current unwound item into through
   * setSourceField.
   */
  boolean pending = false;

  public AddFieldOperation(
          CollectionRef targetCollection, String name, String parentPath, FieldType fieldType) {
    super(OperationType.ADD, targetCollection);
    this.name = name;
    this.parentPath = parentPath;
    this.fieldType = fieldType;
    this.sourcePath = null;
  }

  public AddFieldOperation(
          CollectionRef targetCollection, String name, String parentPath, String sourcePath) {
    super(OperationType.ADD, targetCollection);
    this.name = name;
    this.parentPath = parentPath;
    this.fieldType = null;
    this.sourcePath = sourcePath;
  }

  private AddFieldOperation(
          CollectionRef targetCollection,
          String name,
          String parentPath,
          FieldType fieldType,
          String sourcePath) {
    super(OperationType.ADD, targetCollection);
    this.name = name;
    this.parentPath = parentPath;
    this.fieldType = fieldType;
    this.sourcePath = sourcePath;
  }

  /**
   * The copy keeps the configuration and the pending flag but not sourceField, so it resolves
   * against the source document until a field is injected again.
   */
  public AddFieldOperation duplicate() {
    AddFieldOperation op =
            new AddFieldOperation(getTargetCollection(), name, parentPath, fieldType, sourcePath);
    op.setPending(pending);
    return op;
  }

  @Override
  public String getDescription() {
    // The copy-mode branch shows sourcePath instead of the type, because fieldType is null in that
    // mode.
    if (sourcePath == null) {
      return "Added new field "
              + name
              + " ("
              + fieldType.getDescription()
              + ") to "
              + (parentPath.isEmpty() ? getTargetCollection().getDisplayText() : parentPath);
    } else {
      return "Added field "
              + name
              + " ("
              + sourcePath
              + ") to "
              + (parentPath.isEmpty() ? getTargetCollection().getDisplayText() : parentPath);
    }
  }

  public void setParentPath(String parentPath) {
    this.parentPath = parentPath;
  }

  public void setSourcePath(String sourcePath) {
    this.sourcePath = sourcePath;
  }

  public void setSourceField(DocumentField sourceField) {
    this.sourceField = sourceField;
  }

  public boolean isPending() {
    return pending;
  }

  public void setPending(boolean pending) {
    this.pending = pending;
  }

  /**
   * For object and array fields, in both modes, the result is a new empty container with only the
   * name set; only leaf fields are copied with their value.
   */
  private DocumentField buildField(DocumentField2 sourceDocument, String name, LogSink logSink) {
    // Add a new plain field
    if (sourcePath == null) {
      DocumentField field;
      if (fieldType.equals(FieldType.OBJECT)) {
        field = new ObjectField(name);
      } else if (fieldType.equals(FieldType.ARRAY)) {
        field = new ArrayField(name);
      } else {
        field = new DocumentField(name, fieldType);
      }
      return field;
    } else { // copy field
      DocumentField sourceField;
      // Resolution order: no injected field means look up sourcePath in the source document; with
      // an injected field, an empty path takes that field as is and any other path is looked up
      // under it.
      if (this.sourceField == null) {
        sourceField = sourceDocument.findByPath(sourcePath);
      } else {
        if (sourcePath.isEmpty()) {
          sourceField = this.sourceField;
        } else {
          sourceField = this.sourceField.findByPath(sourcePath);
        }
      }

      if (sourceField != null) {
        DocumentField field;
        if (sourceField instanceof ObjectField) {
          field = new ObjectField(name);
        } else if (sourceField instanceof ArrayField) {
          field = new ArrayField(name);
        } else {
          // The copy is renamed, so source field "price" copied as name "cost" gives a leaf named
          // "cost" with the same type and value.
          field = sourceField.copy();
          field.setName(name);
        }
        return field;
      } else {
        // The _id value is looked up only to make the log line traceable; returning null tells
        // apply to add nothing.
        DocumentField id = sourceDocument.findByPath("_id");
        logSink.log(
                "Failed to find source field "
                        + sourcePath
                        + " in document with id: "
                        + (id == null ? "_id not found" : id.getValue()));
        return null;
      }
    }
  }

  @Override
  public DocumentsByCollection apply(
          DocumentField2 document, DocumentField2 sourceDocument, LogSink logSink) {
    DocumentsByCollection docs = new DocumentsByCollection();
    DocumentField parent;
    // If parentPath is not found, parent is null, neither branch below matches, and the document
    // is returned unchanged.
    if (parentPath.isEmpty()) {
      parent = document;
    } else {
      parent = document.findByPath(parentPath);
    }

    // An existing child with the same name is never replaced; a duplicate name leaves the object
    // as it was.
    if (parent instanceof ObjectField &&
            parent.getChild(name) == null) {
      DocumentField field = buildField(sourceDocument, name, logSink);
      if (field != null) {
        ((ObjectField) parent).addChild(field);
      }
    }

    if (parent instanceof ArrayField) {
      // Array elements are named by position, so appending to an array that holds 3 elements names
      // the new one "3".
      DocumentField field = buildField(sourceDocument, Integer.toString(parent.getChildCount()), logSink);
      if (field != null) {
        ((ArrayField) parent).add(field);
      }
    }

    // The document is always returned under the target collection, whether or not a field was
    // added.
    docs.add(getTargetCollection(), document);
    return docs;
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    map.put("name", name);
    map.put("parentPath", parentPath);
    // A null type is stored as null so that fromMap can tell copy mode from type mode.
    map.put("fieldType", fieldType == null ? null : fieldType.name());
    map.put("sourcePath", sourcePath);
    return map;
  }

  public static AddFieldOperation fromMap(CollectionRef targetCollection, Map map) {
    String name = (String) map.get("name");
    String parentPath = (String) map.get("parentPath");
    String fieldTypeName = (String) map.get("fieldType");
    FieldType fieldType = fieldTypeName == null ? null : FieldType.valueOf(fieldTypeName);
    String sourcePath = (String) map.get("sourcePath");
    return new AddFieldOperation(targetCollection, name, parentPath, fieldType, sourcePath);
  }

  @Override
  public String toString() {
    return super.toString() + name + " " + parentPath + " " + fieldType;
  }

  @Override
  public Operation copy() {
    return duplicate();
  }
}
