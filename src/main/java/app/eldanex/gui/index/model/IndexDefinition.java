/*
 * Holds an index definition as two editable field trees, one for the index keys and one for the
 * index options, and converts it to and from the driver's `IndexOptions`, plain `Document`s and
 * display labels. Each option accessor reads or writes one named child of the options tree. A
 * setter given an "off" value (null, false, blank or 0) removes that child, so reading an absent
 * option gives null or false. `expandTextIndexKey` splits a whole index document into the keys and
 * options trees. `toIndexOptions` reads every mapped option through the getters and feeds
 * `equals`, `hashCode` and `differsOnlyByHidden`. `getIndexType` and `getIndexTags` derive display
 * labels from both trees.
 */
package app.eldanex.gui.index.model;

import com.mongodb.MongoClient;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.Document;

import app.eldanex.gui.index.util.IndexType;
import app.utils.ConversionException;
import app.utils.MongoUtils;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.uuid.DocumentConverter;

/**
 * Options are located by child name, so each setter first looks up the existing child and then
 * updates it in place, adds it, or removes it. This keeps at most one child per option name as
 * long as every change goes through these setters.
 */
public final class IndexDefinition {

	private static final String NAME_FIELD = "name";
	/**
	 * Public so other code can find the collation child by the same name that `setCollation` and
	 * `getCollationNode` use.
	 */
	public final static String COLLATION_FIELD = "collation";
	private static final String PARTIAL_FILTER_FIELD = "partialFilterExpression";
	/**
	 * Labels returned by `getIndexType`; `getIndexTags` compares against `TEXT_TYPE` to decide how
	 * many key fields make an index compound.
	 */
	private static final String TEXT_TYPE = "Text";
	private static final String WILDCARD_TYPE = "Wildcard";
	private static final String REGULAR_TYPE = "Regular";
	private static final String HASHED_TYPE = "Hashed";
	private static final String CLUSTERED_TYPE = "Clustered";
	private static final String GEOSPATIAL_TYPE = "Geospatial";
	/**
	 * Key fields in insertion order. `isEquivalentTo` compares them as JSON text, so the order is
	 * part of a definition's identity.
	 */
	private DocumentField2 keys;
	/**
	 * Option fields such as name, unique, weights and collation, each stored as a named child of
	 * this tree.
	 */
	private DocumentField2 options;

	/**
	 * Both trees start empty, so the getters and `toIndexOptions` work on a fresh instance before
	 * any setter is called.
	 */
	public IndexDefinition() {
		keys = new DocumentField2();
		options = new DocumentField2();
	}

	/**
	 * Builds new trees and fills them with each top-level child's own `copy()`, so adding or
	 * removing top-level fields on the copy leaves this instance's trees unchanged.
	 */
	public IndexDefinition copy() {
		IndexDefinition copy = new IndexDefinition();

		// Copy keys node
		DocumentField2 k = copy.keys;
		for (DocumentField field : (List<DocumentField>) keys.getChildren()) {
			k.addChild(field.copy());
		}

		// Copy options node
		DocumentField2 k1 = copy.options;
		for (DocumentField field : (List<DocumentField>) options.getChildren()) {
			k1.addChild(field.copy());
		}

		return copy;
	}
	
	/**
	 * Remove DocumentField 'key' from the DocumentField2 and set the 'weights'
	 * DocumentField 'key' fields in the keys DocumentField2.
	 * 
	 * @param k2 document field tree
	 * 
	 */
	public void expandTextIndexKey(DocumentField2 k2) {
		Objects.requireNonNull(k2);
		// The "key" child is the key spec inside an index document; every other child of `k2` is
		// treated as an option.
		DocumentField objectField1 = k2.getChild("key");
		if (objectField1 instanceof ObjectField) {
			ObjectField objectField = (ObjectField) objectField1;
			List<DocumentField> children = objectField.getChildren();
			boolean ftsField = false;
			for (int i = 0; i < children.size(); i++) {
				DocumentField documentField = children.get(i);
				// An "_fts" field with value "text" marks a stored text index. The weighted field
				// names that it and "_ftsx" stand for are found under "weights".
				if (documentField.getName().equals("_fts")) {
					if (documentField.getValue().equals("text")) {
						ftsField = true;
					}
				}
				// `ftsField` stays true once set, so an "_ftsx" field anywhere after the marker
				// starts the expansion.
				if (ftsField && documentField.getName().equals("_ftsx")) {
					DocumentField weights = k2.getChild("weights");
					if (weights instanceof ObjectField) {
						int j = 0;
						for (DocumentField field : weights.getChildren()) {
							// Each weight name becomes a key field whose value is the text index
							// description, so the keys tree lists the real text fields.
							DocumentField df = new DocumentField(objectField, field.getName(), FieldType.STRING, IndexType.TEXT.getDescription());
							// Inserting at i + j + 1 keeps the weights in order just after
							// "_ftsx". For example, [a:1, _fts:text, _ftsx:1, b:1] with weights
							// {title, body} at i = 2 becomes [a, _fts, _ftsx, title, body, b]
							// before the two removals.
							children.add(i + j + 1, df);
							j++;
    					}
  					}
					// Removes "_ftsx" at i, then the element at i - 1, which is "_fts" when it
					// directly precedes "_ftsx". The example ends as [a, title, body, b].
					children.remove(i);
					children.remove(i - 1);
					// The break skips the setKeys call below, so keys is set here on the pass
					// that expands the text fields.
					DocumentField2 k0 = new DocumentField2();
					((List<DocumentField>) objectField.getChildren()).forEach(k0::addChild);
					setKeys(k0);
					break;
				}
				// Set keys DocumentField2
				DocumentField2 k1 = new DocumentField2();
				((List<DocumentField>) objectField.getChildren()).forEach(k1::addChild);
				setKeys(k1);
			}
		}

		// Dropping "key" leaves only option fields in `k2`, which then becomes the options tree
		// itself rather than a copy.
		if (objectField1 != null) {
			k2.removeChild(objectField1);
		}
		
		// Set options DocumentField2
		setOptions(k2);
	}

	/**
	 * @return the keys
	 */
	public DocumentField2 getKeys() {
		return keys;
	}

	/**
	 * @param keys the keys to set
	 */
	public void setKeys(DocumentField2 keys) {
		this.keys = keys;
	}

	/**
	 * @return the options
	 */
	public DocumentField2 getOptions() {
		return options;
	}

	/**
	 * @param documentFields the document tree
	 */
	public void setOptions(DocumentField2 documentFields) {
		// The given tree is stored directly, so later option setters change the caller's tree as
		// well.
		this.options = documentFields;
		
	}


	/**
	 * Adds the given field to "weights" when the options already hold a "weights" object.
	 */
	public void addWeight(DocumentField field) {
		// Does nothing when there is no "weights" object; `setWeights` must create one first.
		DocumentField weightNode = options.getChild("weights");
		if (weightNode instanceof ObjectField) { 
			ObjectField w = (ObjectField) weightNode;
				w.addChild(field);
				removeWeightsIfEmpty(w);	
			}
		}

	
	/**
	 * Removing the last weight drops the whole "weights" option, so `getWeights` then returns an
	 * empty list and `toIndexOptions` sets no weights.
	 */
	public void removeWeight(String name) {
		DocumentField weightNode = options.getChild("weights");
		if (weightNode instanceof ObjectField) { 
			ObjectField w = (ObjectField) weightNode;
				w.removeChildNamed(name);
				removeWeightsIfEmpty(w);
			}
		}
	 
	/**
	 * @param w the weights field, removed from the options when it has no children
	 * 
	 */
	private void removeWeightsIfEmpty(ObjectField w) {
		if (w.getChildren().isEmpty()) {
			options.removeChild(w);
		}
	}

	/**
	 * @return the weights
	 */
	public Collection getWeights() {
		// When "weights" is absent or is not an object, a new empty list is returned, so callers
		// never receive null.
		DocumentField weightNode = options.getChild("weights");
		if (weightNode instanceof ObjectField) { 
			return weightNode.getChildren();
		}
		return new ArrayList<>();
  	}


	/** 
	 * @param weights the new Weights
	 * 
	 */
	public void setWeights(Collection weights) {
		// Null keeps the current weights. An empty collection replaces them with an empty
		// "weights" object, which `toIndexOptions` skips because it checks `isEmpty`.
		if (weights == null) {
			return;
		}

		// The old node is removed first so the rebuilt "weights" object is the only one.
		options.removeChildNamed("weights");
		ObjectField w = new ObjectField(options, "weights");
		for (DocumentField field : (Collection<DocumentField>) weights) {
			w.addChild(field);

		}
		options.addChild(w);
	}

	
	public String getName() {
		// A value that is not a String reads as no name.
		Object value = options.getChildValue(NAME_FIELD);
		if (value instanceof String) {
			return ((String) value);
		} else {
			return null;
		}
	}

	/** 
	 * @param newName the new Name
	 * 
	 */
	public void setName(String newName) {
		// Null, empty or whitespace-only names remove the field, so `toIndexOptions` sets no name.
		if (newName == null || newName.trim().isEmpty()) {
			options.removeChildNamed(NAME_FIELD);
			return;
		}
		
		DocumentField nameField = options.getChild(NAME_FIELD);
		if (nameField == null) {
			nameField = new DocumentField(NAME_FIELD, FieldType.STRING);
			options.addChild(nameField);
		}
		// The type is reset because an existing field may hold a value of another type.
		nameField.setType(FieldType.STRING);
		nameField.setValue(newName);
	}

	/**
	 * @return return true if index is unique
	 */
	public boolean isUnique() {
		// A missing or non-Boolean value reads as false.
		Object value = options.getChildValue("unique");
		if (value instanceof Boolean) {
			return ((Boolean) value);
		}
		return false;
	}

	/** 
	 * @param unique the new Unique
	 * 
	 */
	public void setUnique(Boolean unique) {
		DocumentField field = options.getChild("unique");
		// False is stored by removing the field rather than writing false, so absent and false
		// read the same and `getIndexTags` adds no "Unique" tag.
		if (unique == null || !unique) {
			options.removeChild(field);
			return;
		}

		if (null == field) {
			options.addChild(new DocumentField("unique", FieldType.BOOLEAN, true));
		} else {
			field.setType(FieldType.BOOLEAN);
			field.setValue(true);
		}
	}

	/**
	 * @return the value from sparse field
	 */
	public boolean isSparse() {
		// Same rule as `isUnique`: only a Boolean true gives true.
		Object value = options.getChildValue("sparse");
		if (value instanceof Boolean) {
			return ((Boolean) value);
		}
		return false;
	}

	/** 
	 * @param sparse the new Sparse
	 * 
	 */
	public void setSparse(Boolean sparse) {
		DocumentField field = options.getChild("sparse");

		// Like `setUnique`, a null or false value removes the field.
		if (sparse == null || !sparse) {
			options.removeChild(field);
			return;
		}

		if (field == null) {
			options.addChild(new DocumentField("sparse", FieldType.BOOLEAN, true));
		} else {
			field.setType(FieldType.BOOLEAN);
			field.setValue(true);
		}
	}

	/**
	 * @return the value from hidden field
	 */
	public boolean isHidden() {
		// Only a Boolean true counts; `equals` and `differsOnlyByHidden` depend on this value.
		Object value = options.getChildValue("hidden");
		if (value instanceof Boolean) {
			return ((Boolean) value);
		}
		return false;
	}

	/**
	 * @param hidden the new Hidden
	 * 
	 */
	public void setHidden(Boolean hidden) {
		DocumentField field = options.getChild("hidden");
		// Null or false removes the field, so an unhidden index has no "hidden" option at all.
		if (hidden == null || hidden == false) {
			options.removeChild(field);
			return;
		}
		if (field == null) {
			options.addChild(new DocumentField("hidden", FieldType.BOOLEAN, true));
		} else {
			field.setType(FieldType.BOOLEAN);
			field.setValue(true);
		}
	}

	/**
	 * @return the expireAfterSeconds
	 */
	public Long getExpireAfterSeconds() {
		Object value = options.getChildValue("expireAfterSeconds");
		// Any numeric type is widened, e.g. an Integer 3600 reads as 3600L.
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return null;
	}

	/**
	 * @param expireAfterSeconds the expireAfterSeconds to set
	 */
	public void setExpireAfterSeconds(Long expireAfterSeconds) {
		DocumentField field = options.getChild("expireAfterSeconds");
		// Null removes the option; otherwise the value is stored as NUMBER_LONG.
		if (expireAfterSeconds == null) {
			options.removeChild(field);
		} else if (field == null) {
			options.addChild(new DocumentField("expireAfterSeconds", FieldType.NUMBER_LONG, expireAfterSeconds));
		} else {
			field.setType(FieldType.NUMBER_LONG);
			field.setValue(expireAfterSeconds);
		}
	}

	/**
	 * @return value of Background field
	 */
	public boolean isBackground() {
		// Missing or non-Boolean reads as false.
		Object value = options.getChildValue("background");
		if (value instanceof Boolean) {
			return ((Boolean) value);
		}
		return false;
	}

	/**
	 * @param background the new Background
	 * 
	 */
	public void setBackground(Boolean background) {
		DocumentField field = options.getChild("background");
		// Same removal rule as the other Boolean options.
		if (background == null || background == false) {
			options.removeChild(field);
			return;
		}

		if (field == null) {
			options.addChild(new DocumentField("background", FieldType.BOOLEAN, true));
		} else {
			field.setType(FieldType.BOOLEAN);
			field.setValue(true);
		}
	}

	/**
	 * @return default Language
	 */
	public String getDefaultLanguage() {
		Object value = options.getChildValue("default_language");
		if (value instanceof String) {
			return ((String) value);
		}
		return null;
	}

	/** 
	 * @param defaultLanguage the new DefaultLanguage
	 * 
	 */
	public void setDefaultLanguage(String defaultLanguage) {
		DocumentField field = options.getChild("default_language");

		// `isBlank` treats null, empty and whitespace-only strings alike, and each removes the
		// field.
		if (StringUtils.isBlank(defaultLanguage)) {
			options.removeChild(field);
			return;
		}

		if (field == null) {
			options.addChild(new DocumentField(options, "default_language", FieldType.STRING, defaultLanguage));
		} else {
			field.setType(FieldType.STRING);
			field.setValue(defaultLanguage);
		}
	}

	/**
	 * @return language override
	 */
	public String getLanguageOverride() {
		// A value that is not a String reads as null.
		Object value = options.getChildValue("language_override");
		if (value instanceof String) {
			return ((String) value);
		}
		return null;
	}

	/** 
	 * @param languageOverride the new LanguageOverride
	 * 
	 */
	public void setLanguageOverride(String languageOverride) {
		DocumentField field = options.getChild("language_override");
		// Null or a trimmed empty string removes the option.
		if (languageOverride == null || languageOverride.trim().isEmpty()) {
			options.removeChild(field);
		} else if (field == null) {
			options.addChild(new DocumentField("language_override", FieldType.STRING, languageOverride));
		} else {
			field.setType(FieldType.STRING);
			field.setValue(languageOverride);
		}
	}

	/**
	 * @return text index version
	 */
	public Integer getTextIndexVersion() {
		Object value = options.getChildValue("textIndexVersion");
		// Any Number is narrowed with `intValue`, so a Long 3 reads as 3 and a Double 2.7 reads as
		// 2.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return null;
	}

	/** 
	 * @param textIndexVersion the new TextIndexVersion
	 * 
	 */
	public void setTextIndexVersion(int textIndexVersion) {
		DocumentField field = options.getChild("textIndexVersion");
		// The parameter is a primitive `int`, so 0 stands for "unset" and removes the field.
		if (textIndexVersion == 0) {
			options.removeChild(field);
			return;
		}
		if (field == null) {
			options.addChild(new DocumentField("textIndexVersion", FieldType.NUMBER_INT, textIndexVersion));
		} else {
			field.setType(FieldType.NUMBER_INT);
			field.setValue(textIndexVersion);
		}
	}



	public Double getMin() {
		// Any Number is converted to a double, e.g. an Integer 5 reads as 5.0.
		Object value = options.getChildValue("min");
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return null;
	}

	/**
	 * @param min the new Min
	 * 
	 */
	public void setMin(Double min) {
		DocumentField field = options.getChild("min");

		// Null removes the option.
		if (min == null) {
			options.removeChild(field);
			return;
		}

		if (field == null) {
			options.addChild(new DocumentField("min", FieldType.NUMBER, min));
		} else {
			field.setType(FieldType.NUMBER);
			field.setValue(min);
		}
	}

	/**
	 * @return maximum value
	 */
	public Double getMax() {
		Object value = options.getChildValue("max");
		// Same conversion as `getMin`.
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return null;
	}

	/**
	 * @param max the new Max
	 * 
	 */
	public void setMax(Double max) {
		DocumentField field = options.getChild("max");

		// Null removes the option.
		if (max == null) {
			options.removeChild(field);
			return;
		}

		if (field == null) {
			options.addChild(new DocumentField("max", FieldType.NUMBER, max));
		} else {
			field.setType(FieldType.NUMBER);
			field.setValue(max);
		}
	}

	/**
	 * @return bits value
	 */
	public Integer getBits() {
		Object value = options.getChildValue("bits");
		// Only an Integer is returned; a Long or Double "bits" value reads as null.
		if (value instanceof Integer) {
 			return (Integer) value;
 		}
 		return null;
  	}
 
 	/** 
	 * @param bits field value 
 	 * 
 	 */
  	public void setBits(Integer bits) {
		DocumentField field = options.getChild("bits");

  		// Null removes the option; otherwise the value is stored as NUMBER_INT.
  		if (bits == null) {
			options.removeChild(field);
			return;
  		}

  		if (field == null) {
			options.addChild(new DocumentField("bits", FieldType.NUMBER_INT, bits));
  		} else {
			field.setType(FieldType.NUMBER_INT);
			field.setValue(bits);
  		}
  	}
 
	/**
	 * @return sphere version
	 */
	public Integer getSphereVersion() {
		Object value = options.getChildValue("2dsphereIndexVersion");
		// Only an Integer counts, so a Long or Double version reads as null.
		if (value instanceof Integer) {
			return ((Integer) value);
		}
		return null;
	}

	/** 
	 * @param sphereVersion the new SphereVersion
	 * 
	 */
	public void setSphereVersion(Integer sphereVersion) {
		DocumentField field = options.getChild("2dsphereIndexVersion");

		// Null removes the option.
		if (sphereVersion == null) {
			options.removeChild(field);
			return;
		}

		if (field == null) {
			options.addChild(new DocumentField("2dsphereIndexVersion", FieldType.NUMBER_INT, sphereVersion));
		} else {
			field.setType(FieldType.NUMBER_INT);
			field.setValue(sphereVersion);
		}
	}

	/**
	 * @return the bucketSize
	 */
	public Double getBucketSize() {
		Object value = options.getChildValue("bucketSize");
		// Only a Double is returned; an Integer "bucketSize" value reads as null.
		if (value instanceof Double) {
			return ((Double) value);
		}
		return null;
	}

	/** 
	 * @param bucketSize bucket size to set
	 * 
	 */
	public void setBucketSize(Double bucketSize) {
		DocumentField field = options.getChild("bucketSize");
		
		// Null removes the option.
		if (bucketSize == null) {
			options.removeChild(field);
			return;
		}
		
		if (field == null) {
			options.addChild(new DocumentField("bucketSize", FieldType.NUMBER_INT, bucketSize));
		} else {
			field.setType(FieldType.NUMBER);
			field.setValue(bucketSize);
		}
	}

/**
 * @return the collation, or null if none is set
 * @throws ConversionException  if failed to get collation
 * 
 */
	public Collation getCollation() throws ConversionException {
		// Turns the collation subtree into a `Document` and then into a driver `Collation` through
		// `MongoUtils`. It returns null when the subtree is absent or not an object, and passes on
		// a `ConversionException` from the conversion.
		ObjectField objectNode = getCollationNode();
		if (objectNode == null) {
			return null;
		}
		Document document = DocumentConverter.toDocument(objectNode);
		return MongoUtils.toCollation(document);
	}

	/**
	 * @return collation document field
	 */
	public ObjectField getCollationNode() {
		// Returns null both when the option is absent and when it is not an object.
		DocumentField field = options.getChild(COLLATION_FIELD);
		if (field instanceof ObjectField) {
			return (ObjectField) field;
		}
		return null;
	}


	/**
	 * @param filter the new partial filter expression
	 *  
	 */
	public void setPartialFilterExpression(DocumentField2 filter) {
		// Null clears the filter.
		if (filter == null) {
			options.removeChildNamed(PARTIAL_FILTER_FIELD);
			return;
		}

		ObjectField field = (ObjectField) options.getChild(PARTIAL_FILTER_FIELD);
		if (field != null) {
			options.removeChildNamed(PARTIAL_FILTER_FIELD);
		}
		
		// The filter's children are moved under a new node named `partialFilterExpression`; the
		// `filter` tree itself is not stored.
		ObjectField objectNode = new ObjectField(options, PARTIAL_FILTER_FIELD);
		((List<DocumentField>) filter.getChildren()).forEach(objectNode::addChild);
		options.addChild(objectNode);
	}
	
	/**
	 * @return the partialFilterExpression
	 */
	private Document getPartialFilterDocument() {
		// Used by `toIndexOptions`. Returns null when the filter is absent or not an object.
		DocumentField field = options.getChild(PARTIAL_FILTER_FIELD);
		if (field instanceof ObjectField) {
			ObjectField objectField = (ObjectField) field;
			return DocumentConverter.toDocument(objectField);
		}
		return null;
	}

	/**
	 * @return partial expression filter document field
	 */
	public ObjectField getPartialFilterNode() {
		DocumentField field = options.getChild(PARTIAL_FILTER_FIELD);
		if (field instanceof ObjectField) {
			return (ObjectField) field;
		}
		return null;
	}

	/**
	 * @return storage engine document
	 */
	private Document getStorageEngineDocument() {
		// No setter exists here, so this option is present only if it arrived in a tree given to
		// `setOptions`, `fromMap` or `expandTextIndexKey`, or was added through `getOptions`.
		DocumentField field = options.getChild("storageEngine");
		if (field instanceof ObjectField) {
			ObjectField objectField = (ObjectField) field;
			return DocumentConverter.toDocument(objectField);
		}
		return null;
	}

	/**
	 * @param collation collation to set
	 * 
	 */
	public void setCollation(Document collation) {
		// Removing first lets a null argument clear the collation and keeps a single collation
		// child.
		options.removeChildNamed(COLLATION_FIELD);
		if (null != collation) {
			ObjectField field = new ObjectField(COLLATION_FIELD);
			// The document is converted to a field tree, and that tree's value becomes the new
			// collation field's value.
			DocumentField2 tree = DocumentConverter.toFieldTree(collation);
			tree.setName(COLLATION_FIELD);
			field.setValue(tree.getValue());
			options.addChild(field);
		}

	}

	/**
	 * @throws ConversionException if failed to convert collation to document
	 * @return IndexOptions
	 */
	public IndexOptions toIndexOptions() throws ConversionException {
		// Boolean flags are always set and are false when absent; every other option is set only
		// when present. The collation conversion can throw, and the `ConversionException`
		// propagates to the caller.
		IndexOptions io = new IndexOptions();
		if (null != getName()) {
			io.name(getName());
		}
		io.unique(isUnique());
		io.sparse(isSparse());
		io.hidden(isHidden());
		if (null != getExpireAfterSeconds()) {
			io.expireAfter(getExpireAfterSeconds(), TimeUnit.SECONDS);
		}
		io.background(isBackground());
		if (null != getTextIndexVersion()) {
			io.textVersion(getTextIndexVersion());
		}
		if (null != getDefaultLanguage()) {
			io.defaultLanguage(getDefaultLanguage());
		}
		if (null != getLanguageOverride()) {
			io.languageOverride(getLanguageOverride());
		}
		// The weights map takes each top-level weight's name and raw value. An empty "weights"
		// object is skipped.
		Collection collection = getWeights();
		if (null != collection && !collection.isEmpty()) {
			Document weights = new Document();
			for (DocumentField field : (Collection<DocumentField>) collection) {
				weights.put(field.getName(), field.getValue());
			}
			io.weights(weights);
 
		}
		if (null != getMin()) {
			io.min(getMin());
		}
		if (null != getMax()) {
			io.max(getMax());
		}
		if (null != getBits()) {
			io.bits(getBits());
		}
		if (null != getSphereVersion()) {
			io.sphereVersion(getSphereVersion());
		}

		Document document = getPartialFilterDocument();
		// An empty filter document is treated as no filter.
		if (null != document && !document.isEmpty()) {
		io.partialFilterExpression(document);
		}

		Collation c = getCollation();
		if (null != c) {
			io.collation(c);
		}

		Document storageEngineDoc = getStorageEngineDocument();
		// An empty storage engine document is skipped in the same way.
		if (null != storageEngineDoc && !storageEngineDoc.isEmpty()) {
			io.storageEngine(storageEngineDoc);
		}

		return io;
	}

	/**
	 * @return the index type derived from the keys and options, or REGULAR_TYPE
	 *         if no other type applies
	 */
	public String getIndexType() {
		// Checks the key fields in order, and the first match decides the type. For each field the
		// "$**" name test runs before the value tests. For example, keys [a:1, b:text value] give
		// Text, and a geospatial field listed before a text field gives Geospatial.
		Iterator<DocumentField> iterator = keys.getAllChildren().iterator();
		while (iterator.hasNext()) {
			DocumentField field = iterator.next();
			if (field.getName().contains("$**")) {
				return WILDCARD_TYPE;
			}
			if (field.getValue().equals(IndexType.TEXT.getValue())) {
				return TEXT_TYPE;
			}
			if (field.getValue().equals(IndexType.SPHERE_2D.getValue())
					|| field.getValue().equals(IndexType.D2.getValue())
					|| field.getValue().equals(IndexType.GEOHAYSTACK.getValue())) {
				return GEOSPATIAL_TYPE;
			}
			if (field.getValue().equals(IndexType.HASHED.getValue())) {
				return HASHED_TYPE;
			}
		}
		
		// Reached only when no key field matched. It needs a "clustered" option whose value equals
		// Boolean true.
		iterator = options.getAllChildren().iterator();
		while (iterator.hasNext()) {
			DocumentField field = iterator.next();
			if (field.getName().equals("clustered") && field.getValue().equals(true)) {
				return CLUSTERED_TYPE;
			}
		}

		return REGULAR_TYPE;
	}

	/**
	 * @return List of index tags
	 */

	public List getIndexTags() {
		List list = new ArrayList();
		// For a text index, two key fields can still be a single text spec, so more than two are
		// needed. For example, [title, body] gets no tag, while [category, title, body] gets
		// "Compound". Any other type needs more than one key field.
		if (keys.getChildren().size() > 1) {
			// Compound Index
			if (TEXT_TYPE.equals(getIndexType()) && keys.getChildren().size() > 2) {
				list.add("Compound");
			} else if (!TEXT_TYPE.equals(getIndexType()) && keys.getChildren().size() > 1) {
				list.add("Compound");
			}
		}

		// Tags follow the order of the options children. Partial, TTL and Collation are added
		// whenever their option exists, and Unique, Sparse and Hidden only when the value is
		// Boolean true.
		for (DocumentField field : (List<DocumentField>) options.getChildren()) {
			switch (field.getName()) {
				case "unique":
  					if (null != field.getValue() && field.getValue() instanceof Boolean && (Boolean) field.getValue()) {
    						list.add("Unique");
    					}
  				break;

  				case "partialFilterExpression":
  					list.add("Partial");
    			break;
  				case "sparse":
    					if (null != field.getValue()) {
    						if (field.getValue() instanceof Boolean && (Boolean) field.getValue()) {
  								list.add("Sparse");
    						}
  					}
  					break;
  				case "hidden":
    					if (null != field.getValue() && field.getValue() instanceof Boolean && (Boolean) field.getValue()) {
    						list.add("Hidden");
    					}
    				break;
  				case("expireAfterSeconds"):
    					list.add("TTL");
  					break;
    				case ("collation"):
    					list.add("Collation");
    				break;
   		}
    
		}
    return list;
  }

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		IndexDefinition other = (IndexDefinition) obj;
		boolean equivalent = this.isEquivalentTo(other);
		boolean hid = (this.isHidden() == other.isHidden());
		return equivalent && hid;
	}

	/**
	 * Keys are compared as JSON text, so the same fields in a different order, such as {a:1, b:1}
	 * and {b:1, a:1}, are not equivalent.
	 */
	private boolean isEquivalentTo(IndexDefinition other) {
		if (!DocumentConverter.toDocument(keys).toJson()
				.equals(DocumentConverter.toDocument(other.getKeys()).toJson())) {
			return false;
		}

		// Options are compared through `toIndexOptions`, so options it does not map, such as
		// bucketSize and clustered, have no effect on equality.
		try {
			IndexOptions o1 = this.toIndexOptions();
			IndexOptions o2 = other.toIndexOptions();

			if (o1.isBackground() != o2.isBackground()) {
				return false;
			}
			if (o1.isUnique() != o2.isUnique()) {
				return false;
			}
			if (null != o1.getName() ? !o1.getName().equals(o2.getName()) : null != o2.getName()) {
				return false;
			}
			if (o1.isSparse() != o2.isSparse()) {
				return false;
			}

			// Expire times are compared in seconds only when this side has one; otherwise the
			// other side must have none.
			if (null != this.getExpireAfterSeconds()
					? !o1.getExpireAfter(TimeUnit.SECONDS).equals(o2.getExpireAfter(TimeUnit.SECONDS))
					: null != other.getExpireAfterSeconds()) {
				return false;
			}
			if (null != o1.getVersion() ? !o1.getVersion().equals(o2.getVersion()) : null != o2.getVersion()) {
				return false;
			}
			// The value "english" is treated the same as no default language on both sides. For
			// example, "english" on one side and no default language on the other pass this check.
			if (!Objects.equals((null != o1.getDefaultLanguage() && "english".equals(o1.getDefaultLanguage()))
					? null
					: o1.getDefaultLanguage(),
					(null != o2.getDefaultLanguage() && "english".equals(o2.getDefaultLanguage()))
							? null
							: o2.getDefaultLanguage())) {
				return false;
			}

			if (null != o1.getLanguageOverride()
					? !o1.getLanguageOverride().equals(o2.getLanguageOverride())
					: null != o2.getLanguageOverride()) {
				return false;
			}

			if (null != o1.getTextVersion()
					? !o1.getTextVersion().equals(o2.getTextVersion())
					: null != o2.getTextVersion()) {
				return false;
			}

			if (null != o1.getSphereVersion()
					? !o1.getSphereVersion().equals(o2.getSphereVersion())
					: null != o2.getSphereVersion()) {
				return false;
			}

			if (null != o1.getBits() ? !o1.getBits().equals(o2.getBits()) : null != o2.getBits()) {
				return false;
			}
			if (null != o1.getMin() ? !o1.getMin().equals(o2.getMin()) : null != o2.getMin()) {
				return false;
			}

			if (null != o1.getMax() ? !o1.getMax().equals(o2.getMax()) : null != o2.getMax()) {
				return false;
			}

			if (null != o1.getStorageEngine()
					? !o1.getStorageEngine().equals(o2.getStorageEngine())
					: null != o2.getStorageEngine()) {
				return false;
			}

			if (null != o1.getPartialFilterExpression()
					? !o1.getPartialFilterExpression().equals(o2.getPartialFilterExpression())
					: null != o2.getPartialFilterExpression()) {
				return false;
			}
			
			if (null != o1.getCollation()
					? !o1.getCollation().equals(o2.getCollation())
					: null != o2.getCollation()) {
				return false;
			}
			
			if (null != o1.getWildcardProjection()
					? !o1.getWildcardProjection().equals(o2.getWildcardProjection())
					: null != o2.getWildcardProjection()) {
				return false;
			}

			// Weights must be present on both sides or on neither. When both have them, they are
			// encoded with the default codec registry and compared as BSON documents.
			if ((null != o1.getWeights() && null == o2.getWeights()) || (null == o1.getWeights() && null != o2.getWeights())) {
				return false;
			}
			if (null != o1.getWeights() && null != o2.getWeights()) {
				BsonDocument query1 = o1.getWeights()
						.toBsonDocument(BsonDocument.class, MongoClient.getDefaultCodecRegistry());
				BsonDocument query2 = o2.getWeights()
						.toBsonDocument(BsonDocument.class, MongoClient.getDefaultCodecRegistry());
				if (!query1.equals(query2)) {
					return false;
				}
			}

			return true;
		} catch (ConversionException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Folds the options into one value with the usual 31-multiplier scheme, treating "english"
		// as no default language so that it agrees with `equals`. Keys are not hashed, so
		// definitions that differ only in keys share a hash code.
		try {
			IndexOptions o1 = this.toIndexOptions();
			int result = (null != o1.getName() ? o1.getName().hashCode() : 0);
			result = 31 * result + (null != o1.getVersion() ? o1.getVersion().hashCode() : 0);
			result = 31 * result + (null != o1.getWeights() ? o1.getWeights().hashCode() : 0);
			result = 31 * result + (null != o1.getDefaultLanguage() && !"english".equals(o1.getDefaultLanguage()) ? o1.getDefaultLanguage().hashCode() : 0);
			result = 31 * result + (null != o1.getLanguageOverride() ? o1.getLanguageOverride().hashCode() : 0);
			result = 31 * result + (null != o1.getTextVersion() ? o1.getTextVersion().hashCode() : 0);
			result = 31 * result + (null != o1.getSphereVersion() ? o1.getSphereVersion().hashCode() : 0);
			result = 31 * result + (null != o1.getBits() ? o1.getBits().hashCode() : 0);
			result = 31 * result + (null != o1.getMin() ? o1.getMin().hashCode() : 0);
			result = 31 * result + (null != o1.getMax() ? o1.getMax().hashCode() : 0);
			result = 31 * result + (null != o1.getStorageEngine() ? o1.getStorageEngine().hashCode() : 0);
			result = 31 * result + (null != o1.getPartialFilterExpression() ? o1.getPartialFilterExpression().hashCode() : 0);
			result = 31 * result + (null != o1.getCollation() ? o1.getCollation().hashCode() : 0);
			result = 31 * result + (null != o1.getWildcardProjection() ? o1.getWildcardProjection().hashCode() : 0);
 
			// The hidden flag is included, matching the hidden check in `equals`.
			result = 31 * result + Boolean.valueOf(o1.isBackground()).hashCode();
			result = 31 * result + Boolean.valueOf(o1.isUnique()).hashCode();
			result = 31 * result + Boolean.valueOf(o1.isSparse()).hashCode();
			result = 31 * result + Boolean.valueOf(o1.isHidden()).hashCode();

			return result;
		} catch (ConversionException ex) {
			// A failed conversion gives 0, the same for every such definition.
			return 0;
		}
	}

	/**
	 * @return Map of IndexDefinition fields
	 */
	public Map toMap() {
		// Both trees are stored under "docFields" and "docOptions", the keys that `fromMap` reads
		// back.
		Map map = new HashMap();
		map.put("docFields", DocumentConverter.toDocument(keys));
		map.put("docOptions", DocumentConverter.toDocument(options));
		return map;
	}

	/**
	 * 
	 * @param map Map of IndexDefinition fields
	 * @return the index definition
	 */
	public static IndexDefinition fromMap(Map map) {
		// The map values must be `Document`s, or the casts fail.
		IndexDefinition model = new IndexDefinition();
		model.setKeys(DocumentConverter.toFieldTree((Document) map.get("docFields")));
		model.setOptions(DocumentConverter.toFieldTree((Document) map.get("docOptions")));
		return model;
	}

	public boolean differsOnlyByHidden(IndexDefinition o) {
		// Equal definitions match on hidden too, so they never differ only by it.
		if(this.equals(o)) {
			return false;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		IndexDefinition other = o;
		// Returns true when keys and every compared option match but the hidden flags differ. For
		// example, two copies of one definition where only one is hidden give true.
		boolean equivalent = this.isEquivalentTo(other);
		boolean hid = (this.isHidden() != other.isHidden());
		return equivalent && hid;
	}

}
