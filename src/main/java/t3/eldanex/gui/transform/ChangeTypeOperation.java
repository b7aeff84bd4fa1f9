/*
 * Replaces the field at fieldPath with a new field of targetType, converting its value through
 * BsonUtils. When the original type cannot be converted, or the conversion returns null,
 * defaultValue is used instead and a message is logged. The new field takes the old one's position
 * in its object or array parent. When the field is missing or already has the target type, the
 * document is passed through unchanged.
 */
package t3.eldanex.gui.transform;

import java.util.Map;

import t3.eldanex.gui.reschema.LogSink;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

public class ChangeTypeOperation extends Operation {
  private String fieldPath;
  private final FieldType targetType;
  private final Object defaultValue;

  public ChangeTypeOperation(
          CollectionRef targetCollection,
          String fieldPath,
          FieldType targetType,
          Object defaultValue) {
    super(OperationType.CHANGE_TYPE, targetCollection);
    this.fieldPath = fieldPath;
    this.targetType = targetType;
    this.defaultValue = defaultValue;
  }

  /**
   * The target collection is copied with copy(), while path, type and default value are shared as
   * they are.
   */
  public ChangeTypeOperation duplicate() {
    return new ChangeTypeOperation(
            getTargetCollection().copy(), fieldPath, targetType, defaultValue);
  }

  @Override
  public String getDescription() {
    return "Changed type of " + this.fieldPath + " to " + this.targetType;
  }

  @Override
  public DocumentsByCollection apply(
          DocumentField2 document, DocumentField2 sourceDocument, LogSink logSink) {
    DocumentsByCollection docs = new DocumentsByCollection();
    BsonUtils utils = new BsonUtils();
    // When the path is not found, the block is skipped and the unchanged document is still
    // returned.
    DocumentField field = document.findByPath(this.fieldPath);

    if (field != null) {
      FieldType originalType = field.getType();
      // A field that already has the target type is left as it is, so its value is not reconverted
      // or replaced by the default.
      if (targetType.equals(originalType)) {
        docs.add(getTargetCollection(), document);
        return docs;
      }

      Object convertedValue;
      if (BsonUtils.isConvertible(originalType)) {
        Object value = field.getValue();
        // Object and array fields are turned into list or document form before conversion, because
        // their own value is not the data to convert.
        if (originalType == FieldType.ARRAY) {
          value = DocumentConverter.toList((ArrayField) field);
        } else if (originalType == FieldType.OBJECT) {
          value = DocumentConverter.toDocument((ObjectField) field);
        }

        convertedValue = utils.convertValue(originalType, value, targetType);

        // A null result counts as a failed conversion, so a conversion whose correct answer is
        // null also falls back to defaultValue.
        if (convertedValue == null) {
          logSink.log(
                  sourceDocument.getIdValue()
                          + ": field "
                          + field.getPath()
                          + " is of type "
                          + originalType.getDescription()
                          + " and could not be converted. Using fallback value.");
          convertedValue = this.defaultValue;
        }
      } else {
        logSink.log(
                sourceDocument.getIdValue()
                        + ": field "
                        + field.getPath()
                        + " is of type "
                        + originalType.getDescription()
                        + " and could not be converted. Using fallback value.");
        convertedValue = this.defaultValue;
      }

      DocumentField newField;
      // Object and array targets become empty containers, and convertedValue is not used for them.
      if (targetType.equals(FieldType.OBJECT)) {
        newField = new ObjectField(field.getName());
      } else if (targetType.equals(FieldType.ARRAY)) {
        newField = new ArrayField(field.getName());
      } else {
        newField = new DocumentField(field.getName(), targetType, convertedValue);
      }

      if (field.getParent() instanceof ObjectField) {
        ObjectField parent = (ObjectField) field.getParent();
        // The index is taken before removal so that insertChild puts the new field back at the
        // same position, for example as the 2nd of 4 children.
        int index = field.getParent().getChildren().indexOf(field);
        parent.removeChild(field);
        parent.insertChild(index, newField);
      } else if (field.getParent() instanceof ArrayField) {
        ArrayField parent = (ArrayField) field.getParent();
        parent.replace(field, newField);
      }
    }

    docs.add(getTargetCollection(), document);
    return docs;
  }

  public void setFieldPath(String fieldPath) {
    this.fieldPath = fieldPath;
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    map.put("fieldPath", fieldPath);
    map.put("targetType", targetType.toString());
    map.put("defaultValue", defaultValue);
    return map;
  }

  /**
   * Reads the keys written by toMap; targetType must be a valid FieldType constant name, otherwise
   * valueOf throws.
   */
  public static ChangeTypeOperation fromMap(CollectionRef targetCollection, Map map) {
    String fieldPath = (String) map.get("fieldPath");
    FieldType fieldType = FieldType.valueOf((String) map.get("targetType"));
    Object defaultValue = map.get("defaultValue");
    return new ChangeTypeOperation(targetCollection, fieldPath, fieldType, defaultValue);
  }

  @Override
  public String toString() {
    return super.toString() + fieldPath + " " + targetType + " " + defaultValue;
  }

  @Override
  public Operation copy() {
    return duplicate();
  }
}
