package t3.eldanex.mongodb.filter;

import app.utils.document.DocumentField;

/**
 * Immutable holder that pairs a document field key with an optional second key and a
 * FieldOperator.
 */
public class FieldBinding {

  final DocumentField key;
  final DocumentField secondaryKey;
  final FieldOperator converter;

  public FieldBinding(DocumentField key, FieldOperator converter) {
    // The second key is null when this two-argument constructor is used.
    this(key,null,converter);
  }

  public FieldBinding(DocumentField key, DocumentField secondaryKey, FieldOperator converter) {
    this.key = key;
    this.secondaryKey = secondaryKey;
    this.converter = converter;
  }

}
