package t3.task2;

import t3.utils.sqlexport.schema.MongoType;

/**
 * Example input values for the data masking preview, one per field type, written in the form the
 * preview reads back (dates as yyyy-MM-dd HH:mm:ss, arrays as comma-separated elements).
 */
public class ExampleGenerator {

	/**
	 * Static helper only; never instantiated.
	 */
	private ExampleGenerator() {
	}

	public static String getExample(MongoType type) {
		switch (type.getType()) {
			case NUMBER:
				return "1234.56";
			case NUMBER_INT:
				return "1234";
			case NUMBER_LONG:
				return "1234567890123";
			case NUMBER_DECIMAL:
				return "1234.5678";
			case BOOLEAN:
				return "true";
			case DATE:
			case ISODATE:
				// DATE and ISODATE share the yyyy-MM-dd HH:mm:ss form the preview reads.
				return "2024-03-15 09:30:00";
			case OBJECT_ID:
				return "5f1d7f3e9c8b4a2d6e0f1a2b";
			case NULL:
				return "null";
			case ARRAY:
				return "alpha, beta, gamma";
			default:
				// Any other type, strings included, gets plain text.
				return "Example text";
		}
	}
}
