/*
 * Builds the statistics node for a field type and gives it the statistics that suit that type. A
 * static table maps each type to a list of suppliers. create and createBasic first pick the node
 * class by type, then attachHistograms calls each supplier listed for that type and adds the new
 * statistic to the node as a child. Types mapped to null, such as OBJECT, or absent from the table
 * get no statistics. The table is filled once when the class loads and is only read after that.
 */
package app.chart.data;

import com.google.common.collect.Lists;
import com.mongodb.DBRef;

import java.time.Instant;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.bson.BsonBinarySubType;
import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.stats.BinaryStatistic;
import app.stats.BlankStringStatistic;
import app.stats.BooleanStatistic;
import app.stats.DateDistribution;
import app.stats.Histogram;
import app.stats.Statistic;
import app.stats.TopValues;
import app.utils.document.FieldType;
import t3.utils.uuid.HexUuidCodec;
import t3.utils.uuid.TransformingUuidCodec;

public class StatsFactory {

	/**
	 * Values are lists of suppliers rather than statistics, so every node built for a type gets
	 * its own statistic instances instead of sharing counts with other nodes.
	 */
	private static final Map histogramsByType = new HashMap<>();

	static {
		//non-leaf node, so no statistic will be added
		histogramsByType.put(FieldType.OBJECT, null);
		histogramsByType.put(FieldType.ARRAY, arrayHistograms());
		histogramsByType.put(FieldType.BOOLEAN, booleanHistograms());
		histogramsByType.put(FieldType.BINARY, binaryHistograms());
		// Each numeric entry calls numberHistograms separately, so the four types hold distinct
		// lists. The NUMBER entry serves both the combined NumericNode made by create and the
		// double child that NumericNode makes through createBasic.
		histogramsByType.put(FieldType.NUMBER, numberHistograms());
		histogramsByType.put(FieldType.NUMBER_INT, numberHistograms());
		histogramsByType.put(FieldType.NUMBER_LONG, numberHistograms());
		histogramsByType.put(FieldType.NUMBER_DECIMAL, numberHistograms());
		histogramsByType.put(FieldType.STRING, stringHistograms());
		histogramsByType.put(FieldType.SYMBOL, symbolHistograms());
		histogramsByType.put(FieldType.REGEX, regexHistograms());
		//code with and without scope
		histogramsByType.put(FieldType.CODE, codeHistograms());
		histogramsByType.put(FieldType.CODE_WITH_SCOPE, codeHistograms());
		histogramsByType.put(FieldType.DBREF, dbRefHistograms());
		histogramsByType.put(FieldType.OBJECT_ID, objectIdHistograms());
		histogramsByType.put(FieldType.DATE, dateHistograms());
		histogramsByType.put(FieldType.TIMESTAMP, timestampHistograms());
	}

	/**
	 * These codes are passed as the first argument of each statistic's constructor. TYPE_CODE_4 is
	 * shared by the timestamp, date and ObjectId distributions.
	 */
	private static final int TYPE_CODE_0 = 0;
	private static final int TYPE_CODE_1 = 1;
	private static final int TYPE_CODE_2 = 2;
	private static final int TYPE_CODE_3 = 3;
	private static final int TYPE_CODE_4 = 4;
	private static final int TYPE_CODE_5 = 5;
	private static final int TYPE_CODE_6 = 6;
	private static final int TYPE_CODE_7 = 7;
	private static final int TYPE_CODE_8 = 8;
	private static final int TYPE_CODE_9 = 9;
	private static final int TYPE_CODE_11 = 11;
	private static final int TYPE_CODE_12 = 12;
	private static final int TYPE_CODE_13 = 13;
	private static final int TYPE_CODE_14 = 14;
	private static final int TYPE_CODE_15 = 15;
	private static final int TYPE_CODE_16 = 16;
	private static final int TYPE_CODE_17 = 17;

	/**
	 * Each helper returns a new mutable list of raw suppliers. No statistic exists until
	 * attachHistograms calls get on one.
	 */
	private static List arrayHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new TopValues(TYPE_CODE_0, x -> x)
						.setTitle("Top Element Values")
						.setMessageFormat("An array element has the value `%s` with %s probability.")
		});
	}

	private static List booleanHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new BooleanStatistic(TYPE_CODE_1, x -> (Boolean) x)
		});
	}

	private static List binaryHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new BinaryStatistic(TYPE_CODE_2, x -> x instanceof byte[] ? (byte) 0 :
						((Binary) x).getType()),
				() -> new TopValues(TYPE_CODE_17, x -> {
					// The predicate after this extractor is true only for a Binary whose subtype
					// is a UUID subtype. The legacy UUID subtype is encoded with
					// TransformingUuidCodec; every other subtype uses HexUuidCodec.
					byte type = ((Binary) x).getType();
					byte[] data = ((Binary) x).getData();
					if (type == BsonBinarySubType.UUID_LEGACY.getValue())
						return new TransformingUuidCodec().encode2(data);
					else
						return new HexUuidCodec().encode2(data);
				}, o -> (o instanceof Binary) ? (BsonBinarySubType.isUuid(((Binary) o).getType())) : false)
						.setTitle("Top UUIDs")
						.setMessageFormat("The UUID `%s` occurs with %s probability."),
				() -> new Histogram(TYPE_CODE_3, x -> x instanceof byte[] ? Optional.ofNullable((byte[]) x).orElse(new byte[0]).length :
						Optional.ofNullable(((Binary) x).getData()).orElse(new byte[0]).length)
						.setTitle("Data-Length Histogram")
						.setValueLabel("Data-Length")
						.setMessageFormat("On average, %s of binary entries have a length inside the interval [%s, %s).")
		});
	}

	/**
	 * BsonTimestamp keeps seconds since the epoch, hence Instant.ofEpochSecond before the Date
	 * conversion; a time of 60 becomes one minute past the epoch.
	 */
	private static List timestampHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new DateDistribution(TYPE_CODE_4, x -> Date.from(Instant.ofEpochSecond(((BsonTimestamp) x).getTime())))
		});
	}

	private static List dateHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new DateDistribution(TYPE_CODE_4, x -> (Date) x)
		});
	}

	/**
	 * The date is the creation time stored inside the ObjectId, so it has only second precision.
	 */
	private static List objectIdHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new DateDistribution(TYPE_CODE_4, x -> ((ObjectId) x).getDate())
						.setTitle("Value-Creation-Date Distribution")
		});
	}

	private static List dbRefHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new TopValues(TYPE_CODE_5, x -> {
					if (x instanceof DBRef) {
						return ((DBRef) x).getDatabaseName();
					} else if (x instanceof BsonDbPointer) {
						// Only the part before the first dot of the namespace names the database:
						// "shop.orders" gives "shop", and a namespace without a dot gives an empty
						// string.
						final String ns = ((BsonDbPointer) x).getNamespace();
						return ns.contains(".") ? ns.substring(0, ns.indexOf(".")) : "";
					}
					// Any value that is neither a DBRef nor a BsonDbPointer yields null.
					return null;
				}).setTitle("Top Referenced Databases").setMessageFormat("The database `%s` was referenced with %s probability."),

				() -> new TopValues(TYPE_CODE_6, x -> {
					if (x instanceof DBRef) {
						final DBRef ref = (DBRef) x;
						// A DBRef is joined into the same database.collection form that a
						// pointer's namespace already has, so both kinds count toward the same
						// values.
						return ref.getDatabaseName() + "." + ref.getCollectionName();
					} else if (x instanceof BsonDbPointer) {
						return ((BsonDbPointer) x).getNamespace();
					}
					return null;
				}).setTitle("Top Referenced Collections").setMessageFormat("The collection `%s` was referenced with %s probability.")
		});
	}

	/**
	 * CODE and CODE_WITH_SCOPE both take their list from here, and each call builds a new list, so
	 * the two types never share one.
	 */
	private static List codeHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new BlankStringStatistic(TYPE_CODE_7, x -> ((Code) x).getCode())
						.setTitle("Code-Length Histogram")
						.setValueLabel("Code-Length")
						.setMessageFormat("On average, there are %s entries with a length inside the interval [%s, %s).")
		});
	}

	/**
	 * Both statistics accept either a java.util.regex.Pattern or a BsonRegularExpression and read
	 * the same pattern text from it.
	 */
	private static List regexHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new TopValues(TYPE_CODE_8, x -> (x instanceof Pattern) ? ((Pattern) x).pattern() :
						((BsonRegularExpression) x).getPattern())
						.setTitle("Top Regular Expressions")
						.setMessageFormat("The regex `%s` occurs with %s probability."),
				() -> new BlankStringStatistic(TYPE_CODE_9, x -> (x instanceof Pattern) ? ((Pattern) x).pattern() :
						((BsonRegularExpression) x).getPattern())
						.setTitle("Regex-Length Histogram")
						.setValueLabel("Regex-Length")
						.setMessageFormat("On average, there are %s entries with a length inside the interval [%s, %s).")
		});
	}

	private static List symbolHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new TopValues(TYPE_CODE_11, x -> ((Symbol) x).getSymbol())
						.setTitle("Top Symbols")
						.setMessageFormat("The symbol `%s` occurs with %s probability."),
				() -> new BlankStringStatistic(TYPE_CODE_12, x -> ((Symbol) x).getSymbol())
						.setTitle("Symbol-Length Histogram")
						.setValueLabel("Symbol-Length")
						.setMessageFormat("On average, there are %s symbols with a length inside the interval [%s, %s).")
		});
	}

	/**
	 * Strings get both their most frequent values and a length distribution; the cast in the
	 * second statistic expects every value to be a String.
	 */
	private static List stringHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new TopValues(TYPE_CODE_13, x -> x)
						.setTitle("Top Strings")
						.setMessageFormat("The string `%s` occurs with %s probability."),
				() -> new BlankStringStatistic(TYPE_CODE_14, x -> (String) x)
						.setTitle("String-Length Histogram")
						.setValueLabel("String-Length")
						.setMessageFormat("On average, there are %s strings with a length inside the interval [%s, %s).")
		});
	}

	/**
	 * Values go to the histogram as Number without conversion; NumericNode converts its input
	 * before the value reaches its children.
	 */
	private static List numberHistograms() {
		return Lists.newArrayList(new Supplier[]{
				() -> new TopValues(TYPE_CODE_15, x -> x)
						.setTitle("Top Numbers")
						.setMessageFormat("The number `%s` occurs with %s probability."),
				() -> new Histogram(TYPE_CODE_16, x -> (Number) x)
						.setTitle("Value Histogram")
						.setMessageFormat("On average, %s of the numbers are inside the interval [%s, %s).")
		});
	}

	private static void putHistograms(Map map, FieldType type, Statistic... seq) {
		map.put(type, (Supplier) () -> Lists.newArrayList(seq));
	}

	private static void putHistogramsForAll(Map map, EnumSet types, Statistic... seq) {
		types.forEach((Consumer<FieldType>) x -> putHistograms(map, x, seq));
	}

	/**
	 * Picks the node class by type. Unlike createBasic, NUMBER here gets a NumericNode that splits
	 * its counts by numeric subtype.
	 */
	public static FieldNode create(ExampleValue parent, FieldType type) {
		FieldNode stats;
		switch (type) {
			case OBJECT:
				stats = new ObjectNode(parent);
				break;
			case ARRAY:
				stats = new ArrayNode(parent);
				break;
			case NUMBER:
				stats = new NumericNode(parent);
				break;
			default:
				stats = new FieldNode(parent, type);
				break;
		}
		attachHistograms(type, stats);
		return stats;
	}

	/**
	 * NumericNode's constructor calls this for its four subtype children, NUMBER included;
	 * creating a NumericNode here instead would make that constructor recurse without end.
	 */
	public static FieldNode createBasic(ExampleValue parent, FieldType type) {
		FieldNode stats;
		switch (type) {
			case OBJECT:
				stats = new ObjectNode(parent);
				break;
			case ARRAY:
				stats = new ArrayNode(parent);
				break;
			default:
				stats = new FieldNode(parent, type);
				break;
		}
		attachHistograms(type, stats);
		return stats;
	}

	/**
	 * A type mapped to null, or missing from the table, leaves the node without statistics.
	 * Otherwise each supplier is called once, so the node owns new instances.
	 */
	private static void attachHistograms(FieldType type, FieldNode stats) {
		Optional.ofNullable((List) histogramsByType.get(type)).ifPresent(list -> {
			list.forEach(x -> stats.addChild((Statistic) ((Supplier) x).get()));
		});
	}
}
