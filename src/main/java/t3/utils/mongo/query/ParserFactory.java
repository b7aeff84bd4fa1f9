/*
 * Functional interface producing a CollectionInfo, allowed to throw ParseException2.
 */
package t3.utils.mongo.query;

import t3.utils.datefilter.ParseException2;
import t3.utils.mapping.aggregate.CollectionInfo;

@FunctionalInterface
public interface ParserFactory {
	
	public CollectionInfo create() throws ParseException2;
}
