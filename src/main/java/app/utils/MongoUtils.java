/*
 * Static helpers for the MongoDB Java driver's Document and BSON types: dotted-path lookup and
 * removal, recursive key removal, and conversions between Document, BsonDocument, DBRef, JSON
 * text, aggregation options and collations, plus index lookup and value comparison. One codec
 * registry and one document codec built from it are shared by the BSON and JSON conversions.
 * Aggregation options and collations each have a pair of methods to and from Document, so copying
 * options is a round trip through a Document. Path helpers treat each dotted segment as a key in a
 * Document and as a numeric index in a List.
 */
package app.utils;

import com.google.common.base.Strings;
import com.mongodb.AggregationOptions;
import com.mongodb.DBRef;
import com.mongodb.DBRefCodecProvider;
import com.mongodb.client.MongoClient;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.bson.BSONObject;
import org.bson.BsonDbPointer;
import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.BsonRegularExpression;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.BsonValueCodecProvider;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.DocumentCodecProvider;
import org.bson.codecs.IterableCodecProvider;
import org.bson.codecs.ValueCodecProvider;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.index.model.IndexDefinition;
import t3.utils.datefilter.ParseException2;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;

public class MongoUtils {

	/**
	 * Not instantiable; every member is static.
	 */
	private MongoUtils() {
	}
	/********************************************************************************/
	private static final CodecRegistry codecRegistry = createCodecRegistry();
	/**
	 * Static fields initialize in textual order, and createDocumentCodec reads codecRegistry
	 * through getCodecRegistry, so codecRegistry must stay declared above this field or the codec
	 * would be built with a null registry.
	 */
	private static final DocumentCodec documentCodec = createDocumentCodec();
	/**
	 * Shell output mode, used by toShellJson and the helpers built on it.
	 */
	private static final JsonWriterSettings shellSettings =
		JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();
	/**
	 * Same shell mode plus ShellJsConverter, used by toJsonWithJs and collationToJson.
	 */
	private static final JsonWriterSettings shellSettingsWithJs =
		JsonWriterSettings.builder().outputMode(JsonMode.SHELL).javaScriptConverter(new ShellJsConverter()).build();
	/********************************************************************************/


	final public static Object NULL_VALUE = new NullSentinel();


	/**
	 * Builds a key from the top-level fields in iteration order: each field name gets a trailing
	 * underscore, fields are joined by another underscore, and only Number or String values are
	 * appended, with spaces turned into underscores. Example: {a:1, b:"x y", c:{...}} gives
	 * "a_1_b_x_y_c_".
	 */
	public static String toFlatString( Document document ) {

		var sb = new StringBuilder();
		for( var field : document.keySet() ) {
			if( sb.length() > 0 ) {
				sb.append('_');
			}
			sb.append(field).append('_');
			var value = document.get(field);
			if( value instanceof Number || value instanceof String ) {
				String valunderscored = value.toString().replace(' ', '_');
				sb.append(valunderscored);
			}
		}
		return sb.toString();
	}


	/**
	 * Walks a dotted path such as "a.0.b", using each segment as a key in a Document or an index
	 * into a List. A missing key, a non-numeric or out-of-range index, or a scalar or null reached
	 * before the last segment gives empty. A path that ends on a null value gives empty when
	 * ignoreNullValue is set, otherwise the NULL_VALUE sentinel, so callers can tell "present but
	 * null" from "absent".
	 */
	public static Optional<Object> findPath( Document doc, String field, boolean ignoreNullValue ) {

		if( Strings.isNullOrEmpty(field) ) {
			return Optional.empty();
		}
		var fieldnames = field.split("\\.");
		var testedObject = (Object)doc;
		for( var fn : fieldnames ) {

			if( testedObject instanceof Document ) {

				if( ! ((Document)testedObject).containsKey(fn) ) {
					return Optional.empty();
				}
				testedObject = ((Document)testedObject).get(fn);
			} else if( testedObject instanceof List ) {
				int index;
				try {
					index = Integer.parseInt(fn);
					testedObject = ((List)testedObject).get(index);
				} catch( NumberFormatException exc ) {
					return Optional.empty();
				} catch( IndexOutOfBoundsException exc ) {
					return Optional.empty();
				}
			} else {
				return Optional.empty();
			}
		}

		if( testedObject == null ) {
			return ignoreNullValue ? Optional.empty() : Optional.of(NULL_VALUE);
		} else {
			return Optional.of(testedObject);
		}
	}


	/**
	 * Same as findPath but a path ending on null counts as absent.
	 */
	public static Optional findNonNullPath( Document document, String path ) {
		return findPath(document, path, true);
	}


	/**
	 * Splits the namespace at its first dot into database and collection: "db.coll.sub" gives
	 * database "db" and collection "coll.sub". A namespace with no dot gives a DBRef without a
	 * database.
	 */
	public static DBRef toDBRef( BsonDbPointer ref ) {

		String colname = ref.getNamespace();
		String dbname = null;
		if( colname.contains(".") ) {
			dbname = colname.substring(0, colname.indexOf('.'));
			colname = colname.substring(colname.indexOf('.') + 1);
		}
		var oid = ref.getId();
		return dbname == null ? new DBRef(colname, oid) : new DBRef(dbname, colname, oid);
	}


	/**
	 * Decodes with a fresh DocumentCodec and default decoding options rather than the shared
	 * codec; null input gives null.
	 */
	public static Document toDocument( BsonDocument source ) {

		if( source != null ) {
			var codec = new DocumentCodec();
			DecoderContext decoderContext = DecoderContext.builder().build();
			return codec.decode(new BsonDocumentReader(source), decoderContext);
		} else {
			return null;
		}
	}


	public static BsonDocument toBsonDocument( Document doc ) {
		// Encodes through the shared registry, so values must have a codec from one of its five
		// providers.
		return doc == null ? null : doc.toBsonDocument(BsonDocument.class, codecRegistry);
	}


	public static Object getEmbeddedOrDefault( Document doc, List path, Class clazz, Object ifNotFound ) {

		var ret = doc.getEmbedded(path, clazz);
		return ret != null ? ret : ifNotFound;
	}


	/**
	 * Descends like findPath, tracking the container of the last segment in leafParent, then
	 * removes that entry from it: by key for a Document, by index for a List. Example: "a.1" on
	 * {a:[x,y,z]} leaves {a:[x,z]}. Any unresolvable segment returns without changing anything.
	 */
	public static void removePath( Document doc, String field ) {

		if( doc == null ) {
			return;
		}

		if( Strings.isNullOrEmpty(field) ) {
			return;
		}

		var fieldnames = field.split("\\.");

		// Descend the tree until the leaf/branch is found
		Object leafParent = null;
		var testedObject = (Object)doc;
		for( var fn : fieldnames ) {

			leafParent = testedObject;
			if( testedObject instanceof Document && ((Document)testedObject).containsKey(fn) ) {
				testedObject = ((Document)testedObject).get(fn);
			} else if( testedObject instanceof List l ) {
				int index;
				try {
					index = Integer.parseInt(fn);
					testedObject = l.get(index);
				} catch( NumberFormatException exc ) {
					return;
				} catch( IndexOutOfBoundsException exc ) {
					return;
				}
			} else {
				return;
			}
		}

		// The last segment has already been resolved in the loop, so it exists in this parent.
		if( leafParent instanceof Document parent ) {
			parent.remove(fieldnames[fieldnames.length - 1]);
		} else if( leafParent instanceof List parent ) {
			int index;
			try {
				index = Integer.parseInt(fieldnames[fieldnames.length - 1]);
				if( index >= 0 ) {
					// The index is an int, so List.remove(int) removes by position, not by value.
					parent.remove(index);
				}
			} catch( NumberFormatException exc ) {
			} catch( IndexOutOfBoundsException exc ) {
			}
		}
	}




	/**
	 * Removes every entry with this key at any depth, descending into sub-documents and into
	 * Document items of lists; list items that are themselves lists are not searched.
	 */
	public static void removeKeyRecursively( Document document, String key ) {

		if( document == null || Strings.isNullOrEmpty(key) ) {
			return;
		}

		for( Iterator<Map.Entry<String, Object>> it = document.entrySet().iterator(); it.hasNext(); ) {

			var entry = it.next();
			var entryKey = entry.getKey();
			var value = entry.getValue();
			if( entryKey.equals(key) ) {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the entry set.
				it.remove();
			} else if( value instanceof Document vDoc ) {

				removeKeyRecursively(vDoc, key);
			} else if( value instanceof List ) {

				((List)value).forEach( item -> {
					if( item instanceof Document itemDoc ) {
						removeKeyRecursively(itemDoc, key);
					}
				} );
			}
		}
	}


	/**
	 * Null counts as empty.
	 */
	public static boolean isEmptyObject( BSONObject doc ) {

		if( doc == null ) {
			return true;
		}
		var m = doc.toMap();
		return m.isEmpty();
	}


	/**
	 * Checks run in order and the first match wins, so "$a.b" reports STARTS_WITH_DOLLAR_SIGN, not
	 * CONTAINS_DOT.
	 */
	public static FieldNameRule checkFieldName( String name ) {

		if( name == null || name.length() < 1 ) {
			return FieldNameRule.IS_EMPTY;
		} else if( name.startsWith("$") ) {
			return FieldNameRule.STARTS_WITH_DOLLAR_SIGN;
		} else if( name.contains("\0") ) {
			return FieldNameRule.CONTAINS_NULL_CHAR;
		} else if( name.contains(".") ) {
			return FieldNameRule.CONTAINS_DOT;
		} else {
			return FieldNameRule.IS_VALID;
		}
	}


	/**
	 * Builds a Document from alternating key and value arguments; an odd count or a non-String key
	 * throws IllegalArgumentException. Values may be null, and a repeated key takes the later
	 * value.
	 */
	public static Document documentOf( Object... keyValuePairs ) {

		var ret = new Document();
		if( keyValuePairs.length % 2 == 1 ) {
			throw new IllegalArgumentException("requires String, Object pairs");
		}
		for( int i = 0; i < keyValuePairs.length; i += 2 ) {
			if( ! (keyValuePairs[i] instanceof String) ) {
				throw new IllegalArgumentException("not a String: " + keyValuePairs[i]);
			}
			ret.append((String)keyValuePairs[i], keyValuePairs[i + 1]);
		}
		return ret;
	}


	/**
	 * Round trip through aggregationOptionsToDocument and toAggregationOptions, so only the fields
	 * those two handle are copied.
	 */
	public static AggregationOptions copyAggregationOptions( AggregationOptions options ) throws ConversionException {

		// deep copy by document
		return MongoUtils.toAggregationOptions(MongoUtils.aggregationOptionsToDocument(options));
	}


	/**
	 * Lets callers serialize without a null check: null becomes a new empty Document.
	 */
	public static Document nonNullDocument( Document document ) {
		return document == null ? new Document() : document;
	}


	private static DocumentCodec createDocumentCodec() {
		var codecRegistry = getCodecRegistry();
		return new DocumentCodec(codecRegistry, new BsonTypeClassMap());
	}


	/** Returns a singleton instance to be used anywhere throughout the application. */
	public static DocumentCodec getDocumentCodec() {
		return documentCodec;
	}


	private static CodecRegistry createCodecRegistry() {
		return CodecRegistries.fromProviders(
			new ValueCodecProvider(), new BsonValueCodecProvider(), new DocumentCodecProvider(),
			new DBRefCodecProvider(), new IterableCodecProvider());
	}


	/** Returns a singleton instance to be used anywhere throughout the application. */
	public static CodecRegistry getCodecRegistry() {
		return codecRegistry;
	}


	public static String toShellJson( Document doc ) {
		// Null input gives null rather than a JSON string.
		return doc == null ? null : doc.toJson(shellSettings, documentCodec);
	}


	/** Serializes the document with the given writer settings and the shared document codec. */
	public static String toJson2( Document doc, JsonWriterSettings jsonWriterSettings ) {

		// Writer settings vary per call, but the codec is always the shared one.
		var codecToUse = documentCodec;
		return doc == null ? null : doc.toJson(jsonWriterSettings, codecToUse);
	}


	public static String toShellJsonNonNull( Document doc ) {
		return toShellJson(nonNullDocument(doc));
	}


	/** Returns the value of the "hint" key converted to a BSON value, if present. */
	public static Optional getHint( Document qDoc ) {

		// Throws NullPointerException with this message when the query document is null.
		Objects.requireNonNull(qDoc, "Document cannot be null when retrieving the hint value");
		if( qDoc.containsKey("hint") ) {
			return Optional.of(MongoUtils.toBsonHint(qDoc.get("hint")));
		} else {
			return Optional.empty();
		}
	}


	/**
	 * Index names become BsonString; Document and Map specifications are written to JSON and
	 * parsed back as a BsonDocument. Any other type, including null, throws
	 * IllegalArgumentException.
	 */
	public static BsonValue toBsonHint( Object hint ) {

		if( hint instanceof BsonValue ) {
			return (BsonValue) hint;
		} else if( hint instanceof String ) {
			return new BsonString((String)hint);
		} else if( hint instanceof Document ) {
			var hintDocument = (Document)hint;
			return BsonDocument.parse(hintDocument.toJson());
		} else if( hint instanceof Map ) {
			var map = (Map)hint;
			var hintDocument = new Document(map);
			return BsonDocument.parse(hintDocument.toJson());
		} else {
			throw new IllegalArgumentException("The hint must either be an index name or an index specification document");
		}
	}


	/** Serializes the document in shell mode, using the JavaScript converter. */
	public static String toJsonWithJs( Document doc ) {
		return doc == null ? null : doc.toJson(shellSettingsWithJs, documentCodec);
	}


	public static String toJsonWithJsNonNull( Document doc ) {
		return toJsonWithJs(nonNullDocument(doc));
	}


	/**
	 * Reads allowDiskUse, maxTimeMS, bypassDocumentValidation, cursor.batchSize and collation;
	 * absent keys leave the builder defaults. maxTimeMS and batchSize go through toInteger, so a
	 * value that yields no integer is skipped silently, while a non-Boolean flag or a non-Document
	 * cursor or collation fails the cast.
	 */
	public static AggregationOptions toAggregationOptions( Document document ) throws ConversionException {

		AggregationOptions.Builder builder = AggregationOptions.builder();

		Boolean b = document.getBoolean("allowDiskUse");
		if( b != null ) {
			builder.allowDiskUse(b);
		}

		var maxTimeMS = document.get("maxTimeMS");
		if( maxTimeMS != null ) {
			toInteger(maxTimeMS).ifPresent(i -> builder.maxTime(i, TimeUnit.MILLISECONDS));
		}

		b = document.getBoolean("bypassDocumentValidation");
		if( b != null ) {
			builder.bypassDocumentValidation(b);
		}

		Document cursorDoc = document.get("cursor", Document.class);
		if( cursorDoc != null ) {
			var batchSize = cursorDoc.get("batchSize");
			if( batchSize != null ) {
				toInteger(batchSize).ifPresent(i -> builder.batchSize(i));
			}
		}

		Document collationDoc = document.get("collation", Document.class);
		if( collationDoc != null ) {
			// A bad collation makes toCollation throw ConversionException, which propagates out of
			// this method.
			builder.collation(toCollation(collationDoc));
		}

		return builder.build();
	}


	/**
	 * Inverse of toAggregationOptions; optional fields are written only when set, but maxTimeMS is
	 * written even when it is zero.
	 */
	public static Document aggregationOptionsToDocument( AggregationOptions options ) {

		var result = new Document();

		if( options.getAllowDiskUse() != null ) {
			result.put("allowDiskUse", options.getAllowDiskUse());
		}

		// The max time is always stored in milliseconds
		result.put("maxTimeMS", Long.valueOf(options.getMaxTime(TimeUnit.MILLISECONDS)));

		if( options.getBatchSize() != null ) {
			result.put("cursor", new Document("batchSize", options.getBatchSize()));
		}

		if( options.getBypassDocumentValidation() != null ) {
			result.put("bypassDocumentValidation", options.getBypassDocumentValidation());
		}

		if( options.getCollation() != null ) {
			result.put("collation", collationToDocument(options.getCollation()));
		}

		return result;
	}


	/**
	 * Sets only the options present in the document. Only "alternate" is lower-cased before
	 * lookup. Strength must be a Number with no fractional part that fromInt accepts: 2.0 gives 2,
	 * while 2.5, a String or an out-of-range value becomes ConversionException.
	 */
	public static Collation toCollation( Document doc ) throws ConversionException {

		var builder = Collation.builder();

		if( doc.containsKey("alternate") ) {
			builder.collationAlternate(CollationAlternate.fromString(doc.getString("alternate").toLowerCase()));
		}
		if( doc.containsKey("backwards") ) {
			builder.backwards(doc.getBoolean("backwards"));
		}
		if( doc.containsKey("caseFirst") ) {
			builder.collationCaseFirst(CollationCaseFirst.fromString(doc.getString("caseFirst")));
		}
		if( doc.containsKey("caseLevel") ) {
			builder.caseLevel(doc.getBoolean("caseLevel"));
		}
		if( doc.containsKey("locale") ) {
			builder.locale(doc.getString("locale"));
		}
		if( doc.containsKey("maxVariable") ) {
			builder.collationMaxVariable(CollationMaxVariable.fromString(doc.getString("maxVariable")));
		}
		if( doc.containsKey("normalization") ) {
			builder.normalization(doc.getBoolean("normalization"));
		}
		if( doc.containsKey("numericOrdering") ) {
			builder.numericOrdering(doc.getBoolean("numericOrdering"));
		}
		if( doc.containsKey("strength") ) {
			try {
				var strengthOptionValue = ((Number)doc.get("strength")).doubleValue();
				if( strengthOptionValue != Math.floor(strengthOptionValue) ) {
					throw new ConversionException("Collation's \"strength\" option value must be an integer value between 1 and 5");
				}
				builder.collationStrength(CollationStrength.fromInt((int)strengthOptionValue));
			} catch( Exception exc ) {
				throw new ConversionException("Collation's \"strength\" option value must be an integer value between 1 and 5");
			}
		}

		return builder.build();
	}


	/**
	 * Inverse of toCollation: writes only options that are set, with enums as their string values
	 * and strength as its integer.
	 */
	public static Document collationToDocument( Collation collation ) {

		if( collation == null ) {
			return null;
		}

		var doc = new Document();

		if( collation.getLocale() != null ) {
			doc.put("locale", collation.getLocale());
		}

		if( collation.getStrength() != null ) {
			doc.put("strength", collation.getStrength().getIntRepresentation());
		}

		if( collation.getCaseLevel() != null ) {
			doc.put("caseLevel", collation.getCaseLevel());
		}

		if( collation.getCaseFirst() != null ) {
			doc.put("caseFirst", collation.getCaseFirst().getValue());
		}

		if( collation.getNumericOrdering() != null ) {
			doc.put("numericOrdering", collation.getNumericOrdering());
		}

		if( collation.getAlternate() != null ) {
			doc.put("alternate", collation.getAlternate().getValue());
		}

		if( collation.getMaxVariable() != null ) {
			doc.put("maxVariable", collation.getMaxVariable().getValue());
		}

		if( collation.getBackwards() != null ) {
			doc.put("backwards", collation.getBackwards());
		}

		if( collation.getNormalization() != null ) {
			doc.put("normalization", collation.getNormalization());
		}

		return doc;
	}


	public static String collationToJson( Collation collation ) {

		if( collation == null ) {
			return null;
		}

		Document doc = collationToDocument(collation);

		// Shell-mode JSON with the JavaScript converter.
		return toJsonWithJsNonNull(doc);
	}


	/**
	 * Null is returned both for null input and for any parse, conversion or cast failure, so
	 * callers cannot tell the two apart.
	 */
	public static Collation parseCollation( String json ) {

		if( json == null ) {
			return null;
		}

		try {
			return toCollation(DocumentConverter.toDocument(new ExtendedJsonParser().parseSimple(json, false)));
		} catch( ParseException2 | ConversionException exc ) {
			return null;
		} catch( IllegalArgumentException | ClassCastException exc ) {
			return null;
		}
	}


	/**
	 * Strings are parsed first by TextUtils2.parseNumberUs; any Number is then narrowed with
	 * intValue, dropping fractions (3.9 gives 3). Anything else gives empty.
	 */
	public static Optional<Integer> toInteger( Object object ) {

		if( object instanceof String s ) {
			object = TextUtils2.parseNumberUs(s);
		}

		Integer i = null;
		if( object instanceof Number n ) {
			i = n.intValue();
		}
		return Optional.ofNullable(i);
	}


	public static Collation getExistingCollation( MongoClient client, String dbName, String collName ) {

		// Reads the collation stored on the index named "_id_".
		IndexDefinition idef = MongoUtils.findIndex(client, dbName, collName, "_id_");

		try {
			return idef.getCollation();
		} catch( ConversionException exc ) {
			Logger.error("Unexpected error parsing collation options of an existing collection");
			return null;
		}
	}


	/**
	 * Returns the first listed index whose name equals indexName, expanded through
	 * expandTextIndexKey. When none matches, a new unfilled IndexDefinition is returned rather
	 * than null. Entries without a name are skipped.
	 */
	public static IndexDefinition findIndex( MongoClient client, String dbName, String collName, String indexName ) {

		var ret = new IndexDefinition();
		var coll = client.getDatabase(dbName).getCollection(collName);
		for( Document indexFacet : coll.listIndexes() ) {

			if( ! indexFacet.containsKey("name") ) {
				continue;
			}

			if( indexName.equals(indexFacet.getString("name")) ) {
				var definition = DocumentConverter.toFieldTree(indexFacet);
				ret.expandTextIndexKey(definition);
				break;
			}
		}
		return ret;
	}


	/** For Binary or Byte array type values, check if two values are equal */
	public static boolean binaryEquals( Object left, Object right ) {

		// Each side is normalized to Binary first, so byte[] and Binary can be compared either way
		// round.
		Binary bleft = null, bright = null;

		if( left instanceof byte[] ba ) {
			// A wrapped byte array gets the default binary subtype, so comparing it with a Binary
			// also compares that Binary's subtype.
			bleft = new Binary(ba);
		} else if( left instanceof Binary b ) {
			bleft = b;
		} else {
			return false;
		}

		if( right instanceof byte[] ba ) {
			bright = new Binary(ba);
		} else if( right instanceof Binary b ) {
			bright = b;
		} else {
			return false;
		}

		return bleft.equals(bright);
	}


	/** For regular expressions check if two values are equal */
	public static boolean regexEquals( Object left, Object right ) {

		// Each side is normalized to BsonRegularExpression, with Pattern flags turned into an
		// option string, so equal pattern text with different options compares unequal.
		BsonRegularExpression oleft = null, oright = null;

		if( left instanceof Pattern p ) {
			oleft = toBsonRegex(p);
		} else if( left instanceof BsonRegularExpression re ) {
			oleft = re;
		} else {
			return false;
		}

		if( right instanceof Pattern p ) {
			oright = toBsonRegex(p);
		} else if( right instanceof BsonRegularExpression re ) {
			oright = re;
		} else {
			return false;
		}

		return oleft.equals(oright);
	}


	public static BsonRegularExpression toBsonRegex( Pattern p ) {

		if( p == null ) {
			return null;
		}

		String options = RegexFlags.toFlagString(p.flags());
		return new BsonRegularExpression(p.pattern(), options);
	}


	/**
	 * Returns a stage value as text: Documents as shell JSON, and Numbers, Lists and Strings
	 * through toString. A null stage, missing key or null value gives null; any other type throws
	 * IllegalStateException.
	 */
	public static String getStageString( Document stage, String key ) {

		String ret;

		if( stage != null && stage.get(key) != null ) {
			Object o = stage.get(key);

			if( o instanceof Document doc ) {
				ret = MongoUtils.toShellJson(doc);
			} else if( o instanceof Number || o instanceof List || o instanceof String ) {
				ret = o.toString();
			} else {
				throw new IllegalStateException("Illegal stage value");
			}
		} else {
			ret = null;
		}

		return ret;
	}
}
