package app.utils.schema;

import com.google.common.collect.ImmutableList;

import t3.eldanex.gui.aggregation.AggregationStage;
import app.utils.FunctionElement;
import t3.utils.connman.version.ServerVersion2;

/**
 * Holds one static, immutable catalogue of dollar-prefixed names with their help text. The
 * catalogue is built once, when the class is first initialised.
 */
public class MongoShellHelp {
    // Completion entries for query, projection, update, aggregation and cursor operators
    public static final ImmutableList operators = ImmutableList.of(new FunctionElement("$eq", "operator",
            createDescription("Matches values that are equal to a specified value.")).addQueryOperator("find-query-operator"),
            new FunctionElement("$gt", "operator", createDescription("Matches values that are greater than a specified value."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$gte", "operator", createDescription("Matches values that are greater than or equal to a specified value."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$in", "operator", createDescription("Matches any of the values specified in an array."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$lt", "operator", createDescription("Matches values that are less than a specified value."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$lte", "operator", createDescription("Matches values that are less than or equal to a specified value."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$ne", "operator", createDescription("Matches all values that are not equal to a specified value."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$nin", "operator", createDescription("Matches none of the values specified in an array."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$and", "operator",
            createDescription("Joins query clauses with a logical AND returns all documents that match the conditions of both clauses."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$not", "operator",
            createDescription("Inverts the effect of a query expression and returns documents that do not match the query expression."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$nor", "operator",
            createDescription("Joins query clauses with a logical NOR returns all documents that fail to match both clauses."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$or", "operator",
            createDescription("Joins query clauses with a logical OR returns all documents that match the conditions of either clause."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement[]{new FunctionElement("$exists", "operator", createDescription("Matches documents that have the specified field."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$type", "operator", createDescription("Selects documents if a field is of the specified type."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$expr", "operator", createDescription("Allows use of aggregation expressions within the query language."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$jsonSchema", "operator", createDescription("Validate documents against the given JSON Schema."))
            .withLeftHandler(ServerVersion2.of(3, 6, 0)).addQueryOperator("find-query-operator"),
            new FunctionElement("$mod", "operator",
            createDescription("Performs a modulo operation on the value of a field and selects documents with a specified result."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$regex", "operator", createDescription("Selects documents where values match a specified regular expression."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$text", "operator", createDescription("Performs text search.")).addQueryOperator("find-query-operator"),
            new FunctionElement("$where", "operator", createDescription("Matches documents that satisfy a JavaScript expression."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$search", "operator",
            createDescription("A string of terms that MongoDB parses and uses to query the text index.")),
            new FunctionElement("$language", "operator",
            createDescription("The language that determines the list of stop words for the search and the rules for the stemmer and tokenizer.")),
            new FunctionElement("$diacriticSensitive", "operator",
            createDescription("A boolean flag to enable or disable diacritic sensitive search against version 3 text indexes.")),
            new FunctionElement("$caseSensitive", "operator", createDescription("A boolean flag to enable or disable case sensitive search.")),
            new FunctionElement("$geoIntersects", "operator",
            createDescription("Selects geometries that intersect with a GeoJSON geometry. The 2dsphere index supports $geoIntersects.")),
            new FunctionElement("$geoWithin", "operator",
            createDescription("Selects geometries within a bounding GeoJSON geometry. The 2dsphere and 2d indexes support $geoWithin.")),
            new FunctionElement("$near", "operator",
            createDescription("Returns geospatial objects in proximity to a point. Requires a geospatial index. The 2dsphere and 2d indexes support $near.")),
            new FunctionElement("$nearSphere", "operator",
            createDescription("Returns geospatial objects in proximity to a point on a sphere. Requires a geospatial index. The 2dsphere and 2d indexes support $nearSphere.")),
            new FunctionElement("$all", "operator", createDescription("Matches arrays that contain all elements specified in the query."))
            .addQueryOperator("find-query-operator").addQueryOperator("projection-query-operator"),
            new FunctionElement("$elemMatch", "operator",
            createDescription("Selects documents if element in the array field matches all the specified $elemMatch conditions."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$size", "operator", createDescription("Selects documents if the array field is a specified size."))
            .addQueryOperator("find-query-operator"),
            new FunctionElement("$bitsAllClear", "operator",
            createDescription("Matches numeric or binary values in which a set of bit positions all have a value of 0.")),
            new FunctionElement("$bitsAllSet", "operator",
            createDescription("Matches numeric or binary values in which a set of bit positions all have a value of 1.")),
            new FunctionElement("$bitsAnyClear", "operator",
            createDescription("Matches numeric or binary values in which any bit from a set of bit positions has a value of 0.")),
            new FunctionElement("$bitsAnySet", "operator",
            createDescription("Matches numeric or binary values in which any bit from a set of bit positions has a value of 1.")),
            new FunctionElement("$", "operator",
            createDescription("Acts as a placeholder to update or project the first element that matches the query condition."))
            .addQueryOperator("projection-query-operator"),
            new FunctionElement("$elemMatch", "operator",
            createDescription("Projects the first element in an array that matches the specified $elemMatch condition."))
            .addQueryOperator("projection-query-operator"),
            new FunctionElement("$meta", "operator", createDescription("Projects the document's score assigned during $text operation."))
            .addQueryOperator("projection-query-operator"),
            new FunctionElement("$slice", "operator",
            createDescription("Limits the number of elements projected from an array. Supports skip and limit slices."))
            .addQueryOperator("projection-query-operator"),
            new FunctionElement("$comment", "operator", createDescription("Adds a comment to a query predicate.")),
            new FunctionElement("$rand", "operator", createDescription("Generates a random float between 0 and 1."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$currentDate", "operator",
            createDescription("Sets the value of a field to current date, either as a Date or a Timestamp.")),
            new FunctionElement("$inc", "operator", createDescription("Increments the value of the field by the specified amount.")),
            new FunctionElement("$min", "operator",
            createDescription("Only updates the field if the specified value is less than the existing field value.")),
            new FunctionElement("$max", "operator",
            createDescription("Only updates the field if the specified value is greater than the existing field value.")),
            new FunctionElement("$mul", "operator", createDescription("Multiplies the value of the field by the specified amount.")),
            new FunctionElement("$rename", "operator", createDescription("Renames a field.")),
            new FunctionElement("$set", "operator", createDescription("Sets the value of a field in a document.")),
            new FunctionElement("$setOnInsert", "operator",
            createDescription("Sets the value of a field if an update results in an insert of a document. Has no effect on update operations that modify existing documents.")),
            new FunctionElement("$unset", "operator", createDescription("Removes the specified field from a document.")),
            new FunctionElement("$[]", "operator",
            createDescription("Acts as a placeholder to update all elements in an array for the documents that match the query condition."))
            .withLeftHandler(ServerVersion2.of(3, 6, 0)),
            new FunctionElement("$[<identifier>]", "operator",
            createDescription("Acts as a placeholder to update all elements that match the arrayFilters condition for the documents that match the query condition."))
            .withLeftHandler(ServerVersion2.of(3, 6, 0)),
            new FunctionElement("$addToSet", "operator",
            createDescription("Adds elements to an array only if they do not already exist in the set.")),
            new FunctionElement("$pop", "operator", createDescription("Removes the first or last item of an array.")),
            new FunctionElement("$pull", "operator", createDescription("Removes all array elements that match a specified query.")),
            new FunctionElement("$push", "operator", createDescription("Adds an item to an array.")),
            new FunctionElement("$pullAll", "operator", createDescription("Removes all matching values from an array.")),
            new FunctionElement("$sortArray", "operator",
            createDescription("Sorts an array based on its elements. The sort order is user specified."))
            .withLeftHandler(ServerVersion2.of(5, 2, 0)),
            new FunctionElement("$each", "operator",
            createDescription("Modifies the $push and $addToSet operators to append multiple items for array updates.")),
            new FunctionElement("$position", "operator",
            createDescription("Modifies the $push operator to specify the position in the array to add elements.")),
            new FunctionElement("$slice", "operator", createDescription("Modifies the $push operator to limit the size of updated arrays.")),
            new FunctionElement("$sort", "operator", createDescription("Modifies the $push operator to reorder documents stored in an array.")),
            new FunctionElement("$bit", "operator", createDescription("Performs bitwise AND, OR, and XOR updates of integer values.")),
            new FunctionElement("$isolated", "operator",
            createDescription("Prevents a write operation that affects multiple documents from yielding to other reads or writes once the first document is written.")),
            fromOperator(AggregationStage.ADDFIELDS), fromOperator(AggregationStage.BUCKET), fromOperator(AggregationStage.BUCKETAUTO),
            fromOperator(AggregationStage.COLLSTATS), fromOperator(AggregationStage.COUNT), fromOperator(AggregationStage.CURRENTOP),
            fromOperator(AggregationStage.DENSIFY), fromOperator(AggregationStage.DOCUMENTS), fromOperator(AggregationStage.FACET),
            fromOperator(AggregationStage.FILL), fromOperator(AggregationStage.GEONEAR), fromOperator(AggregationStage.GRAPHLOOKUP),
            fromOperator(AggregationStage.GROUP), fromOperator(AggregationStage.INDEXSTATS), fromOperator(AggregationStage.LIMIT),
            fromOperator(AggregationStage.LISTLOCALSESSIONS), fromOperator(AggregationStage.LISTSAMPLEDQUERIES),
            fromOperator(AggregationStage.LISTSEARCHINDEXES), fromOperator(AggregationStage.LISTSESSIONS),
            fromOperator(AggregationStage.LOOKUP), fromOperator(AggregationStage.MATCH), fromOperator(AggregationStage.MERGE),
            fromOperator(AggregationStage.OUT), fromOperator(AggregationStage.PLANCACHESTATS), fromOperator(AggregationStage.PROJECT),
            fromOperator(AggregationStage.REDACT), fromOperator(AggregationStage.REPLACEROOT), fromOperator(AggregationStage.REPLACEWITH),
            fromOperator(AggregationStage.SAMPLE), fromOperator(AggregationStage.SEARCH), fromOperator(AggregationStage.SET),
            fromOperator(AggregationStage.SETWINDOWFIELDS), fromOperator(AggregationStage.SKIP), fromOperator(AggregationStage.SORT),
            fromOperator(AggregationStage.SORTBYCOUNT), fromOperator(AggregationStage.UNIONWITH), fromOperator(AggregationStage.UNSET),
            fromOperator(AggregationStage.UNWIND),
            new FunctionElement("$abs", "operator", createDescription("Returns the absolute value of a number.")),
            new FunctionElement("$add", "operator",
            createDescription("Adds numbers to return the sum, or adds numbers and a date to return a new date. If adding numbers and a date, treats the numbers as milliseconds. Accepts any number of argument expressions, but at most, one expression can resolve to a date.")),
            new FunctionElement("$ceil", "operator",
            createDescription("Returns the smallest integer greater than or equal to the specified number.")),
            new FunctionElement("$divide", "operator",
            createDescription("Returns the result of dividing the first number by the second. Accepts two argument expressions.")),
            new FunctionElement("$exp", "operator", createDescription("Raises e to the specified exponent.")),
            new FunctionElement("$floor", "operator",
            createDescription("Returns the largest integer less than or equal to the specified number.")),
            new FunctionElement("$ln", "operator", createDescription("Calculates the natural log of a number.")),
            new FunctionElement("$log", "operator", createDescription("Calculates the log of a number in the specified base.")),
            new FunctionElement("$log10", "operator", createDescription("Calculates the log base 10 of a number.")),
            new FunctionElement("$mod", "operator",
            createDescription("Returns the remainder of the first number divided by the second. Accepts two argument expressions.")),
            new FunctionElement("$multiply", "operator",
            createDescription("Multiplies numbers to return the product. Accepts any number of argument expressions.")),
            new FunctionElement("$pow", "operator", createDescription("Raises a number to the specified exponent.")),
            new FunctionElement("$round", "operator", createDescription("Rounds a number to a whole integer or to a specified decimal place."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)), new FunctionElement("$sqrt", "operator", createDescription("Calculates the square root.")),
            new FunctionElement("$subtract", "operator",
            createDescription("Returns the result of subtracting the second value from the first. If the two values are numbers, return the difference. If the two values are dates, return the difference in milliseconds. If the two values are a date and a number in milliseconds, return the resulting date. Accepts two argument expressions. If the two values are a date and a number, specify the date argument first as it is not meaningful to subtract a date from a number.")),
            new FunctionElement("$trunc", "operator", createDescription("Truncates a number to a whole integer or to a specified decimal place.")),
            new FunctionElement("$arrayElemAt", "operator", createDescription("Returns the element at the specified array index.")),
            new FunctionElement("$arrayToObject", "operator", createDescription("Converts an array of key value pairs to a document."))
            .withLeftHandler(ServerVersion2.of(3, 4, 4)),
            new FunctionElement("$concatArrays", "operator", createDescription("Concatenates arrays to return the concatenated array.")),
            new FunctionElement("$filter", "operator",
            createDescription("Selects a subset of the array to return an array with only the elements that match the filter condition.")),
            new FunctionElement("$first", "operator", createDescription("Returns the first array element.")),
            new FunctionElement("$in", "operator", createDescription("Returns a boolean indicating whether a specified value is in an array."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$indexOfArray", "operator",
            createDescription("Searches an array for an occurrence of a specified value and returns the array index of the first occurrence. If the substring is not found, returns -1."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$isArray", "operator", createDescription("Determines if the operand is an array. Returns a boolean.")),
            new FunctionElement("$last", "operator", createDescription("Returns the last array element.")),
            new FunctionElement("$map", "operator",
            createDescription("Applies a subexpression to each element of an array and returns the array of resulting values in order. Accepts named parameters.")),
            new FunctionElement("$range", "operator",
            createDescription("Outputs an array containing a sequence of integers according to user-defined inputs."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$reduce", "operator",
            createDescription("Applies an expression to each element in an array and combines them into a single value."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$reverseArray", "operator", createDescription("Returns an array with the elements in reverse order."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$size", "operator",
            createDescription("Returns the number of elements in the array. Accepts a single expression as argument.")),
            new FunctionElement("$slice", "operator", createDescription("Returns a subset of an array.")),
            new FunctionElement("$zip", "operator", createDescription("Merge two arrays together.")).withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$and", "operator",
            createDescription("Returns true only when all its expressions evaluate to true. Accepts any number of argument expressions.")),
            new FunctionElement("$not", "operator",
            createDescription("Returns the boolean value that is the opposite of its argument expression. Accepts a single argument expression.")),
            new FunctionElement("$or", "operator",
            createDescription("Returns true when any of its expressions evaluates to true. Accepts any number of argument expressions.")),
            new FunctionElement("$cmp", "operator",
            createDescription("Returns 0 if the two values are equivalent, 1 if the first value is greater than the second, and -1 if the first value is less than the second.")),
            new FunctionElement("$eq", "operator", createDescription("Returns true if the values are equivalent.")),
            new FunctionElement("$gt", "operator", createDescription("Returns true if the first value is greater than the second.")),
            new FunctionElement("$gte", "operator", createDescription("Returns true if the first value is greater than or equal to the second.")),
            new FunctionElement("$lt", "operator", createDescription("Returns true if the first value is less than the second.")),
            new FunctionElement("$lte", "operator", createDescription("Returns true if the first value is less than or equal to the second.")),
            new FunctionElement("$ne", "operator", createDescription("Returns true if the values are not equivalent.")),
            new FunctionElement("$cond", "operator",
            createDescription("A ternary operator that evaluates one expression, and depending on the result, returns the value of one of the other two expressions. Accepts either three expressions in an ordered list or three named parameters.")),
            new FunctionElement("$ifNull", "operator",
            createDescription("Returns either the non-null result of the first expression or the result of the second expression if the first expression results in a null result. Null result encompasses instances of undefined values or missing fields. Accepts two expressions as arguments. The result of the second expression can be null."))
            .withRightHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$ifNull", "operator",
            createDescription("Evaluates input expressions for null values and returns:\n\n* The first non-null input expression value found.\n* Or a replacement expression value if all input expressions evaluate to null. \n\nNull result encompasses instances of undefined values or missing fields. Accepts multiple input expressions as arguments before a replacement expression."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$switch", "operator",
            createDescription("Evaluates a series of case expressions. When it finds an expression which evaluates to true, $switch executes a specified expression and breaks out of the control flow."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$function", "operator", createDescription("Defines a custom function.")).withLeftHandler(ServerVersion2.of(4, 4, 0)),
            new FunctionElement("$binarySize", "operator",
            createDescription("Returns the size of a given string or binary data value's content in bytes."))
            .withLeftHandler(ServerVersion2.of(4, 4, 0)),
            new FunctionElement("$bsonSize", "operator",
            createDescription("Returns the size in bytes of a given document (i.e. bsontype Object) when encoded as BSON."))
            .withLeftHandler(ServerVersion2.of(4, 4, 0)),
            new FunctionElement("$dateAdd", "operator", createDescription("Adds a number of time units to a date object."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$dateDiff", "operator", createDescription("Returns the difference between two dates."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$dateFromParts", "operator",
            createDescription("Constructs a BSON Date object given the date's constituent parts."))
            .withLeftHandler(ServerVersion2.of(3, 6, 0)),
            new FunctionElement("$dateFromString", "operator", createDescription("Converts a date/time string to a date object."))
            .withLeftHandler(ServerVersion2.of(3, 6, 0)),
            new FunctionElement("$dateSubtract", "operator", createDescription("Subtracts a number of time units from a date object."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$dateToParts", "operator", createDescription("Returns a document containing the constituent parts of a date."))
            .withLeftHandler(ServerVersion2.of(3, 6, 0)),
            new FunctionElement("$dateToString", "operator", createDescription("Returns the date as a formatted string.")),
            new FunctionElement("$dateTrunc", "operator", createDescription("Truncates a date.")).withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$dayOfMonth", "operator",
            createDescription("Returns the day of the month for a date as a number between 1 and 31.")),
            new FunctionElement("$dayOfWeek", "operator",
            createDescription("Returns the day of the week for a date as a number between 1 (Sunday) and 7 (Saturday).")),
            new FunctionElement("$dayOfYear", "operator",
            createDescription("Returns the day of the year for a date as a number between 1 and 366 (leap year).")),
            new FunctionElement("$hour", "operator", createDescription("Returns the hour for a date as a number between 0 and 23.")),
            new FunctionElement("$isoDayOfWeek", "operator",
            createDescription("Returns the weekday number in ISO 8601 format, ranging from 1 (for Monday) to 7 (for Sunday)."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$isoWeek", "operator",
            createDescription("Returns the week number in ISO 8601 format, ranging from 1 to 53. Week numbers start at 1 with the week (Monday through Sunday) that contains the year's first Thursday."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$isoWeekYear", "operator",
            createDescription("Returns the year number in ISO 8601 format. The year starts with the Monday of week 1 (ISO 8601) and ends with the Sunday of the last week (ISO 8601)."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$millisecond", "operator",
            createDescription("Returns the milliseconds of a date as a number between 0 and 999.")),
            new FunctionElement("$minute", "operator", createDescription("Returns the minute for a date as a number between 0 and 59.")),
            new FunctionElement("$month", "operator",
            createDescription("Returns the month for a date as a number between 1 (January) and 12 (December).")),
            new FunctionElement("$second", "operator",
            createDescription("Returns the seconds for a date as a number between 0 and 60 (leap seconds).")),
            new FunctionElement("$toDate", "operator", createDescription("Converts value to a Date.")).withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$week", "operator",
            createDescription("Returns the week number for a date as a number between 0 (the partial week that precedes the first Sunday of the year) and 53 (leap year).")),
            new FunctionElement("$year", "operator", createDescription("Returns the year for a date as a number (e.g. 2014).")),
            new FunctionElement("$literal", "operator",
            createDescription("Returns a value without parsing. Use for values that the aggregation pipeline may interpret as an expression.")),
            new FunctionElement("$getField", "operator",
            createDescription("Returns the value of a specified field from a document. You can use $getField to retrieve the value of fields with names that contain periods (.) or start with dollar signs ($)."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$sampleRate", "operator",
            createDescription("Randomly select documents at a given rate. Although the exact number of documents selected varies on each run, the quantity chosen approximates the sample rate expressed as a percentage of the total number of documents."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$objectToArray", "operator",
            createDescription("Converts a document to an array of documents representing key-value pairs."))
            .withLeftHandler(ServerVersion2.of(3, 4, 4)),
            new FunctionElement("$setField", "operator",
            createDescription("Adds, updates, or removes a specified field in a document. You can use $setField to add, update, or remove fields with names that contain periods (.) or start with dollar signs ($)."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$unsetField", "operator",
            createDescription("Removes a specified field from a document. An alias for $setField to remove fields with names that contain periods (.) or that start with dollar signs ($)."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$allElementsTrue", "operator",
            createDescription("Returns true if no element of a set evaluates to false, otherwise, returns false. Accepts a single argument expression.")),
            new FunctionElement("$anyElementTrue", "operator",
            createDescription("Returns true if any elements of a set evaluate to true; otherwise, returns false. Accepts a single argument expression.")),
            new FunctionElement("$setDifference", "operator",
            createDescription("Returns a set with elements that appear in the first set but not in the second set; i.e. performs a relative complement of the second set relative to the first. Accepts exactly two argument expressions.")),
            new FunctionElement("$setEquals", "operator",
            createDescription("Returns true if the input sets have the same distinct elements. Accepts two or more argument expressions.")),
            new FunctionElement("$setIntersection", "operator",
            createDescription("Returns a set with elements that appear in all of the input sets. Accepts any number of argument expressions.")),
            new FunctionElement("$setIsSubset", "operator",
            createDescription("Returns true if all elements of the first set appear in the second set, including when the first set equals the second set; i.e. not a strict subset. Accepts exactly two argument expressions.")),
            new FunctionElement("$setUnion", "operator", createDescription("Returns a set with elements that appear in any of the input sets.")),
            new FunctionElement("$tsIncrement", "operator", createDescription("Returns the incrementing ordinal from a timestamp as a long."))
            .withLeftHandler(ServerVersion2.of(5, 1, 0)),
            new FunctionElement("$tsSecond", "operator", createDescription("Returns the seconds from a timestamp as a long."))
            .withLeftHandler(ServerVersion2.of(5, 1, 0)),
            new FunctionElement("$concat", "operator", createDescription("Concatenates any number of strings.")),
            new FunctionElement("$indexOfBytes", "operator",
            createDescription("Searches a string for an occurrence of a substring and returns the UTF-8 byte index of the first occurrence. If the substring is not found, returns -1."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$indexOfCP", "operator",
            createDescription("Searches a string for an occurrence of a substring and returns the UTF-8 code point index of the first occurrence. If the substring is not found, returns -1."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$ltrim", "operator",
            createDescription("Removes whitespace or the specified characters from the beginning of a string."))
            .withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$regexFind", "operator",
            createDescription("Applies a regular expression (regex) to a string and returns information on the first matched substring."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$regexFindAll", "operator",
            createDescription("Applies a regular expression (regex) to a string and returns information on the all matched substrings."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$regexMatch", "operator",
            createDescription("Applies a regular expression (regex) to a string and returns a boolean that indicates if a match is found or not."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$replaceOne", "operator", createDescription("Replaces the first instance of a matched string in a given input."))
            .withLeftHandler(ServerVersion2.of(4, 4, 0)),
            new FunctionElement("$replaceAll", "operator", createDescription("Replaces all instances of a matched string in a given input."))
            .withLeftHandler(ServerVersion2.of(4, 4, 0)),
            new FunctionElement("$rtrim", "operator",
            createDescription("Removes whitespace or the specified characters from the end of a string."))
            .withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$split", "operator",
            createDescription("Splits a string into substrings based on a delimiter. Returns an array of substrings. If the delimiter is not found within the string, returns an array containing the original string."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$strLenBytes", "operator", createDescription("Returns the number of UTF-8 encoded bytes in a string."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$strLenCP", "operator", createDescription("Returns the number of UTF-8 code points in a string."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$strcasecmp", "operator",
            createDescription("Performs case-insensitive string comparison and returns: 0 if two strings are equivalent, 1 if the first string is greater than the second, and -1 if the first string is less than the second.")),
            new FunctionElement("$substr", "operator", createDescription("Deprecated. Use $substrBytes or $substrCP.")),
            new FunctionElement("$substrBytes", "operator",
            createDescription("Returns the substring of a string. Starts with the character at the specified UTF-8 byte index (zero-based) in the string and continues for the specified number of bytes."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$substrCP", "operator",
            createDescription("Returns the substring of a string. Starts with the character at the specified UTF-8 code point (CP) index (zero-based) in the string and continues for the number of code points specified."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$toLower", "operator",
            createDescription("Converts a string to lowercase. Accepts a single argument expression.")),
            new FunctionElement("$toString", "operator", createDescription("Converts value to a string.")).withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$trim", "operator",
            createDescription("Removes whitespace or the specified characters from the beginning and end of a string."))
            .withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$toUpper", "operator",
            createDescription("Converts a string to uppercase. Accepts a single argument expression.")),
            new FunctionElement("$meta", "operator",
            createDescription("Access available per-document metadata related to the aggregation operation.")),
            new FunctionElement("$sin", "operator", createDescription("Returns the sine of a value that is measured in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$cos", "operator", createDescription("Returns the cosine of a value that is measured in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$tan", "operator", createDescription("Returns the tangent of a value that is measured in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$asin", "operator", createDescription("Returns the inverse sin (arc sine) of a value in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$acos", "operator", createDescription("Returns the inverse cosine (arc cosine) of a value in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$atan", "operator", createDescription("Returns the inverse tangent (arc tangent) of a value in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$atan2", "operator",
            createDescription("Returns the inverse tangent (arc tangent) of y / x in radians, where y and x are the first and second values passed to the expression respectively."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$asinh", "operator",
            createDescription("Returns the inverse hyperbolic sine (hyperbolic arc sine) of a value in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$acosh", "operator",
            createDescription("Returns the inverse hyperbolic cosine (hyperbolic arc cosine) of a value in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$atanh", "operator",
            createDescription("Returns the inverse hyperbolic tangent (hyperbolic arc tangent) of a value in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$sinh", "operator", createDescription("Returns the hyperbolic sine of a value that is measured in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$cosh", "operator", createDescription("Returns the hyperbolic cosine of a value that is measured in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$tanh", "operator", createDescription("Returns the hyperbolic tangent of a value that is measured in radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$degreesToRadians", "operator", createDescription("Converts a value from degrees to radians."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$radiansToDegrees", "operator", createDescription("Converts a value from radians to degrees."))
            .withLeftHandler(ServerVersion2.of(4, 2, 0)),
            new FunctionElement("$convert", "operator", createDescription("Converts a value to a specified type."))
            .withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$isNumber", "operator",
            createDescription("Returns boolean true if the specified expression resolves to an integer, decimal, double, or long.\nReturns boolean false if the expression resolves to any other BSON type, null, or a missing field."))
            .withLeftHandler(ServerVersion2.of(4, 4, 0)),
            new FunctionElement("$toBool", "operator", createDescription("Converts value to a boolean.")).withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$toDecimal", "operator", createDescription("Converts value to a Decimal128."))
            .withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$toDouble", "operator", createDescription("Converts value to a double.")).withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$toInt", "operator", createDescription("Converts value to an integer.")).withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$toLong", "operator", createDescription("Converts value to a long.")).withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$toObjectId", "operator", createDescription("Converts value to an ObjectId."))
            .withLeftHandler(ServerVersion2.of(4, 0, 0)),
            new FunctionElement("$type", "operator", createDescription("Returns a string that specifies the BSON type of the argument."))
            .withLeftHandler(ServerVersion2.of(3, 4, 0)),
            new FunctionElement("$accumulator", "operator", createDescription("Returns the result of a user-defined accumulator function."))
            .withLeftHandler(ServerVersion2.of(4, 4, 0)),
            new FunctionElement("$addToSet", "operator",
            createDescription("Returns an array of unique expression values for each group. Order of the array elements is undefined.")),
            new FunctionElement("$avg", "operator", createDescription("Returns an average of numerical values. Ignores non-numeric values.")),
            new FunctionElement("$count", "operator", createDescription("Returns the number of documents in a group.")),
            new FunctionElement("$first", "operator",
            createDescription("Returns a value from the first document for each group. Order is only defined if the documents are sorted."))
            .withLeftHandler(ServerVersion2.of(4, 4, 0)),
            new FunctionElement("$last", "operator",
            createDescription("Returns a value from the last document for each group. Order is only defined if the documents are sorted."))
            .withLeftHandler(ServerVersion2.of(4, 4, 0)),
            new FunctionElement("$max", "operator", createDescription("Returns the highest expression value for each group.")),
            new FunctionElement("$mergeObjects", "operator",
            createDescription("Returns a document created by combining the input documents for each group."))
            .withLeftHandler(ServerVersion2.of(3, 6, 0)),
            new FunctionElement("$min", "operator", createDescription("Returns the lowest expression value for each group.")),
            new FunctionElement("$push", "operator", createDescription("Returns an array of expression values for documents in each group.")),
            new FunctionElement("$stdDevPop", "operator", createDescription("Returns the population standard deviation of the input values.")),
            new FunctionElement("$stdDevSamp", "operator", createDescription("Returns the sample standard deviation of the input values.")),
            new FunctionElement("$sum", "operator", createDescription("Returns a sum of numerical values. Ignores non-numeric values.")),
            new FunctionElement("$bottom", "operator",
            createDescription("Returns the bottom element within a group according to the specified sort order."))
            .withLeftHandler(ServerVersion2.of(5, 2, 0)),
            new FunctionElement("$bottomN", "operator",
            createDescription("Returns an aggregation of the bottom n fields within a group, according to the specified sort order."))
            .withLeftHandler(ServerVersion2.of(5, 2, 0)),
            new FunctionElement("$firstN", "operator",
            createDescription("Returns an aggregation of the first n elements within a group. Only meaningful when documents are in a defined order.\n\n\nWhen used as an 'array operator', returns a specified number of elements from the beginning of an array."))
            .withLeftHandler(ServerVersion2.of(5, 2, 0)),
            new FunctionElement("$lastN", "operator",
            createDescription("Returns an aggregation of the last n elements within a group. Only meaningful when documents are in a defined order.\n\n\nWhen used as an 'array operator', returns a specified number of elements from the end of an array."))
            .withLeftHandler(ServerVersion2.of(5, 2, 0)),
            new FunctionElement("$maxN", "operator",
            createDescription("Returns an aggregation of the n maximum valued elements in a group.\n\n\nWhen used as an 'array operator', returns the n largest values in an array."))
            .withLeftHandler(ServerVersion2.of(5, 2, 0)),
            new FunctionElement("$top", "operator",
            createDescription("Returns the top element within a group according to the specified sort order."))
            .withLeftHandler(ServerVersion2.of(5, 2, 0)),
            new FunctionElement("$topN", "operator",
            createDescription("Returns an aggregation of the top n fields within a group, according to the specified sort order."))
            .withLeftHandler(ServerVersion2.of(5, 2, 0)),
            new FunctionElement("$median", "operator",
            createDescription("Returns an approximation of the median, the 50th percentile, as a scalar value."))
            .withLeftHandler(ServerVersion2.of(7, 0, 0)),
            new FunctionElement("$percentile", "operator",
            createDescription("Returns an array of scalar values that correspond to specified percentile values."))
            .withLeftHandler(ServerVersion2.of(7, 0, 0)),
            new FunctionElement("$let", "operator",
            createDescription("Defines variables for use within the scope of a subexpression and returns the result of the subexpression. Accepts named parameters. Accepts any number of argument expressions.")),
            new FunctionElement("$covariancePop", "operator", createDescription("Returns the population covariance of two numeric expressions."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$covarianceSamp", "operator", createDescription("Returns the sample covariance of two numeric expressions."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$denseRank", "operator",
            createDescription("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition. There are no gaps in the ranks. Ties receive the same rank."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$derivative", "operator", createDescription("Returns the average rate of change within the specified window."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$documentNumber", "operator",
            createDescription("Returns the position of a document (known as the document number) in the $setWindowFields stage partition. Ties result in different adjacent document numbers."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$expMovingAvg", "operator",
            createDescription("Returns the exponential moving average for the numeric expression."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$integral", "operator", createDescription("Returns the approximation of the area under a curve."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$linearFill", "operator",
            createDescription("Fills null and missing fields in a window using linear interpolation based on surrounding field values."))
            .withLeftHandler(ServerVersion2.of(5, 3, 0)),
            new FunctionElement("$locf", "operator",
            createDescription("Last observation carried forward. Sets values for null and missing fields in a window to the last non-null value for the field."))
            .withLeftHandler(ServerVersion2.of(5, 3, 0)),
            new FunctionElement("$minN", "operator",
            createDescription("Returns an aggregation of the n minimum valued elements in a group.\n\n\nWhen used as an array operator, returns the n smallest values in an array"))
            .withLeftHandler(ServerVersion2.of(5, 2, 0)),
            new FunctionElement("$rank", "operator",
            createDescription("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$shift", "operator",
            createDescription("Returns the value from an expression applied to a document in a specified position relative to the current document in the $setWindowFields stage partition."))
            .withLeftHandler(ServerVersion2.of(5, 0, 0)),
            new FunctionElement("$comment", "operator",
            createDescription("Adds a comment to the query to identify queries in the database profiler output.")),
            new FunctionElement("$explain", "operator", createDescription("Forces MongoDB to report on query execution plans. See explain().")),
            new FunctionElement("$hint", "operator", createDescription("Forces MongoDB to use a specific index. See hint()")),
            new FunctionElement("$maxScan", "operator", createDescription("Limits the number of documents scanned.")),
            new FunctionElement("$max", "operator",
            createDescription("Specifies an exclusive upper limit for the index to use in a query. See max().")),
            new FunctionElement("$maxTimeMS", "operator",
            createDescription("Specifies a cumulative time limit in milliseconds for processing operations on a cursor. See maxTimeMS().")),
            new FunctionElement("$min", "operator",
            createDescription("Specifies an inclusive lower limit for the index to use in a query. See min().")),
            new FunctionElement("$orderby", "operator",
            createDescription("Returns a cursor with documents sorted according to a sort specification. See sort().")),
            new FunctionElement("$query", "operator", createDescription("Wraps a query document.")),
            new FunctionElement("$returnKey", "operator", createDescription("Forces the cursor to only return fields included in the index.")),
            new FunctionElement("$showDiskLoc", "operator",
            createDescription("Modifies the documents returned to include references to the on-disk location of each document.")),
            new FunctionElement("$natural", "operator",
            createDescription("A special sort order that orders documents using the order of documents on disk."))
            .addQueryOperator("sort-query-operator")});
}
