package app.utils;

public class Percentages {

	/** Returns the percentage of part in total, truncated to an integer and clamped to 0..100.
	 * @param part part value
	 * @param total total value; if it is not positive, 0 is returned */
	public static int percentage( long part, long total ) {

		// For example, part 1 of total 3 gives 33. A negative part gives 0 and a part larger than
		// total gives 100.
		return total > 0
			? Math.max(0, Math.min(100, (int)(100D * ((double)part / total))))
			: 0;
	}
}
