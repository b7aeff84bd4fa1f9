package app.utils.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.aggregation.AggregationStage;
import app.utils.DocLinks;
import app.utils.FunctionElement;
import app.utils.ShellFlavor;
import t3.utils.connman.version.ToolVersionNumber;
import t3.utils.connman.version.ServerVersion;
import t3.utils.editor2.DocSection;

import static t3.utils.editor2.DocSection.DESCRIPTION;
import static t3.utils.editor2.DocSection.EXAMPLE;


/**
 * Holds one static, immutable catalogue of dollar-prefixed names with their help text. The
 * catalogue is built once, when the class is first initialised.
 */
public class MongoShellHelp {
    /**
     * Produces a document with a null link and exactly one DESCRIPTION section holding the given
     * text.
     */
    private static Document createDescription(String description) {
        return buildDocument(null, DocSection.DESCRIPTION, description);
    }

    // Expects a link followed by pairs of section type and text.
    private static Document buildDocument(Object... objects) {
        // Throws ArrayIndexOutOfBoundsException when called with no arguments. A null link is
        // accepted and stored as is.
        String link = (String) objects[0];
        List<Document> sections = new ArrayList<Document>();
        // Steps by two from index 1, so (null, DESCRIPTION, "x") yields one section. An even
        // argument count leaves a section type without text, and reading objects[i + 1] then
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 1; i < objects.length; i = i + 2) {
            // Arguments in the wrong order fail here or on the next cast with ClassCastException.
            DocSection docSection = (DocSection) objects[i];
            String text = (String) objects[i + 1];
            // The section type is stored as its toString() form, not as the enum value.
            Document sectionObject = new Document().append("type", docSection.toString()).append("value", text);
            sections.add(sectionObject);
        }
        return new Document().append("link", link).append("elements", sections);
    }

    /**
     * The operator name becomes the completion text, and its definition becomes a link-less
     * description.
     */
    private static FunctionElement fromOperator(AggregationStage operator) {
        return new FunctionElement(operator.getOperatorName(), "operator",
                createDescription(operator.getDefinition()));
    }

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
            .withLeftHandler(ServerVersion.of(3, 6, 0)).addQueryOperator("find-query-operator"),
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
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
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
            .withLeftHandler(ServerVersion.of(3, 6, 0)),
            new FunctionElement("$[<identifier>]", "operator",
            createDescription("Acts as a placeholder to update all elements that match the arrayFilters condition for the documents that match the query condition."))
            .withLeftHandler(ServerVersion.of(3, 6, 0)),
            new FunctionElement("$addToSet", "operator",
            createDescription("Adds elements to an array only if they do not already exist in the set.")),
            new FunctionElement("$pop", "operator", createDescription("Removes the first or last item of an array.")),
            new FunctionElement("$pull", "operator", createDescription("Removes all array elements that match a specified query.")),
            new FunctionElement("$push", "operator", createDescription("Adds an item to an array.")),
            new FunctionElement("$pullAll", "operator", createDescription("Removes all matching values from an array.")),
            new FunctionElement("$sortArray", "operator",
            createDescription("Sorts an array based on its elements. The sort order is user specified."))
            .withLeftHandler(ServerVersion.of(5, 2, 0)),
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
            .withLeftHandler(ServerVersion.of(4, 2, 0)), new FunctionElement("$sqrt", "operator", createDescription("Calculates the square root.")),
            new FunctionElement("$subtract", "operator",
            createDescription("Returns the result of subtracting the second value from the first. If the two values are numbers, return the difference. If the two values are dates, return the difference in milliseconds. If the two values are a date and a number in milliseconds, return the resulting date. Accepts two argument expressions. If the two values are a date and a number, specify the date argument first as it is not meaningful to subtract a date from a number.")),
            new FunctionElement("$trunc", "operator", createDescription("Truncates a number to a whole integer or to a specified decimal place.")),
            new FunctionElement("$arrayElemAt", "operator", createDescription("Returns the element at the specified array index.")),
            new FunctionElement("$arrayToObject", "operator", createDescription("Converts an array of key value pairs to a document."))
            .withLeftHandler(ServerVersion.of(3, 4, 4)),
            new FunctionElement("$concatArrays", "operator", createDescription("Concatenates arrays to return the concatenated array.")),
            new FunctionElement("$filter", "operator",
            createDescription("Selects a subset of the array to return an array with only the elements that match the filter condition.")),
            new FunctionElement("$first", "operator", createDescription("Returns the first array element.")),
            new FunctionElement("$in", "operator", createDescription("Returns a boolean indicating whether a specified value is in an array."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$indexOfArray", "operator",
            createDescription("Searches an array for an occurrence of a specified value and returns the array index of the first occurrence. If the substring is not found, returns -1."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$isArray", "operator", createDescription("Determines if the operand is an array. Returns a boolean.")),
            new FunctionElement("$last", "operator", createDescription("Returns the last array element.")),
            new FunctionElement("$map", "operator",
            createDescription("Applies a subexpression to each element of an array and returns the array of resulting values in order. Accepts named parameters.")),
            new FunctionElement("$range", "operator",
            createDescription("Outputs an array containing a sequence of integers according to user-defined inputs."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$reduce", "operator",
            createDescription("Applies an expression to each element in an array and combines them into a single value."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$reverseArray", "operator", createDescription("Returns an array with the elements in reverse order."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$size", "operator",
            createDescription("Returns the number of elements in the array. Accepts a single expression as argument.")),
            new FunctionElement("$slice", "operator", createDescription("Returns a subset of an array.")),
            new FunctionElement("$zip", "operator", createDescription("Merge two arrays together.")).withLeftHandler(ServerVersion.of(3, 4, 0)),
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
            .withRightHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$ifNull", "operator",
            createDescription("Evaluates input expressions for null values and returns:\n\n* The first non-null input expression value found.\n* Or a replacement expression value if all input expressions evaluate to null. \n\nNull result encompasses instances of undefined values or missing fields. Accepts multiple input expressions as arguments before a replacement expression."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$switch", "operator",
            createDescription("Evaluates a series of case expressions. When it finds an expression which evaluates to true, $switch executes a specified expression and breaks out of the control flow."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$function", "operator", createDescription("Defines a custom function.")).withLeftHandler(ServerVersion.of(4, 4, 0)),
            new FunctionElement("$binarySize", "operator",
            createDescription("Returns the size of a given string or binary data value's content in bytes."))
            .withLeftHandler(ServerVersion.of(4, 4, 0)),
            new FunctionElement("$bsonSize", "operator",
            createDescription("Returns the size in bytes of a given document (i.e. bsontype Object) when encoded as BSON."))
            .withLeftHandler(ServerVersion.of(4, 4, 0)),
            new FunctionElement("$dateAdd", "operator", createDescription("Adds a number of time units to a date object."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$dateDiff", "operator", createDescription("Returns the difference between two dates."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$dateFromParts", "operator",
            createDescription("Constructs a BSON Date object given the date's constituent parts."))
            .withLeftHandler(ServerVersion.of(3, 6, 0)),
            new FunctionElement("$dateFromString", "operator", createDescription("Converts a date/time string to a date object."))
            .withLeftHandler(ServerVersion.of(3, 6, 0)),
            new FunctionElement("$dateSubtract", "operator", createDescription("Subtracts a number of time units from a date object."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$dateToParts", "operator", createDescription("Returns a document containing the constituent parts of a date."))
            .withLeftHandler(ServerVersion.of(3, 6, 0)),
            new FunctionElement("$dateToString", "operator", createDescription("Returns the date as a formatted string.")),
            new FunctionElement("$dateTrunc", "operator", createDescription("Truncates a date.")).withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$dayOfMonth", "operator",
            createDescription("Returns the day of the month for a date as a number between 1 and 31.")),
            new FunctionElement("$dayOfWeek", "operator",
            createDescription("Returns the day of the week for a date as a number between 1 (Sunday) and 7 (Saturday).")),
            new FunctionElement("$dayOfYear", "operator",
            createDescription("Returns the day of the year for a date as a number between 1 and 366 (leap year).")),
            new FunctionElement("$hour", "operator", createDescription("Returns the hour for a date as a number between 0 and 23.")),
            new FunctionElement("$isoDayOfWeek", "operator",
            createDescription("Returns the weekday number in ISO 8601 format, ranging from 1 (for Monday) to 7 (for Sunday)."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$isoWeek", "operator",
            createDescription("Returns the week number in ISO 8601 format, ranging from 1 to 53. Week numbers start at 1 with the week (Monday through Sunday) that contains the year's first Thursday."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$isoWeekYear", "operator",
            createDescription("Returns the year number in ISO 8601 format. The year starts with the Monday of week 1 (ISO 8601) and ends with the Sunday of the last week (ISO 8601)."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$millisecond", "operator",
            createDescription("Returns the milliseconds of a date as a number between 0 and 999.")),
            new FunctionElement("$minute", "operator", createDescription("Returns the minute for a date as a number between 0 and 59.")),
            new FunctionElement("$month", "operator",
            createDescription("Returns the month for a date as a number between 1 (January) and 12 (December).")),
            new FunctionElement("$second", "operator",
            createDescription("Returns the seconds for a date as a number between 0 and 60 (leap seconds).")),
            new FunctionElement("$toDate", "operator", createDescription("Converts value to a Date.")).withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$week", "operator",
            createDescription("Returns the week number for a date as a number between 0 (the partial week that precedes the first Sunday of the year) and 53 (leap year).")),
            new FunctionElement("$year", "operator", createDescription("Returns the year for a date as a number (e.g. 2014).")),
            new FunctionElement("$literal", "operator",
            createDescription("Returns a value without parsing. Use for values that the aggregation pipeline may interpret as an expression.")),
            new FunctionElement("$getField", "operator",
            createDescription("Returns the value of a specified field from a document. You can use $getField to retrieve the value of fields with names that contain periods (.) or start with dollar signs ($)."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$sampleRate", "operator",
            createDescription("Randomly select documents at a given rate. Although the exact number of documents selected varies on each run, the quantity chosen approximates the sample rate expressed as a percentage of the total number of documents."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$objectToArray", "operator",
            createDescription("Converts a document to an array of documents representing key-value pairs."))
            .withLeftHandler(ServerVersion.of(3, 4, 4)),
            new FunctionElement("$setField", "operator",
            createDescription("Adds, updates, or removes a specified field in a document. You can use $setField to add, update, or remove fields with names that contain periods (.) or start with dollar signs ($)."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$unsetField", "operator",
            createDescription("Removes a specified field from a document. An alias for $setField to remove fields with names that contain periods (.) or that start with dollar signs ($)."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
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
            .withLeftHandler(ServerVersion.of(5, 1, 0)),
            new FunctionElement("$tsSecond", "operator", createDescription("Returns the seconds from a timestamp as a long."))
            .withLeftHandler(ServerVersion.of(5, 1, 0)),
            new FunctionElement("$concat", "operator", createDescription("Concatenates any number of strings.")),
            new FunctionElement("$indexOfBytes", "operator",
            createDescription("Searches a string for an occurrence of a substring and returns the UTF-8 byte index of the first occurrence. If the substring is not found, returns -1."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$indexOfCP", "operator",
            createDescription("Searches a string for an occurrence of a substring and returns the UTF-8 code point index of the first occurrence. If the substring is not found, returns -1."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$ltrim", "operator",
            createDescription("Removes whitespace or the specified characters from the beginning of a string."))
            .withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$regexFind", "operator",
            createDescription("Applies a regular expression (regex) to a string and returns information on the first matched substring."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$regexFindAll", "operator",
            createDescription("Applies a regular expression (regex) to a string and returns information on the all matched substrings."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$regexMatch", "operator",
            createDescription("Applies a regular expression (regex) to a string and returns a boolean that indicates if a match is found or not."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$replaceOne", "operator", createDescription("Replaces the first instance of a matched string in a given input."))
            .withLeftHandler(ServerVersion.of(4, 4, 0)),
            new FunctionElement("$replaceAll", "operator", createDescription("Replaces all instances of a matched string in a given input."))
            .withLeftHandler(ServerVersion.of(4, 4, 0)),
            new FunctionElement("$rtrim", "operator",
            createDescription("Removes whitespace or the specified characters from the end of a string."))
            .withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$split", "operator",
            createDescription("Splits a string into substrings based on a delimiter. Returns an array of substrings. If the delimiter is not found within the string, returns an array containing the original string."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$strLenBytes", "operator", createDescription("Returns the number of UTF-8 encoded bytes in a string."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$strLenCP", "operator", createDescription("Returns the number of UTF-8 code points in a string."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$strcasecmp", "operator",
            createDescription("Performs case-insensitive string comparison and returns: 0 if two strings are equivalent, 1 if the first string is greater than the second, and -1 if the first string is less than the second.")),
            new FunctionElement("$substr", "operator", createDescription("Deprecated. Use $substrBytes or $substrCP.")),
            new FunctionElement("$substrBytes", "operator",
            createDescription("Returns the substring of a string. Starts with the character at the specified UTF-8 byte index (zero-based) in the string and continues for the specified number of bytes."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$substrCP", "operator",
            createDescription("Returns the substring of a string. Starts with the character at the specified UTF-8 code point (CP) index (zero-based) in the string and continues for the number of code points specified."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$toLower", "operator",
            createDescription("Converts a string to lowercase. Accepts a single argument expression.")),
            new FunctionElement("$toString", "operator", createDescription("Converts value to a string.")).withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$trim", "operator",
            createDescription("Removes whitespace or the specified characters from the beginning and end of a string."))
            .withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$toUpper", "operator",
            createDescription("Converts a string to uppercase. Accepts a single argument expression.")),
            new FunctionElement("$meta", "operator",
            createDescription("Access available per-document metadata related to the aggregation operation.")),
            new FunctionElement("$sin", "operator", createDescription("Returns the sine of a value that is measured in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$cos", "operator", createDescription("Returns the cosine of a value that is measured in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$tan", "operator", createDescription("Returns the tangent of a value that is measured in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$asin", "operator", createDescription("Returns the inverse sin (arc sine) of a value in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$acos", "operator", createDescription("Returns the inverse cosine (arc cosine) of a value in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$atan", "operator", createDescription("Returns the inverse tangent (arc tangent) of a value in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$atan2", "operator",
            createDescription("Returns the inverse tangent (arc tangent) of y / x in radians, where y and x are the first and second values passed to the expression respectively."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$asinh", "operator",
            createDescription("Returns the inverse hyperbolic sine (hyperbolic arc sine) of a value in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$acosh", "operator",
            createDescription("Returns the inverse hyperbolic cosine (hyperbolic arc cosine) of a value in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$atanh", "operator",
            createDescription("Returns the inverse hyperbolic tangent (hyperbolic arc tangent) of a value in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$sinh", "operator", createDescription("Returns the hyperbolic sine of a value that is measured in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$cosh", "operator", createDescription("Returns the hyperbolic cosine of a value that is measured in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$tanh", "operator", createDescription("Returns the hyperbolic tangent of a value that is measured in radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$degreesToRadians", "operator", createDescription("Converts a value from degrees to radians."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$radiansToDegrees", "operator", createDescription("Converts a value from radians to degrees."))
            .withLeftHandler(ServerVersion.of(4, 2, 0)),
            new FunctionElement("$convert", "operator", createDescription("Converts a value to a specified type."))
            .withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$isNumber", "operator",
            createDescription("Returns boolean true if the specified expression resolves to an integer, decimal, double, or long.\nReturns boolean false if the expression resolves to any other BSON type, null, or a missing field."))
            .withLeftHandler(ServerVersion.of(4, 4, 0)),
            new FunctionElement("$toBool", "operator", createDescription("Converts value to a boolean.")).withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$toDecimal", "operator", createDescription("Converts value to a Decimal128."))
            .withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$toDouble", "operator", createDescription("Converts value to a double.")).withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$toInt", "operator", createDescription("Converts value to an integer.")).withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$toLong", "operator", createDescription("Converts value to a long.")).withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$toObjectId", "operator", createDescription("Converts value to an ObjectId."))
            .withLeftHandler(ServerVersion.of(4, 0, 0)),
            new FunctionElement("$type", "operator", createDescription("Returns a string that specifies the BSON type of the argument."))
            .withLeftHandler(ServerVersion.of(3, 4, 0)),
            new FunctionElement("$accumulator", "operator", createDescription("Returns the result of a user-defined accumulator function."))
            .withLeftHandler(ServerVersion.of(4, 4, 0)),
            new FunctionElement("$addToSet", "operator",
            createDescription("Returns an array of unique expression values for each group. Order of the array elements is undefined.")),
            new FunctionElement("$avg", "operator", createDescription("Returns an average of numerical values. Ignores non-numeric values.")),
            new FunctionElement("$count", "operator", createDescription("Returns the number of documents in a group.")),
            new FunctionElement("$first", "operator",
            createDescription("Returns a value from the first document for each group. Order is only defined if the documents are sorted."))
            .withLeftHandler(ServerVersion.of(4, 4, 0)),
            new FunctionElement("$last", "operator",
            createDescription("Returns a value from the last document for each group. Order is only defined if the documents are sorted."))
            .withLeftHandler(ServerVersion.of(4, 4, 0)),
            new FunctionElement("$max", "operator", createDescription("Returns the highest expression value for each group.")),
            new FunctionElement("$mergeObjects", "operator",
            createDescription("Returns a document created by combining the input documents for each group."))
            .withLeftHandler(ServerVersion.of(3, 6, 0)),
            new FunctionElement("$min", "operator", createDescription("Returns the lowest expression value for each group.")),
            new FunctionElement("$push", "operator", createDescription("Returns an array of expression values for documents in each group.")),
            new FunctionElement("$stdDevPop", "operator", createDescription("Returns the population standard deviation of the input values.")),
            new FunctionElement("$stdDevSamp", "operator", createDescription("Returns the sample standard deviation of the input values.")),
            new FunctionElement("$sum", "operator", createDescription("Returns a sum of numerical values. Ignores non-numeric values.")),
            new FunctionElement("$bottom", "operator",
            createDescription("Returns the bottom element within a group according to the specified sort order."))
            .withLeftHandler(ServerVersion.of(5, 2, 0)),
            new FunctionElement("$bottomN", "operator",
            createDescription("Returns an aggregation of the bottom n fields within a group, according to the specified sort order."))
            .withLeftHandler(ServerVersion.of(5, 2, 0)),
            new FunctionElement("$firstN", "operator",
            createDescription("Returns an aggregation of the first n elements within a group. Only meaningful when documents are in a defined order.\n\n\nWhen used as an 'array operator', returns a specified number of elements from the beginning of an array."))
            .withLeftHandler(ServerVersion.of(5, 2, 0)),
            new FunctionElement("$lastN", "operator",
            createDescription("Returns an aggregation of the last n elements within a group. Only meaningful when documents are in a defined order.\n\n\nWhen used as an 'array operator', returns a specified number of elements from the end of an array."))
            .withLeftHandler(ServerVersion.of(5, 2, 0)),
            new FunctionElement("$maxN", "operator",
            createDescription("Returns an aggregation of the n maximum valued elements in a group.\n\n\nWhen used as an 'array operator', returns the n largest values in an array."))
            .withLeftHandler(ServerVersion.of(5, 2, 0)),
            new FunctionElement("$top", "operator",
            createDescription("Returns the top element within a group according to the specified sort order."))
            .withLeftHandler(ServerVersion.of(5, 2, 0)),
            new FunctionElement("$topN", "operator",
            createDescription("Returns an aggregation of the top n fields within a group, according to the specified sort order."))
            .withLeftHandler(ServerVersion.of(5, 2, 0)),
            new FunctionElement("$median", "operator",
            createDescription("Returns an approximation of the median, the 50th percentile, as a scalar value."))
            .withLeftHandler(ServerVersion.of(7, 0, 0)),
            new FunctionElement("$percentile", "operator",
            createDescription("Returns an array of scalar values that correspond to specified percentile values."))
            .withLeftHandler(ServerVersion.of(7, 0, 0)),
            new FunctionElement("$let", "operator",
            createDescription("Defines variables for use within the scope of a subexpression and returns the result of the subexpression. Accepts named parameters. Accepts any number of argument expressions.")),
            new FunctionElement("$covariancePop", "operator", createDescription("Returns the population covariance of two numeric expressions."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$covarianceSamp", "operator", createDescription("Returns the sample covariance of two numeric expressions."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$denseRank", "operator",
            createDescription("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition. There are no gaps in the ranks. Ties receive the same rank."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$derivative", "operator", createDescription("Returns the average rate of change within the specified window."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$documentNumber", "operator",
            createDescription("Returns the position of a document (known as the document number) in the $setWindowFields stage partition. Ties result in different adjacent document numbers."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$expMovingAvg", "operator",
            createDescription("Returns the exponential moving average for the numeric expression."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$integral", "operator", createDescription("Returns the approximation of the area under a curve."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$linearFill", "operator",
            createDescription("Fills null and missing fields in a window using linear interpolation based on surrounding field values."))
            .withLeftHandler(ServerVersion.of(5, 3, 0)),
            new FunctionElement("$locf", "operator",
            createDescription("Last observation carried forward. Sets values for null and missing fields in a window to the last non-null value for the field."))
            .withLeftHandler(ServerVersion.of(5, 3, 0)),
            new FunctionElement("$minN", "operator",
            createDescription("Returns an aggregation of the n minimum valued elements in a group.\n\n\nWhen used as an array operator, returns the n smallest values in an array"))
            .withLeftHandler(ServerVersion.of(5, 2, 0)),
            new FunctionElement("$rank", "operator",
            createDescription("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
            new FunctionElement("$shift", "operator",
            createDescription("Returns the value from an expression applied to a document in a specified position relative to the current document in the $setWindowFields stage partition."))
            .withLeftHandler(ServerVersion.of(5, 0, 0)),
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

    // Relative date/time hashtags offered as completions
    public static final ImmutableList timeHashtags = ImmutableList.of(
            new FunctionElement("#nexthour", "hashtag",           createDescription("Within the next hour.")),
            new FunctionElement("#lasthour", "hashtag",           createDescription("Within the last hour.")),
            new FunctionElement("#nextminute", "hashtag",         createDescription("Within the next minute.")),
            new FunctionElement("#lastminute", "hashtag",         createDescription("Within the last minute.")),
            new FunctionElement("#uptonow", "hashtag",            createDescription("Any time before now (in the past).")),
            new FunctionElement("#fromnow", "hashtag",            createDescription("Any time from now (in the future).")),
            new FunctionElement("#aftertoday", "hashtag",         createDescription("Any time after today.")),
            new FunctionElement("#beforetoday", "hashtag",        createDescription("Any time before today.")),
            new FunctionElement("#today", "hashtag",              createDescription("Any time today.")),
            new FunctionElement("#tomorrow", "hashtag",           createDescription("Any time tomorrow.")),
            new FunctionElement("#yesterday", "hashtag",          createDescription("Any time yesterday.")),

            new FunctionElement("#lastweek", "hashtag",           createDescription("The last seven days.")),
            new FunctionElement("#lastcalweek", "hashtag",        createDescription("The calendar week before the current calendar week.")),
            new FunctionElement("#nextweek", "hashtag",           createDescription("The next week (the rest of today plus the next 7 calendar days).")),
            new FunctionElement("#nextcalweek", "hashtag",        createDescription("The next calendar week following the current calendar week.")),
            new FunctionElement("#thisweek", "hashtag",           createDescription("The current calendar week (Monday to Sunday).")),
            new FunctionElement("#thiscalweek", "hashtag",        createDescription("The current calendar week (Monday to Sunday).")),

            new FunctionElement("#lastmonth", "hashtag",          createDescription("The last month leading up to and including the start of today until now.")),
            new FunctionElement("#lastcalmonth", "hashtag",       createDescription("The last calendar month before the current month.")),
            new FunctionElement("#nextmonth", "hashtag",          createDescription("The next month from today including the rest of today.")),
            new FunctionElement("#nextcalmonth", "hashtag",       createDescription("The next calendar month following the current month.")),
            new FunctionElement("#thismonth", "hashtag",          createDescription("The current calendar month.")),
            new FunctionElement("#thiscalmonth", "hashtag",       createDescription("The current calendar month.")),

            new FunctionElement("#lastyear", "hashtag",           createDescription("The last year up to and including the start of today until now.")),
            new FunctionElement("#lastcalyear", "hashtag",        createDescription("The last calendar year before this year.")),
            new FunctionElement("#nextyear", "hashtag",           createDescription("The next year from now including the rest of today.")),
            new FunctionElement("#nextcalyear", "hashtag",        createDescription("The next calendar year after this year.")),
            new FunctionElement("#thisyear", "hashtag",           createDescription("The current calendar year.")),
            new FunctionElement("#thiscalyear", "hashtag",        createDescription("The current calendar year."))
        );

    // Maps a shell object type to its methods and the types each method returns
    public static final ImmutableMap<String, ImmutableMap<String, ImmutableSet<String>>> SHELL_COMPLETIONS = (ImmutableMap) ImmutableMap.builder()
            .put("collection", ImmutableMap.builder()
                    .put("find", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("aggregate", ImmutableSet.of("command-cursor", "prettyable"))
                    .put("explain", ImmutableSet.of("collection_explain"))
                    .put("getPlanCache", ImmutableSet.of("planCache"))
                    .put("initializeOrderedBulkOp", ImmutableSet.of("bulk"))
                    .put("initializeUnorderedBulkOp", ImmutableSet.of("bulk"))
                    .build())

            .put("query-cursor", ImmutableMap.builder()
                    .put("_addSpecial", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("addOption", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("batchSize", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("collation", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("hint", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("limit", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("max", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("maxScan", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("maxTimeMS", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("min", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("noCursorTimeout", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("readConcern", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("readPref", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("returnKey", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("showDiskLoc", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("showRecordId", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("skip", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("snapshot", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("sort", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("pretty", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("tailable", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("allowPartialResults", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("allowDiskUse", ImmutableSet.of("query-cursor", "prettyable"))
                    .build())
            .put("bulk", ImmutableMap.builder()
                    .put("find", ImmutableSet.of("bulk_find"))
                    .build())
            .put("bulk_find", ImmutableMap.builder()
                    .put("upsert", ImmutableSet.of("bulk_find_upsert"))
                    .build())
            .put("database", ImmutableMap.builder()
                    .put("getMongo", ImmutableSet.of("connection"))
                    .put("getSiblingDB", ImmutableSet.of("database"))
                    .put("getSisterDB", ImmutableSet.of("database"))
                    .put("getCollection", ImmutableSet.of("collection"))
                    .build())
            .put("connection", ImmutableMap.builder()
                    .put("getDB", ImmutableSet.of("database"))
                    .build())

            .build();


    // Help entries for the methods of the shell's db object
    public static final ImmutableList shellFunctionHelp = ImmutableList.of(
            new FunctionElement("aggregate", "function", "aggregate(pipeline, options?)",
                    "aggregate([{|}])",
                    buildDocument(DocLinks.methodReference.asString() + "db.aggregate/",
                            DESCRIPTION,
                            "Runs a specified admin/diagnostic pipeline which does not require an " +
                                    "underlying collection.",
                            DESCRIPTION,
                            "The pipeline parameter is an array of stages to execute. It must start " +
                                    "with a compatible stage that does not require an underlying collection, "
                                    +
                                    "such as $currentOp or $listLocalSessions.",
                            DESCRIPTION,
                            "The following example runs a pipeline with two stages. The first stage runs "
                                    +
                                    "the $currentOp operation and the second stage filters the results of that " +
                                    "operation.",
                            EXAMPLE,
                            """
                                    use admin
                                    db.aggregate([
                                    { $currentOp : { allUsers: true, idleConnections: true } },
                                    { $match : { shard: "shard01" } }
                                    ])""")
            ).withHandlers(ToolVersionNumber.of(3, 6, 0), null),

            new FunctionElement("cloneCollection", "function", "cloneCollection(from, " +
                    "collection, query?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.cloneCollection/",
                            DESCRIPTION,
                            "Removed in MongoDB 4.4",
                            DESCRIPTION,
                            "Copies data directly between MongoDB instances.",
                            DESCRIPTION,
                            "mongos does not support db.cloneCollection(). " +
                                    "db.cloneCollection() cannot be used if the from server has " +
                                    "authorization enabled.",
                            DESCRIPTION,
                            "This operation copies the profiles collection from the users database " +
                                    "on the server at mongodb.example.net. " +
                                    "The operation only copies documents that satisfy the query " +
                                    "{ 'active' : true }.",
                            EXAMPLE,
                            """
                                    db.cloneCollection('mongodb.example.net:27017', 'users.profile',
                                                        { 'active' : true } )""")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO})
                    .withRightHandlers(ToolVersionNumber.of(4, 4, 0), null),

            new FunctionElement("cloneDatabase", "function", "cloneDatabase(hostname)",
                    buildDocument(DocLinks.methodReference.asString() + "db.cloneDatabase/",
                            DESCRIPTION,
                            "Copies a remote database to the current database. The command assumes that " +
                                    "the remote database has the same name as the current database.",
                            DESCRIPTION,
                            "To clone a database named importdb on a host named hostname, issue the " +
                                    "following:",
                            EXAMPLE,
                            """
                                   use importdb
                                   db.cloneDatabase("hostname")""")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO})
                    .withRightHandlers(ToolVersionNumber.of(4, 2, 0), null),

            new FunctionElement("commandHelp", "function", "commandHelp(command)",
                    buildDocument(DocLinks.methodReference.asString() + "db.commandHelp/",
                            DESCRIPTION,
                            "Displays help text for the specified database command.")
            ),

            new FunctionElement("copyDatabase", "function", "copyDatabase(fromdb, " +
                    "todb, fromhost?, username?, password?, mechanism?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.copyDatabase/",
                            DESCRIPTION,
                            "Copies a database either from one mongod instance to the current mongod " +
                                    "instance or within the current mongod.",
                            DESCRIPTION, "The following operation copies a database named records into a" +
                            " database named archive_records:",
                            EXAMPLE,
                            "db.copyDatabase('records', 'archive_records')")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO}).withRightHandlers(ToolVersionNumber.of(4, 2, 0), null),

            new FunctionElement("createCollection", "function", "createCollection(name, options?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.createCollection/",
                            DESCRIPTION,
                            "Because MongoDB creates a collection implicitly when the collection is" +
                                    " first referenced in a command, this method is used primarily for " +
                                    "creating new collections that use specific options. For example, " +
                                    "you use db.createCollection() to create a capped collection, " +
                                    "or to create a new collection that uses document validation.",
                            DESCRIPTION, "This command creates a collection named log with a maximum " +
                            "size of 5 megabytes and a maximum of 5000 documents.",
                            EXAMPLE,
                            "db.createCollection(\"log\", { capped : true, size : 5242880, max : 5000 } )",
                            DESCRIPTION, "The following example creates a contacts collection " +
                            "with a validator that specifies that inserted or updated documents" +
                            " should match at least one of three following conditions:",
                            EXAMPLE,
                            """
                                    db.createCollection( "contacts",
                                    {  validator: { $or:
                                        [
                                          { phone: { $type: "string" } },
                                          { email: { $regex: /@mongodb\\.com$/ } },
                                          { status: { $in: [ "Unknown", "Incomplete" ] } }
                                        ]
                                      }
                                    })""")
            ),

            new FunctionElement("createView", "function", "createView(view, source, pipeline, options?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.createView/",
                            DESCRIPTION,
                            "Creates a view as the result of the applying the specified aggregation pipeline " +
                                    "to the source collection or view. Views act as read-only collections, " +
                                    "and are computed on demand during read operations. " +
                                    "MongoDB executes read operations on views as part of the underlying " +
                                    "aggregation pipeline.",
                            DESCRIPTION, "The following operation creates a managementRatings view " +
                            "with the _id, feedback.management, and department fields:",
                            EXAMPLE, """
                                    db.createView(
                                      "managementRatings",
                                      "survey",
                                      [ { $project: {
                                        management: "$feedback.management",
                                        department: 1  } } ]
                                    )""")
            ),

            new FunctionElement("currentOp", "function", "currentOp(operations?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.currentOp/",
                            DESCRIPTION,
                            "Returns a document that contains information on in-progress operations " +
                                    "for the database instance.",
                            DESCRIPTION, "The following example returns information on " +
                            "all write operations that are waiting for a lock:",
                            EXAMPLE, """
                                    db.currentOp({
                                      "waitingForLock" : true,
                                      $or: [
                                        { "op" : { "$in" : [ "insert", "update", "remove" ] } },
                                        { "query.findandmodify": { $exists: true } }
                                      ]
                                    })""",
                            DESCRIPTION, "The following example returns information on " +
                            "all active operations for database db1 that have been running longer than 3 seconds:",
                            EXAMPLE, """
                                    db.currentOp({
                                      "active" : true,
                                      "secs_running" : { "$gt" : 3 },
                                      "ns" : /^db1\\./
                                    })""")
            ).withHandlers(null, ToolVersionNumber.of(0, 2, 2)),

            new FunctionElement("disableFreeMonitoring", "function", "disableFreeMonitoring()",

                    buildDocument(DocLinks.methodReference.asString() + "db.disableFreeMonitoring/",
                            DESCRIPTION,
                            "Disables free Cloud monitoring.",
                            DESCRIPTION, """
                            To run db.disableFreeMonitoring(), you must have specified --enableFreeMonitoring command-line option or cloud.monitoring.free.state configuration file set to runtime.
                            Otherwise, you can only enable or disable at startup.""")
            ).withHandlers(ToolVersionNumber.of(4, 0, 0), ToolVersionNumber.of(0, 2, 2)),

            new FunctionElement("dropDatabase", "function", "dropDatabase(writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.dropDatabase/",
                            DESCRIPTION,
                            "Removes the current database, deleting the associated data files.",
                            DESCRIPTION, """
                            WARNING
                              This command obtains a global write lock and will block other operations until it has completed.""",

                            DESCRIPTION, "The following example in the MongoDB Shell " +
                            "uses the use <database> operation to switch the current database " +
                            "to the temp database and then uses the db.dropDatabase() method to drops the temp database:",
                            EXAMPLE, """
                                    use temp
                                    db.dropDatabase()""")
            ),

            new FunctionElement("enableFreeMonitoring", "function", "enableFreeMonitoring()",

                    buildDocument(DocLinks.methodReference.asString() + "db.enableFreeMonitoring/",
                            DESCRIPTION,
                            "Enables free monitoring for standalones and replica sets and returns the free monitoring status.",
                            DESCRIPTION, """
                            To run db.enableFreeMonitoring(), you must have specified --enableFreeMonitoring command-line option or cloud.monitoring.free.state configuration file set to runtime.
                            Otherwise, you can only enable or disable at startup.""")
            ).withHandlers(ToolVersionNumber.of(4, 0, 0), null),

            new FunctionElement("eval", "function", "eval(function, arguments?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.eval/",
                            DESCRIPTION,
                            "Provides the ability to run JavaScript code on the MongoDB server.",
                            DESCRIPTION, "The following is an example of the db.eval() method:",
                            EXAMPLE, """
                                    db.eval( function(name, incAmount) {
                                      var doc = db.myCollection.findOne( { name : name } );
                                    
                                      doc = doc || { name : name , num : 0 , total : 0 , avg : 0 };
                                    
                                       doc.num++;
                                       doc.total += incAmount;
                                       doc.avg = doc.total / doc.num;
                                    
                                      db.myCollection.insert( doc );
                                      return doc;
                                    }, "eliot", 5 );""")
            ),

            new FunctionElement("fsyncLock", "function", "fsyncLock()",
                    buildDocument(DocLinks.methodReference.asString() + "db.fsyncLock/",
                            DESCRIPTION,
                            "Forces the mongod to flush all pending write operations to disk and " +
                                    "locks the entire mongod instance to prevent additional writes until" +
                                    " the user releases the lock with the db.fsyncUnlock() command.",
                            DESCRIPTION, "db.fsyncLock() is an administrative command.")),


            new FunctionElement("fsyncUnlock", "function", "fsyncUnlock()",
                    buildDocument(DocLinks.methodReference.asString() + "db.fsyncUnlock/",
                            DESCRIPTION,
                            "Unlocks a mongod instance to allow writes and reverses the operation of a" +
                                    " db.fsyncLock() operation. Typically you will use db.fsyncUnlock() following " +
                                    "a database backup operation.", DESCRIPTION, "db.fsyncUnlock() is an administrative operation.")
            ),

            new FunctionElement("getCollection", "function", "getCollection(name)",
                    buildDocument(DocLinks.methodReference.asString() + "db.getCollection/",
                            DESCRIPTION,
                            "Returns a collection object that is functionally equivalent to using the db.<collectionName> " +
                                    "syntax. The method is useful for a collection whose name might interact with the " +
                                    "shell itself, such as names that begin with _ or that match a database shell method.",
                            DESCRIPTION, "The following example uses db.getCollection() to access the " +
                            "auth collection and insert a document into it.",
                            EXAMPLE, """
                                    var authColl = db.getCollection("auth")
                                    
                                    authColl.insertOne({
                                      usrName : "John Doe",
                                      usrDept : "Sales",
                                      usrTitle : "Executive Account Manager",
                                      authLevel : 4,
                                      authDept : [ "Sales", "Customers"]
                                    })""")
            ),

            new FunctionElement("getCollectionInfos", "function", "getCollectionInfos(filter?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.getCollectionInfos/",
                            DESCRIPTION,
                            "Returns an array of documents with collection information, " +
                                    "i.e. collection name and options, for the current database.",
                            DESCRIPTION, "The following returns information for all collections in the example database:",
                            EXAMPLE, "use example\ndb.getCollectionInfos()",
                            DESCRIPTION, "To request collection information for a specific " +
                            "collection, specify the collection name when calling the method, " +
                            "as in the following:",
                            EXAMPLE, "use example\ndb.getCollectionInfos( { name: \"restaurants\" } )")
            ),

            new FunctionElement("getCollectionNames", "function", "getCollectionNames()",
                    buildDocument(DocLinks.methodReference.asString() + "db.getCollectionNames/",
                            DESCRIPTION,
                            "Returns an array containing the names of all collections in the current database.",
                            DESCRIPTION, "The following returns the names of all collections in the records database:",
                            EXAMPLE, "use records\ndb.getCollectionNames()")
            ),

            new FunctionElement("getFreeMonitoringStatus", "function", "getFreeMonitoringStatus()",
                    buildDocument(DocLinks.methodReference.asString() + "db.getFreeMonitoringStatus/",
                            DESCRIPTION,
                            "Returns information on free monitoring status.",
                            DESCRIPTION, "The following returns a document with information on free monitoring status",
                            EXAMPLE, "db.getFreeMonitoringStatus()")
            ).withHandlers(ToolVersionNumber.of(4, 0, 0), null),


            new FunctionElement("getLastError", "function", "getLastError(w?, wtimeout?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.getLastError/",
                            DESCRIPTION,
                            "Specifies the level of write concern for confirming the success of previous " +
                                    "write operation issued over the same connection and returns the error " +
                                    "string for that operation.",
                            DESCRIPTION,
                            "When using db.getLastError(), clients must issue the db.getLastError() on " +
                                    "the same connection as the write operation they wish to confirm.",
                            DESCRIPTION,
                            "The following example issues a db.getLastError() operation that verifies " +
                                    "that the preceding write operation, issued over the same connection, has " +
                                    "propagated to at least two members of the replica set.",
                            EXAMPLE, "db.getLastError(2)")
            ).withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
            new FunctionElement("getLastErrorObj", "function", "getLastErrorObj(w?, wtimeout?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.getLastErrorObj/",
                            DESCRIPTION,
                            "Specifies the level of write concern for confirming the success of previous " +
                                    "write operation issued over the same connection and returns the document for " +
                                    "that operation.",
                            DESCRIPTION,
                            "When using db.getLastErrorObj(), clients must issue the db.getLastErrorObj() on " +
                                    "the same connection as the write operation they wish to confirm.",
                            DESCRIPTION,
                            "The following example issues a db.getLastErrorObj() operation that verifies " +
                                    "that the preceding write operation, issued over the same connection, has " +
                                    "propagated to at least two members of the replica set.",
                            EXAMPLE, "db.getLastErrorObj(2)")).withHandlers(null, ToolVersionNumber.of(0, 3, 1)),

            new FunctionElement("getLogComponents", "function", "getLogComponents()",
                    buildDocument(DocLinks.methodReference.asString() + "db.getLogComponents/",
                            DESCRIPTION,
                            "Returns the current verbosity settings. " +
                                    "The verbosity settings determine the amount of Log Messages that MongoDB produces for each log message component.")),

            new FunctionElement("getMongo", "function", "getMongo()",
                    buildDocument(DocLinks.methodReference.asString() + "db.getMongo/",
                            DESCRIPTION,
                            "Returns the current database connection.")),

            new FunctionElement("getName", "function", "getName()",
                    buildDocument(DocLinks.methodReference.asString() + "db.getName/",
                            DESCRIPTION,
                            "Returns the current database name.")),

            new FunctionElement("getPrevError", "function", "getPrevError()",
                    buildDocument(DocLinks.methodReference.asString() + "db.getPrevError/",
                            DESCRIPTION,
                            "Removed in MongoDB 4.2",
                            DESCRIPTION,
                            "This output reports all errors since the last time the " +
                                    "database received a resetError (also db.resetError()) command.")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO}).withRightHandlers(ToolVersionNumber.of(4, 2, 0), null),


            new FunctionElement("getProfilingLevel", "function", "getProfilingLevel()",
                    buildDocument(DocLinks.methodReference.asString() + "db.getProfilingLevel/",
                            DESCRIPTION,
                            "This method provides a wrapper around the database command " +
                                    "“profile” and returns the current profiling level.",
                            DESCRIPTION,
                            "Deprecated since version 1.8.4: " +
                                    "Use db.getProfilingStatus() for related functionality.")),

            new FunctionElement("getProfilingStatus", "function", "getProfilingStatus()",
                    buildDocument(DocLinks.methodReference.asString() + "db.getProfilingStatus/",
                            DESCRIPTION,
                            "Returns the current profile level and slowOpThresholdMs setting.")),

            new FunctionElement("getReplicationInfo", "function", "getReplicationInfo()",
                    buildDocument(DocLinks.methodReference.asString() + "db.getReplicationInfo/",
                            DESCRIPTION,
                            "Returns a document with the status of the replica set, " +
                                    "using data polled from the oplog. " +
                                    "Use this output when diagnosing issues with replication.")
            ).withHandlers(null, ToolVersionNumber.of(0, 5, 0)),


            new FunctionElement("getSiblingDB", "function", "getSiblingDB(database)",
                    buildDocument(DocLinks.methodReference.asString() + "db.getSiblingDB/",
                            DESCRIPTION,
                            "Used to return another database without modifying the db variable in " +
                                    "the shell environment.",
                            DESCRIPTION, "You can use db.getSiblingDB() as an alternative to the use <database> " +
                            "helper. This is particularly useful when writing scripts using the " +
                            "MongoDB Shell where the use helper is not available. " +
                            "Consider the following sequence of operations:",
                            EXAMPLE, """
                                    db = db.getSiblingDB('users')
                                    db.active.count()""",
                            DESCRIPTION, "This operation sets the db object to point to the " +
                            "database named users, and then returns a count of the collection " +
                            "named active. You can create multiple db objects, that refer to different " +
                            "databases, as in the following sequence of operations:",
                            EXAMPLE, """
                                    users = db.getSiblingDB('users')
                                    records = db.getSiblingDB('records')
                                    
                                    users.active.count()
                                    users.active.findOne()
                                    
                                    records.requests.count()
                                    records.requests.findOne()""")
            ),

            new FunctionElement("hello", "function", "hello()",
                    buildDocument(DocLinks.methodReference.asString() + "db.hello/",
                            DESCRIPTION,
                            "Returns a document that describes the role of the mongod instance.")
            ).withHandlers(ToolVersionNumber.of(3, 6, 21), ToolVersionNumber.of(0, 12, 1)),

            new FunctionElement("help", "function", "help()",
                    buildDocument(DocLinks.methodReference.asString() + "db.help/",
                            DESCRIPTION,
                            "Returns text output listing common methods on the db object.")),

            new FunctionElement("hostInfo", "function", "hostInfo()",
                    buildDocument(DocLinks.methodReference.asString() + "db.hostInfo/",
                            DESCRIPTION,
                            "Returns a document with information about the underlying system " +
                                    "that the mongod or mongos runs on. Some of the returned fields " +
                                    "are only included on some platforms.")),

            new FunctionElement("isMaster", "function", "isMaster()",
                    buildDocument(DocLinks.methodReference.asString() + "db.isMaster/",
                            DESCRIPTION,
                            "Returns a document that describes the role of the mongod instance.",
                            DESCRIPTION,
                            "If the mongod is a member of a replica set, then the ismaster " +
                                    "and secondary fields report if the instance is the primary or if " +
                                    "it is a secondary member of the replica set.")
            ).withHandlers(null, ToolVersionNumber.of(0, 5, 0)),

            new FunctionElement("killOp", "function", "killOp(opid)",
                    buildDocument(DocLinks.methodReference.asString() + "db.killOp/",
                            DESCRIPTION,
                            "Terminates an operation as specified by the operation ID. " +
                                    "To find operations and their corresponding IDs, " +
                                    "see db.currentOp().",
                            DESCRIPTION, """
                                    WARNING
                                      Terminate running operations with extreme caution. Only use db.killOp() to terminate operations initiated by clients and do not terminate internal database operations.""")
            ).withHandlers(null, ToolVersionNumber.of(0, 2, 2)),

            new FunctionElement("listCommands", "function", "listCommands()",
                    buildDocument(DocLinks.methodReference.asString() + "db.listCommands/",
                            DESCRIPTION,
                            "Provides a list of all database commands.")
            ).withHandlers(null, ToolVersionNumber.of(0, 2, 2)),

            new FunctionElement("loadServerScripts", "function", "loadServerScripts()",
                    buildDocument(DocLinks.methodReference.asString() + "db.loadServerScripts/",
                            DESCRIPTION,
                            "db.loadServerScripts() loads all scripts in the system.js " +
                                    "collection for the current database into the MongoDB Shell session.",
                            DESCRIPTION,
                            "The documents in the system.js collection provide functions that your " +
                                    "applications can use in any JavaScript context with MongoDB in this " +
                                    "database. These contexts include $where clauses and mapReduce operations.")),

            new FunctionElement("logout", "function", "logout()",
                    buildDocument(DocLinks.methodReference.asString() + "db.logout/",
                            DESCRIPTION,
                            "Ends the current authentication session. This function has no effect if " +
                                    "the current session is not authenticated.")
            ),

            new FunctionElement("printCollectionStats", "function", "printCollectionStats()",
                    buildDocument(DocLinks.methodReference.asString() + "db.printCollectionStats/",
                            DESCRIPTION,
                            "Provides a wrapper around the db.collection.stats() method. " +
                                    "Returns statistics from every collection separated by three hyphen characters.")),

            new FunctionElement("printReplicationInfo", "function", "printReplicationInfo()",
                    buildDocument(DocLinks.methodReference.asString() + "db.printReplicationInfo/",
                            DESCRIPTION,
                            "Prints a formatted report of the replica set member’s oplog.")
            ).withHandlers(null, ToolVersionNumber.of(0, 5, 0)),

            new FunctionElement("printShardingStatus", "function", "printShardingStatus(verbose?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.printShardingStatus/",
                            DESCRIPTION,
                            "Prints a formatted report of the sharding configuration and the information " +
                                    "regarding existing chunks in a sharded cluster.")
            ).withHandlers(null, ToolVersionNumber.of(0, 5, 0)),

            new FunctionElement("printSlaveReplicationInfo", "function", "printSlaveReplicationInfo()",
                    buildDocument(DocLinks.methodReference.asString() + "db.printSlaveReplicationInfo/",
                            DESCRIPTION,
                            "Returns a formatted report of the status of a replica set from the " +
                                    "perspective of the secondary member of the set.")
            ).withHandlers(ToolVersionNumber.of(0, 5, 0), null)
                    .withRightHandlers(ToolVersionNumber.of(4, 4, 1), null)
                    .withTypes(new ShellFlavor[]{ShellFlavor.MONGO}),

            new FunctionElement("printSecondaryReplicationInfo", "function",
                    "printSecondaryReplicationInfo()",
                    buildDocument(DocLinks.methodReference.asString() + "db.printSecondaryReplicationInfo/",
                            DESCRIPTION,
                            "Prints a formatted report of the replica set status from the perspective of the secondary member of the set.")
            ).withHandlers(ToolVersionNumber.of(4, 4, 1), null),

            new FunctionElement("repairDatabase", "function", "repairDatabase()",
                    buildDocument(DocLinks.methodReference.asString() + "db.repairDatabase/",
                            DESCRIPTION,
                            "Removed in MongoDB 4.2",
                            DESCRIPTION,
                            "db.repairDatabase() provides a wrapper around the database command " +
                                    "repairDatabase, and has the same effect as the run-time option " +
                                    "mongod --repair option, limited to only the current database.")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO}).withRightHandlers(ToolVersionNumber.of(4, 2, 0), null),

            new FunctionElement("resetError", "function", "resetError()",
                    buildDocument(DocLinks.methodReference.asString() + "db.resetError/",
                            DESCRIPTION,
                            "Removed in MongoDB 5.0.",
                            DESCRIPTION,
                            "Resets the error message returned by db.getPrevError or getPrevError.")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO}).withRightHandlers(ToolVersionNumber.of(5, 0, 0), null),


            new FunctionElement("runCommand", "function", "runCommand(command)",
                    buildDocument(DocLinks.methodReference.asString() + "db.runCommand/",
                            DESCRIPTION,
                            "Provides a helper to run specified database commands. This is the " +
                                    "preferred method to issue database commands, as it provides a" +
                                    " consistent interface between the shell and drivers.")
            ),

            new FunctionElement("serverBuildInfo", "function", "serverBuildInfo()",
                    buildDocument(DocLinks.methodReference.asString() + "db.serverBuildInfo/",
                            DESCRIPTION,
                            "Provides a wrapper around the buildInfo database command. " +
                                    "buildInfo returns a document that contains an overview of " +
                                    "parameters used to compile this mongod instance.")
            ).withHandlers(null, ToolVersionNumber.of(0, 2, 2)),


            new FunctionElement("serverCmdLineOpts", "function", "serverCmdLineOpts()",
                    buildDocument(DocLinks.methodReference.asString() + "db.serverCmdLineOpts/",
                            DESCRIPTION,
                            "Returns a document that reports on the arguments and configuration options " +
                                    "used to start the mongod or mongos instance.")
            ),

            new FunctionElement("serverStatus", "function", "serverStatus(options?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.serverStatus/",
                            DESCRIPTION,
                            "Returns a document that provides an overview of the database process’s state.")
            ).withHandlers(null, ToolVersionNumber.of(0, 2, 2)),

            new FunctionElement("setLogLevel", "function", "setLogLevel(level, component?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.setLogLevel/",
                            DESCRIPTION,
                            "Sets a single verbosity level for log messages.",
                            DESCRIPTION,
                            "Omit the <component> parameter to set the default verbosity for all" +
                                    " components; i.e. the systemLog.verbosity setting. The operation sets " +
                                    "the default verbosity to 1:",
                            EXAMPLE, "db.setLogLevel(1)",
                            DESCRIPTION,
                            "Specify the <component> parameter to set the verbosity for the " +
                                    "component. The following operation updates the " +
                                    "systemLog.component.storage.journal.verbosity to 2:",
                            EXAMPLE, "db.setLogLevel(2, \"storage.journal\" )")
            ).withHandlers(null, ToolVersionNumber.of(0, 2, 2)),

            new FunctionElement("setProfilingLevel", "function", "setProfilingLevel(level, slowms?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.setProfilingLevel/",
                            DESCRIPTION,
                            "Modifies the current database profiler level used by the database " +
                                    "profiling system to capture data about performance.")
            ),

            new FunctionElement("shutdownServer", "function", "shutdownServer()",
                    buildDocument(DocLinks.methodReference.asString() + "db.shutdownServer/",
                            DESCRIPTION,
                            "Shuts down the current mongod or mongos process cleanly and safely.")
            ),

            new FunctionElement("stats", "function", "stats(scale?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.stats/",
                            DESCRIPTION,
                            "Returns statistics that reflect the use state of a single database.",
                            DESCRIPTION,
                            "The following example converts the returned values to kilobytes:",
                            EXAMPLE, "db.stats(1024)")
            ),

            new FunctionElement("version", "function", "version()",
                    buildDocument(DocLinks.methodReference.asString() + "db.version/",
                            DESCRIPTION,
                            "Returns the version of the mongod or mongos instance.")),

            new FunctionElement("upgradeCheck", "function", "upgradeCheck({ collection? }?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.upgradeCheck/",
                            DESCRIPTION,
                            "Performs a preliminary check for upgrade preparedness to 2.6. " +
                                    "The helper, available in the 2.6 MongoDB Shell, " +
                                    "can run connected to either a 2.4 or a 2.6 server.",
                            DESCRIPTION, "The following example connects to a secondary running on localhost" +
                            " and runs db.upgradeCheck() against the employees collection in the records " +
                            "database. Because the output from the method can be quite large," +
                            " the example pipes the output to a file.",
                            EXAMPLE, "./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheck( {" +
                            " collection: 'employees' } )\"  localhost/records | tee /tmp/upgradecheck.txt")
            ),

            new FunctionElement("upgradeCheckAllDBs", "function", "upgradeCheckAllDBs()",
                    buildDocument(DocLinks.methodReference.asString() + "db.upgradeCheckAllDBs/",
                            DESCRIPTION,
                            "Performs a preliminary check for upgrade preparedness to 2.6. " +
                                    "The helper, available in the 2.6 MongoDB Shell, can run connected to " +
                                    "either a 2.4 or a 2.6 server in the admin database.",
                            DESCRIPTION, "The following example connects to a secondary running on " +
                            "localhost and runs db.upgradeCheckAllDBs() against the admin database. " +
                            "Because the output from the method can be quite large, " +
                            "the example pipes the output to a file.",
                            EXAMPLE, "./mongo --eval \"db.getMongo().setSlaveOk(); " +
                            "db.upgradeCheckAllDBs();\" localhost/admin | tee /tmp/upgradecheckalldbs.txt")
            ),

            new FunctionElement("auth", "function", "auth(username, password)",
                    buildDocument(DocLinks.methodReference.asString() + "db.auth/",
                            DESCRIPTION,
                            "Allows a user to authenticate to the database from within the shell.",
                            DESCRIPTION, "The db.auth() method can accept either the username and password:",
                            EXAMPLE, "db.auth( <username>, <password> )",
                            DESCRIPTION, "a user document that contains the username and password, " +
                            "and optionally, the authentication mechanism and a digest password flag:",
                            EXAMPLE, """
                                    db.auth({
                                      user: <username>,
                                      pwd: <password>,
                                      mechanism: <authentication mechanism>,
                                      digestPassword: <boolean>
                                    })""")
            ),

            new FunctionElement("createUser", "function", "createUser(user, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.createUser/",
                            DESCRIPTION,
                            "Creates a new user for the database where the method runs. " +
                                    "db.createUser() returns a duplicate user error if the user already exists on the database.",
                            DESCRIPTION,
                            "The following operation creates accountUser in the products database and gives the user the readWrite and dbAdmin roles.",
                            EXAMPLE, """
                                    use products
                                    db.createUser({
                                      user: "accountUser",
                                      pwd: "password",
                                      roles: [ "readWrite", "dbAdmin" ],
                                      authenticationRestrictions: [
                                            {
                                              clientSource: ["<IP>" | "<CIDR range>", ...],
                                              serverAddress: ["<IP>", | "<CIDR range>", ...]
                                            }],    // Optional, added in MongoDB 3.6
                                      mechanisms: [ "SCRAM-SHA-256" ]    // Optional, added in MongoDB 4.0
                                    })""",
                            DESCRIPTION,
                            "The following operation creates a user named appAdmin in the admin " +
                                    "database and gives the user readWrite access to the config database, " +
                                    "which lets the user change certain settings for sharded clusters, " +
                                    "such as to the balancer setting.",
                            EXAMPLE, """
                                    use admin
                                    db.createUser({
                                      user: "appAdmin",
                                      pwd: "password",
                                      roles:
                                        [
                                          { role: "readWrite", db: "config" },
                                          "clusterAdmin"
                                        ],
                                      authenticationRestrictions: [{
                                            clientSource: ["192.0.2.0"],
                                            serverAddress: ["198.51.100.0"]
                                         }],    // Optional, added in MongoDB 3.6
                                      mechanisms: [ "SCRAM-SHA-256" ]    // Optional, added in MongoDB 4.0
                                    })""")
            ),

            new FunctionElement("updateUser", "function", "updateUser(username, update, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.updateUser/",
                            DESCRIPTION,
                            "Updates the user’s profile on the database on which you run the method. " +
                                    "An update to a field completely replaces the previous field’s values. " +
                                    "This includes updates to the user’s roles array.",
                            DESCRIPTION,
                            "The following db.updateUser() method completely replaces the user’s customData and roles data:",
                            EXAMPLE, """
                                    use products
                                    db.updateUser( "appClient01", {
                                      customData : { employeeId : "0x3039" },
                                      roles : [
                                        { role : "read", db : "assets"  }
                                      ],
                                      authenticationRestrictions: [ {
                                            clientSource: ["192.0.2.0"],
                                            serverAddress: ["198.51.100.0"]
                                         }],    // Optional,  in version 3.6
                                      mechanisms: [ "SCRAM-SHA-256" ]    // Optional, added in MongoDB 4.0
                                    })""")
            ),

            new FunctionElement("changeUserPassword", "function", "changeUserPassword(username, " +
                    "password, mechanism?, digestPassword?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.changeUserPassword/",
                            DESCRIPTION,
                            "Updates a user’s password. Run the method in the database where the user is defined, i.e. the database you created the user.",
                            DESCRIPTION,
                            "The following operation changes the password of the user named accountUser in the products database to SOh3TbYhx8ypJPxmt1oOfL:",
                            EXAMPLE, """
                                    use products
                                    db.changeUserPassword(
                                      "accountUser", "SOh3TbYhx8ypJPxmt1oOfL"
                                    )""")
            ),

            new FunctionElement("removeUser", "function", "removeUser(username)",
                    buildDocument(DocLinks.methodReference.asString() + "db.removeUser/",
                            DESCRIPTION,
                            "Removes the specified username from the database.",
                            DESCRIPTION, "Deprecated since version 2.6: Use db.dropUser() instead of db.removeUser()")
            ),

            new FunctionElement("dropAllUsers", "function", "dropAllUsers(writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.dropAllUsers/",
                            DESCRIPTION,
                            "Removes all users from the current database.",
                            DESCRIPTION,
                            "The following db.dropAllUsers() operation drops every user from the products database.",
                            EXAMPLE, """
                                    use products
                                    db.dropAllUsers( {w: "majority", wtimeout: 5000} )""")
            ),

            new FunctionElement("dropUser", "function", "dropUser(username, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.dropUser/",
                            DESCRIPTION,
                            "Removes the user from the current database.",
                            DESCRIPTION,
                            "The following db.dropUser() operation drops the reportUser1 user on the products database.",
                            EXAMPLE, """
                                    use products
                                    db.dropUser("reportUser1", {w: "majority", wtimeout: 5000})""")
            ),

            new FunctionElement("grantRolesToUser", "function", "grantRolesToUser(username, roles, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.grantRolesToUser/",
                            DESCRIPTION,
                            "Grants additional roles to a user.",
                            DESCRIPTION,
                            "The following grantRolesToUser() operation gives accountUser01 the readWrite role on the products database and the read role on the stock database.",
                            EXAMPLE, """
                                    use products
                                    db.grantRolesToUser(
                                      "accountUser01",
                                      [ "readWrite" , { role: "read", db: "stock" } ],
                                      { w: "majority" , wtimeout: 4000 }
                                    )""")
            ),

            new FunctionElement("revokeRolesFromUser", "function", "revokeRolesFromUser(user, roles, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.revokeRolesFromUser/",
                            DESCRIPTION,
                            "Removes a one or more roles from a user on the current database.",
                            DESCRIPTION,
                            "The following db.revokeRolesFromUser() method removes the two of the user’s roles: the read role on the stock database and the readWrite role on the products database, which is also the database on which the method runs:",
                            EXAMPLE, """
                                    use products
                                    db.revokeRolesFromUser( "accountUser01",
                                      [ { role: "read", db: "stock" }, "readWrite" ],
                                      { w: "majority" }
                                    )""")
            ),

            new FunctionElement("getUser", "function", "getUser(username, { showPrivileges?, showCredentials? }?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.getUser/",
                            DESCRIPTION,
                            "Returns user information for a specified user. Run this method on the user’s database. The user must exist on the database on which the method runs.",
                            DESCRIPTION,
                            "The following sequence of operations returns information about the appClient user on the accounts database:",
                            EXAMPLE, """
                                    use accounts
                                    db.getUser("appClient")""")
            ),

            new FunctionElement("getUsers", "function", "getUsers(options?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.getUsers/",
                            DESCRIPTION,
                            "Returns information for all the users in the database.",
                            DESCRIPTION,
                            "The \n db.getUsers() method can take the following options:",
                            DESCRIPTION,
                            """
                            db.getUsers( {
                               showCredentials: <Boolean>,    // Optional
                               showCustomData: <Boolean>,    // Optional, added in MongoDB 5.2
                               filter: <document>    // Optional, added in MongoDB 4.0
                            } )""")
            ),

            new FunctionElement("createRole", "function", "createRole(role, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.createRole/",
                            DESCRIPTION,
                            "Creates a role in a database. You can specify privileges for " +
                                    "the role by explicitly listing the privileges or by " +
                                    "having the role inherit privileges from other roles or " +
                                    "both. The role applies to the database on which you run the method.",
                            DESCRIPTION,
                            "The following db.createRole() method creates the " +
                                    "myClusterwideAdmin role on the admin database:",
                            EXAMPLE, """
                                    use admin
                                    db.createRole(
                                      {
                                        role: "myClusterwideAdmin",
                                        privileges: [
                                          { resource: { cluster: true }, actions: [ "addShard" ] },
                                          { resource: { db: "config", collection: "" }, actions: [ "find", "update", "insert", "remove" ] },
                                          { resource: { db: "users", collection: "usersCollection" }, actions: [ "update", "insert", "remove" ] },
                                          { resource: { db: "", collection: "" }, actions: [ "find" ] }
                                        ],
                                        roles: [
                                          { role: "read", db: "admin" }
                                        ],
                                      authenticationRestrictions: [ {
                                            clientSource: ["192.0.2.0"],
                                            serverAddress: ["198.51.100.0"]
                                         }],    // Optional, added in MongoDB 3.6
                                      },
                                      { w: "majority" , wtimeout: 5000 }
                                    )""")
            ),
            new FunctionElement("updateRole", "function", "updateRole(rolename, update, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.updateRole/",
                            DESCRIPTION,
                            "Updates a user-defined role. The db.updateRole() method must run on the role’s database.",
                            DESCRIPTION,
                            "The following db.updateRole() method replaces the privileges and the roles for the inventoryControl role that exists in the products database. The method runs on the database that contains inventoryControl:",
                            EXAMPLE, """
                                    use products
                                    db.updateRole(
                                      "inventoryControl",
                                      {
                                        privileges:
                                          [
                                            {
                                              resource: { db:"products", collection:"clothing" },
                                              actions: [ "update", "createCollection", "createIndex"]
                                            }
                                          ],
                                        roles:
                                          [
                                            {
                                              role: "read",
                                              db: "products"
                                            }
                                          ],
                                      authenticationRestrictions: [ {
                                            clientSource: ["192.0.2.0"],
                                            serverAddress: ["198.51.100.0"]
                                         }],    // Optional, added in MongoDB 3.6
                                      },
                                      { w:"majority" }
                                    )""")
            ),
            new FunctionElement("dropRole", "function", "dropRole(rolename, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.dropRole/",
                            DESCRIPTION,
                            "Deletes a user-defined role from the database on which you run the method.",
                            DESCRIPTION,
                            "The following operations remove the readPrices role from the products database:",
                            EXAMPLE, """
                                    use products
                                    db.dropRole( "readPrices", { w: "majority" } )""")
            ),
            new FunctionElement("dropAllRoles", "function", "dropAllRoles(writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.dropAllRoles/",
                            DESCRIPTION,
                            "Deletes all user-defined roles on the database where you run the method.",
                            DESCRIPTION,
                            "The following operations drop all user-defined roles from the products database and uses a write concern of majority.",
                            EXAMPLE, """
                                    use products
                                    db.dropAllRoles( { w: "majority" } )""")
            ),
            new FunctionElement("grantPrivilegesToRole", "function", "grantPrivilegesToRole(rolename, privileges, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.grantPrivilegesToRole/",
                            DESCRIPTION,
                            "Grants additional privileges to a user-defined role.",
                            DESCRIPTION,
                            "The following db.grantPrivilegesToRole() operation grants two additional privileges to the role inventoryCntrl01, which exists on the products database. The operation is run on that database:",
                            EXAMPLE, """
                                    use products
                                    db.grantPrivilegesToRole(
                                      "inventoryCntrl01",
                                      [
                                        {
                                          resource: { db: "products", collection: "" },
                                          actions: [ "insert" ]
                                        },
                                        {
                                          resource: { db: "products", collection: "system.js" },
                                          actions: [ "find" ]
                                        }
                                      ],
                                      { w: "majority" }
                                    )""")
            ),
            new FunctionElement("revokePrivilegesFromRole", "function", "revokePrivilegesFromRole(rolename, privileges, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.revokePrivilegesFromRole/",
                            DESCRIPTION,
                            "Removes the specified privileges from the user-defined role on the database where the method runs.",
                            DESCRIPTION,
                            "The following operation removes multiple privileges from the associates role:",
                            EXAMPLE, """
                                    db.revokePrivilegesFromRole(
                                      "associate",
                                      [
                                        {
                                           resource: { db: "products", collection: "" },
                                           actions: [ "createCollection", "createIndex", "find" ]
                                        },
                                        {
                                          resource: { db: "products", collection: "orders" },
                                          actions: [ "insert" ]
                                        }
                                      ],
                                      { w: "majority" }
                                    )""")
            ),
            new FunctionElement("grantRolesToRole", "function", "grantRolesToRole(rolename, roles, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.grantRolesToRole/",
                            DESCRIPTION,
                            "Grants roles to a user-defined role.",
                            DESCRIPTION,
                            "The following grantRolesToRole() operation updates the productsReaderWriter role in the products database to inherit the privileges of productsReader role:",
                            EXAMPLE, """
                                    use products
                                    db.grantRolesToRole(
                                      "productsReaderWriter",
                                      [ "productsReader" ],
                                      { w: "majority" , wtimeout: 5000 }
                                    )""")
            ),
            new FunctionElement("revokeRolesFromRole", "function", "revokeRolesFromRole(rolename, roles, writeConcern?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.revokeRolesFromRole/",
                            DESCRIPTION,
                            "Removes the specified inherited roles from a role.",
                            DESCRIPTION,
                            "The following db.revokeRolesFromRole() operation on the emea database removes two roles from the purchaseAgents role:",
                            EXAMPLE, """
                                    use emea
                                    db.revokeRolesFromRole(\s
                                      "purchaseAgents",
                                      [
                                        "writeOrdersCollection",
                                        "readOrdersCollection"
                                      ],
                                      { w: "majority" , wtimeout: 5000 }
                                    )""")
            ),

            new FunctionElement("getRole", "function", "getRole(rolename, { showPrivileges?, showBuiltinRoles? }?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.getRole/",
                            DESCRIPTION,
                            "Returns the roles from which this role inherits privileges. Optionally, the method can also return all the role’s privileges.",
                            DESCRIPTION,
                            "The following operation returns role inheritance information for the role associate defined on the products database:",
                            EXAMPLE, """
                                    use products
                                    db.getRole( "associate" )""",
                            DESCRIPTION,
                            "The following operation returns role inheritance information and privileges for the role associate defined on the products database:",
                            EXAMPLE, """
                                    use products
                                    db.getRole( "associate", { showPrivileges: true } )""")
            ),

            new FunctionElement("getRoles", "function", "getRoles({ rolesInfo?, showPrivileges?, showBuiltinRoles? }?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.getRoles/",
                            DESCRIPTION,
                            "Returns information for all the roles in the database on which the command runs.",
                            DESCRIPTION,
                            "The following operations return documents for all the roles on the products database, including role privileges and built-in roles:",
                            EXAMPLE, """
                                    db.getRoles({
                                      rolesInfo: 1,
                                      showPrivileges:true,
                                      showBuiltinRoles: true
                                    })""")
            ),

            new FunctionElement("addUser", "function", "addUser(document)"),


            new FunctionElement("adminCommand", "function", "adminCommand(command)"),


            new FunctionElement("currentOP", "function", "currentOP(operations?)"),


            new FunctionElement("dbEval", "function", "dbEval(function, arguments?)"),


            new FunctionElement("forceError", "function", "forceError()"),

            new FunctionElement("getLastErrorCmd", "function", "getLastErrorCmd()"),


            new FunctionElement("getSisterDB", "function", "getSisterDB(database)"),


            new FunctionElement("getSlaveOk", "function", "getSlaveOk()"),


            new FunctionElement("getWriteConcern", "function", "getWriteConcern()")
                    .withTypes(new ShellFlavor[]{ShellFlavor.MONGO}),


            new FunctionElement("group", "function", "group(parameters)"),


            new FunctionElement("groupcmd", "function", "groupcmd(parameters)"),


            new FunctionElement("groupeval", "function", "groupeval(parameters)"),


            new FunctionElement("killOP", "function", "killOP(opid)"),


            new FunctionElement("serverBits", "function", "serverBits()"),


            new FunctionElement("setSlaveOk", "function", "setSlaveOk(ok?)"),


            new FunctionElement("setWriteConcern", "function",
                    "setWriteConcern(writeConcern)")
                    .withTypes(new ShellFlavor[]{ShellFlavor.MONGO}),


            new FunctionElement("tojson", "function", "tojson()"),


            new FunctionElement("toString", "function", "toString()"),


            new FunctionElement("unsetWriteConcern", "function", "unsetWriteConcern()"),


            new FunctionElement("watch", "function", "watch(pipeline?, options?)",
                    buildDocument(DocLinks.methodReference.asString() + "db.watch/",
                            DESCRIPTION,
                            "For replica sets and sharded clusters only.\n" +
                                    "Opens a change stream cursor for a database to report on all its non-system collections."))
    );


    /**
     * ImmutableList.of rejects null elements, and the resulting list cannot be modified.
     */
    public static final ImmutableList<FunctionElement> SHELL_HELPERS = ImmutableList.of(
            new FunctionElement("help", "shell-helper", ""),
            new FunctionElement("show ", "shell-helper", ""),
            new FunctionElement("it", "shell-helper", ""),
            new FunctionElement("exit", "shell-helper", ""),
            new FunctionElement("help admin", "shell-helper", ""),
            new FunctionElement("help connect", "shell-helper", ""),
            new FunctionElement("help keys", "shell-helper", ""),
            new FunctionElement("help misc", "shell-helper", ""),
            new FunctionElement("help mr", "shell-helper", ""),
            new FunctionElement("show databases", "shell-helper", ""),
            new FunctionElement("show dbs", "shell-helper", ""),
            new FunctionElement("show collections", "shell-helper", ""),
            new FunctionElement("show users", "shell-helper", "")
                    .withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
            new FunctionElement("show profile", "shell-helper", "")
                .withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
            new FunctionElement("show logs", "shell-helper", "")
                .withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
            new FunctionElement("show log", "shell-helper", "")
                .withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
            new FunctionElement("show roles", "shell-helper", ""),
            new FunctionElement("use <database-name>", "shell-helper", ""));

    public static final ImmutableList<FunctionElement> FUNCTION_HELPERS = ImmutableList.of(
            new FunctionElement("ObjectId", "function", "ObjectId(text?)"),
            new FunctionElement("BinData", "function", "BinData(type, base64)"),
            new FunctionElement("Date", "function", "Date(text?)"),
            new FunctionElement("DBRef", "function", "DBRef(ref, id, db?)"),
            new FunctionElement("Code", "function", "Code(script?)"),
            new FunctionElement("NumberInt", "function", "NumberInt(number?)"),
            new FunctionElement("NumberLong", "function", "NumberLong(number?)"),
            new FunctionElement("NumberDecimal", "function", "NumberDecimal(number?)")
                    .withHandlers(ToolVersionNumber.of(3, 4, 0), null),
            new FunctionElement("Timestamp", "function", "Timestamp(time?, offset?)"),
            new FunctionElement("MinKey", "function", "MinKey()"),
            new FunctionElement("MaxKey", "function", "MaxKey()") ,
            new FunctionElement("convertShardKeyToHashed", "function", "convertShardKeyToHashed()")
                .withHandlers(ToolVersionNumber.of(4, 0, 0), ToolVersionNumber.of(1, 6, 1))
    );


// Shell help entries grouped by context: the root, collections, cursors, bulk operations,
// replica sets, sharding and connections.
public static final ImmutableMap<String, ImmutableList<FunctionElement>> COMPLETIONS = (ImmutableMap)
		ImmutableMap.builder()
	.put("root", ImmutableList.of(
			
		new FunctionElement("rs" , "object", ""),
        new FunctionElement("sh" , "object", ""),
        new FunctionElement("db" , "database", ""),
        new FunctionElement("connect" , "function", "connect(url, user?, password?)"),
        new FunctionElement("cat" , "function", "cat(filename)"),
        new FunctionElement("version" , "function", "version()"),
        new FunctionElement("cd" , "function", "cd(path)"),
        new FunctionElement("sleep" , "function", "sleep(timeout)"),
        new FunctionElement("copyDbpath" , "function", "copyDbpath()"),
        new FunctionElement("resetDbpath" , "function", "resetDbpath()"),
        new FunctionElement("fuzzFile" , "function", "fuzzFile(filename)"),
        new FunctionElement("getHostName" , "function", "getHostName()"),
        new FunctionElement("getMemInfo" , "function", "getMemInfo()"),
        new FunctionElement("hostname" , "function", "hostname()"),
        new FunctionElement("_isWindows" , "function", "_isWindows()"),
        new FunctionElement("listFiles" , "function", "listFiles()"),
        new FunctionElement("load" , "function", "load(filename)")
          .withHandlers(null, ToolVersionNumber.of(0, 9, 0)),
        new FunctionElement("ls" , "function", "ls()"),
        new FunctionElement("md5sumFile" , "function", "md5sumFile(filename)"),
        new FunctionElement("mkdir" , "function", "mkdir(path)"),
        new FunctionElement("pwd" , "function", "pwd()"),
        new FunctionElement("quit" , "function", "quit()"),
        new FunctionElement("_rand" , "function", "_rand()"),
        new FunctionElement("removeFile" , "function", "removeFile(filename)"),
        new FunctionElement("setVerboseShell" , "function", "setVerboseShell(isVerbose?)"),
        new FunctionElement("_srand" , "function", "_srand()"),
        new FunctionElement("print" , "function", "print(text)")
        
        ))
	.put("root.db", shellFunctionHelp)
	.put("collection_explain", ImmutableList.of(
        new FunctionElement("aggregate" , "function", "aggregate(pipeline, options?)", "aggregate([{|}])"),
        new FunctionElement("count" , "function", "count(query?, options?)")
        	.withHandlers(null, ToolVersionNumber.of(0, 7, 7)),
        new FunctionElement("distinct" , "function", "distinct(field, query?)")
        	.withHandlers(null, ToolVersionNumber.of(0, 7, 7)),
        new FunctionElement("find" , "function", "find(criteria?, projection?)", "find({|})"),
        new FunctionElement("findAndModify" , "function", "findAndModify(document)", "findAndModify({|})")
        	.withHandlers(null, ToolVersionNumber.of(0, 7, 7)),
        new FunctionElement("group" , "function", "group({ key, reduce, initial, keyf?, cond?, finalize? })"),
        new FunctionElement("remove" , "function", "remove(query, justOne?, writeConcern?)")
        	.withHandlers(null, ToolVersionNumber.of(0, 7, 7)),
        new FunctionElement("update" , "function", "update(query, update, options?)")
        	.withHandlers(null, ToolVersionNumber.of(0, 7, 7))
		)
			)
	.put("collection", ImmutableList.of(
        new FunctionElement("help" , "function", "help()", buildDocument(
        		DocLinks.methodReference.asString(), DocSection.DESCRIPTION,
                "Show help on collection methods." ,DocSection.DESCRIPTION,
        		"The <collection> can be the name of an existing collection or a non-existing collection.")),
        new FunctionElement("aggregate" , "function", "aggregate(pipeline, options?)", "aggregate([{|}])", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.aggregate/", DocSection.DESCRIPTION,
                "Calculates aggregate values for the data in a collection." ,DocSection.DESCRIPTION,
        		"The following aggregation operation selects documents with status equal to \"A\", groups the matching documents by the cust_id field and calculates the total for each cust_id field from the sum of the amount field, and sorts the results by the total field in descending order:",
        		DocSection.EXAMPLE, "db.orders.aggregate([\n"+
        				"  { $match: { status: \"A\" } },\n"+
        				"  { $group: {\n"+
        				"    _id: \"$cust_id\",\n"+
        				"    total: { $sum: \"$amount\" }\n"+
        				"  } },\n"+
        				"  { $sort: { total: -1 } }\n"+
        				"])")),
        new FunctionElement("bulkWrite" , "function", "bulkWrite(operations, { writeConcern? , ordered? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.bulkWrite/", DocSection.DESCRIPTION,
                "Performs multiple write operations with controls for order of execution.", DocSection.DESCRIPTION,
                "bulkWrite() has the following syntax:",	DocSection.EXAMPLE,"db.collection.bulkWrite(\n"+
                		"  [ <operation 1>, <operation 2>, ... ],\n"+
                		"  {\n"+
                		"    writeConcern : <document>,\n"+
                		"    ordered : <boolean>\n"+
                		"  }\n"+
                		")",DocSection.DESCRIPTION,"The following code represents an unordered bulkWrite() with six operations:",DocSection.EXAMPLE,"db.collection.bulkWrite(\n"+
                				"  [\n"+
                				"    { insertOne : <document> },\n"+
                				"    { updateOne : <document> },\n"+
                				"    { updateMany : <document> },\n"+
                				"    { replaceOne : <document> },\n"+
                				"    { deleteOne : <document> },\n"+
                				"    { deleteMany : <document> }\n"+
                				"  ],\n"+
                				"  { ordered : false }\n"+
                				")"
                				)),

        new FunctionElement("count" , "function", "count(query?, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.count/", DocSection.DESCRIPTION,
                "Returns the count of documents that would match a find() query. The db.collection.count() method does not perform the find() operation but instead counts and returns the number of results that match a query.",
                DocSection.DESCRIPTION,"To count the number of all documents in the orders collection, use the following operation:",DocSection.EXAMPLE,
                "db.orders.count()",DocSection.DESCRIPTION,
                "Count the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012'):",DocSection.EXAMPLE,"db.orders.count({\n"+
                		"  ord_dt: { $gt: new Date('01/01/2012') }\n"+
                		"})"
                		)),
        new FunctionElement("countDocuments" , "function", "countDocuments(query?, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.countDocuments/", DocSection.DESCRIPTION,
                "Returns the count of documents that match the query for a collection or view.", DocSection.DESCRIPTION,
                "Unlike db.collection.count(), db.collection.countDocuments() does not use the metadata \n"+
                "to return the count. Instead, it performs an aggregation of the document to return an accurate count.",
                DocSection.DESCRIPTION,
                "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') with the limit of 100:",DocSection.EXAMPLE,"db.orders.countDocuments(\n"+
                		"  { ord_dt: { $gt: new Date('01/01/2012') } },\n"+
                		"  { limit: 100 }\n"+
                		")"
                		)),
        new FunctionElement("estimatedDocumentCount" , "function", "estimatedDocumentCount(options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.estimatedDocumentCount/", DocSection.DESCRIPTION,
                "Returns the count of all documents in a collection or view.", DocSection.DESCRIPTION,
                "db.collection.estimatedDocumentCount() does not take a query filter\n"+
                "and instead uses metadata to return the count for a collection.",DocSection.DESCRIPTION,
                "The following example uses \n"+
                "db.collection.estimatedDocumentCount()\n"+
                " to retrieve the count of all documents in the orders collection:",DocSection.EXAMPLE,"db.orders.estimatedDocumentCount({})"
                		)),
        new FunctionElement("copyTo" , "function", "copyTo(newCollection)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.copyTo/", DocSection.DESCRIPTION,
                "Copies all documents from collection into newCollection using server-side JavaScript. If newCollection does not exist, MongoDB creates it.", DocSection.DESCRIPTION,
                "The following operation copies all documents from the source collection into the target collection.",DocSection.EXAMPLE,
                "db.source.copyTo(target)")),
        new FunctionElement("createIndex" , "function", "createIndex(keys, options?, commitQuorum?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.createIndex/", DocSection.DESCRIPTION,
                "Creates indexes on collections.", DocSection.DESCRIPTION,
                "The following example creates an ascending index on the field orderDate.",DocSection.EXAMPLE,
                "db.collection.createIndex( { orderDate: 1 } )",DocSection.DESCRIPTION,
                "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",DocSection.EXAMPLE,"db.collection.createIndex(\n"+
                		"  { orderDate: 1, zipcode: -1 },\n"+
                		"  { },\n"+
                		"  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4\n"+
                		")"
                		)),
        new FunctionElement("createIndexes" , "function", "createIndexes([ keyPatterns ], options?, commitQuorum?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.createIndexes/", DocSection.DESCRIPTION,
                "Creates one or more indexes on a collection." ,DocSection.DESCRIPTION,
                "The following example creates an ascending index on the field orderDate.", DocSection.EXAMPLE,
                "db.collection.createIndex( { orderDate: 1 } )",DocSection.DESCRIPTION,
                "The following example creates two indexes on the restaurants collection: an ascending index on the borough field and a 2dsphere index on the location field.",DocSection.EXAMPLE,
                "db.restaurants.createIndexes(\n"+
                		"  [\n"+
                		"    {\"borough\": 1},\n"+
                		"    {\"location\": \"2dsphere\"}\n"+
                		"  ],\n"+
                		"  { },\n"+
                		"  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4. It is supported in mongosh since v1.2.3\n"+
                		")")),
        new FunctionElement("dataSize" , "function", "dataSize()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.dataSize/", DocSection.DESCRIPTION,
                "The size of the collection. This method provides a wrapper around the size output of the collStats (i.e. db.collection.stats()) command.")),

        new FunctionElement("deleteOne" , "function", "deleteOne(filter, { writeConcern?, collation? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.deleteOne/", DocSection.DESCRIPTION,
                "Removes a single document from a collection.", DocSection.DESCRIPTION,
                "The following operation deletes the order with _id: ObjectId(\"563237a41a4d68582c2509da\"):",DocSection.EXAMPLE,"try {\n"+
                		"  db.orders.deleteOne({\n"+
                		"    \"_id\" : ObjectId(\"563237a41a4d68582c2509da\")\n"+
                		"  });\n"+
                		"} catch (e) {\n"+
                		"  print(e);\n"+
                		"}",
                		DocSection.DESCRIPTION,
                "The following operation deletes the first document with expiryts greater than ISODate(\"2015-11-01T12:40:15Z\"):",
                DocSection.EXAMPLE,"try {\n"+
                		"  db.orders.deleteOne({\n"+
                		"    \"expiryts\" : {\n"+
                		"      $lt: ISODate(\"2015-11-01T12:40:15Z\")\n"+
                		"    }\n"+
                		"  });\n"+
                		"} catch (e) {\n"+
                		"  print(e);\n"+
                		"}"
                		)),
        new FunctionElement("deleteMany" , "function", "deleteMany(filter, { writeConcern?, collation? }? )", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.deleteMany/", DocSection.DESCRIPTION,
                "Removes all documents that match the filter from a collection.", DocSection.DESCRIPTION,

                "The following operation deletes all documents where client : \"Crude Traders Inc.\":",DocSection.EXAMPLE,"try {\n"+
                		"  db.orders.deleteMany({\n"+
                		"    \"client\" : \"Crude Traders Inc.\"\n"+
                		"  });\n"+
                		"} catch (e) {\n"+
                		"  print (e);\n"+
                		"}",DocSection.DESCRIPTION,

                "The following operation deletes all documents where stock : \"Brent Crude Futures\" and limit is greater than 48.88:",DocSection.EXAMPLE,"try {\n"+
                		"  db.orders.deleteMany({\n"+
                		"    \"stock\" : \"Brent Crude Futures\",\n"+
                		"    \"limit\" : { $gt : 48.88 }\n"+
                		"  });\n"+
                		"} catch (e) {\n"+
                		"  print (e);\n"+
                		"}"
                		)),
        new FunctionElement("distinct" , "function", "distinct(field, { collation? }? )", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.distinct/", DocSection.DESCRIPTION,
                "Finds the distinct values for a specified field across a single collection and returns the results in an array.",
                DocSection.DESCRIPTION,
                "The following example returns the distinct values for the field dept from all documents in the inventory collection:",
                DocSection.EXAMPLE,"db.inventory.distinct( \"dept\" )",DocSection.DESCRIPTION,
                "The following example returns the distinct values for the field sku, embedded in the item field, from the documents whose dept is equal to \"A\":",DocSection.EXAMPLE,
"db.inventory.distinct( \"item.sku\", { dept: \"A\" } )"
                		)),
        new FunctionElement("drop" , "function", "drop()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.drop/", DocSection.DESCRIPTION,
                "Removes a collection from the database. The method also removes any indexes associated with the dropped collection.",DocSection.DESCRIPTION,
                "db.collection.drop() has the form:",DocSection.EXAMPLE,
                "db.collection.drop()",DocSection.DESCRIPTION,
                "The following operation drops the students collection in the current database.",DocSection.EXAMPLE,
                "db.students.drop()"
                		)),
        new FunctionElement("hideIndex" , "function", "hideIndex(index)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.hideIndex/", DocSection.DESCRIPTION,
                "Hides an existing index from the query planner..", DocSection.DESCRIPTION,
                "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.",
                DocSection.DESCRIPTION,
                "NOTE\n"+
                "  You cannot hide the _id index.",
                DocSection.DESCRIPTION,
                "To hide the index catIdx, you can use either the index name:",DocSection.EXAMPLE,
                "db.pets.hideIndex( \"catIdx\" )",DocSection.DESCRIPTION,
                "Or you can use the index specification document { \"cat\" : -1 }:",DocSection.EXAMPLE,
                "db.pets.hideIndex( { \"cat\" : -1 } )"
                		)).withHandlers(ToolVersionNumber.of(4, 4, 0),null),
        new FunctionElement("unhideIndex" , "function", "unhideIndex(index)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.unhideIndex/", DocSection.DESCRIPTION,
                "Unhides an existing index from the query planner..", DocSection.DESCRIPTION,
                "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.",DocSection.DESCRIPTION,
                "To unhide the index catIdx, you can use either the index name:",DocSection.EXAMPLE,
                "db.pets.unhideIndex( \"catIdx\" )",DocSection.DESCRIPTION,
                "Or you can use the index specification document { \"cat\" : -1 }:",DocSection.EXAMPLE,
                "db.pets.unhideIndex( { \"cat\" : -1 } )"
                		)).withHandlers(ToolVersionNumber.of(4, 4, 0),null),
        new FunctionElement("dropIndex" , "function", "dropIndex(index)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.dropIndex/", DocSection.DESCRIPTION,
                "Drops or removes the specified index from a collection.",
                DocSection.DESCRIPTION,
                "NOTE\n"+
                "  You cannot drop the default index on the _id field.",
                DocSection.DESCRIPTION,
                "To drop the index catIdx, you can use either the index name:",DocSection.EXAMPLE,
                "db.pets.dropIndex( \"catIdx\" )",DocSection.DESCRIPTION,
                "Or you can use the index specification document { \"cat\" : -1 }:",DocSection.EXAMPLE,
                "db.pets.dropIndex( { \"cat\" : -1 } )"
                		)),
        new FunctionElement("dropIndexes" , "function", "dropIndexes(indexes?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.dropIndexes/", DocSection.DESCRIPTION,
                "To drop all but the _id index from the collection, omit the parameter.\n\n"+
                		"To drop a single index, specify either the index name, the index specification document (unless the index is a text index), or an array of the index name. To drop a text index, specify the index name or an array of the index name instead of the index specification document.\n\n"+
                		"To drop multiple indexes (Available starting in MongoDB 4.2), specify an array of the index names.")),
        new FunctionElement("ensureIndex" , "function", "ensureIndex(keys, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.ensureIndex/", DocSection.DESCRIPTION,
                "Removed in MongoDB 5.0.",DocSection.DESCRIPTION,
                "Creates an index on the specified field if the index does not already exist.",DocSection.DESCRIPTION,
        		"The following example creates an ascending index on the field orderDate.",DocSection.EXAMPLE,
                "db.collection.ensureIndex( { orderDate: 1 } )",DocSection.DESCRIPTION,
                "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",DocSection.EXAMPLE,
                "db.collection.ensureIndex( { orderDate: 1, zipcode: -1 } )"
        		)).withRightHandlers(ToolVersionNumber.of(5, 0, 0), null),
        new FunctionElement("explain" , "function", "explain(verbosity?)", buildDocument(
                DocLinks.methodReference.asString()+"cursor.explain/", DocSection.DESCRIPTION,
                "Returns information on the query plan for the following operations: aggregate(); count(); distinct(); find(); group(); remove(); and update() methods.", DocSection.DESCRIPTION,
                "To use db.collection.explain(), append to db.collection.explain() the method(s) available to explain:",DocSection.EXAMPLE,
                "db.products.explain().remove( { category: \"apparel\" }, { justOne: true } )")),
        new FunctionElement("find" , "function", "find(criteria?, projection?)", "find({|})", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.find/", DocSection.DESCRIPTION,
                "Selects documents in a collection and returns a cursor to the selected documents.",DocSection.DESCRIPTION,
                "The following query uses $gt to return documents where the value of qty is greater than 4.",DocSection.EXAMPLE,
                "db.collection.find( { qty: { $gt: 4 } } )",DocSection.DESCRIPTION,
                "The following operation uses dot notation to access fields in an embedded document.",DocSection.EXAMPLE,
                "db.bios.find({\n"+
                		"  \"name.first\": \"Yukihiro\",\n"+
                		"  \"name.last\": \"Matsumoto\"\n"+
                		"})"
                		)),
        new FunctionElement("findAndModify" , "function", "findAndModify(document)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.findAndModify/", DocSection.DESCRIPTION,
                "Modifies and returns a single document. By default, the returned document does not include the modifications made on the update. To return the document with the modifications made on the update, use the new option.", DocSection.DESCRIPTION,
                "The following method updates and returns an existing document in the people collection where the document matches the query criteria:",DocSection.EXAMPLE,
                "db.people.findAndModify({\n"+
                		"  query: { name: \"Tom\", state: \"active\", rating: { $gt: 10 } },\n"+
                		"  sort: { rating: 1 },\n"+
                		"  update: { $inc: { score: 1 } }\n"+
                		"})"
                		)),
        new FunctionElement("findOne" , "function", "findOne(criteria?, projection?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.findOne/", DocSection.DESCRIPTION,
                "Returns one document that satisfies the specified query criteria.", DocSection.DESCRIPTION,
                "The following operation returns a single document from the bios collection:",DocSection.EXAMPLE,
                "db.bios.findOne()",DocSection.DESCRIPTION,
                "The following operation returns the first matching document from the bios collection where either the field first in the embedded document name starts with the letter G or where the field birth is less than new Date('01/01/1945'):",DocSection.EXAMPLE,
                "db.bios.findOne({\n"+
                		"  $or: [\n"+
                		"    { 'name.first' : /^G/ },\n"+
                		"    { birth: { $lt: new Date('01/01/1945') } }\n"+
                		"  ]\n"+
                		"})"
        		
                		)),
        new FunctionElement("findOneAndDelete" , "function", "findOneAndDelete(filter, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.findOneAndDelete/", DocSection.DESCRIPTION,
                "Deletes a single document based on the filter and sort criteria, returning the deleted document.",DocSection.DESCRIPTION,
                "The following operation finds the first document where name : M. Tagnum and deletes it:",DocSection.EXAMPLE,
                "db.scores.findOneAndDelete(\n"+
                		"  { \"name\" : \"M. Tagnum\" }\n"+
                		")",DocSection.DESCRIPTION,
        		"The following operation first finds all documents where name : \"A. MacDyver\". It then sorts by points ascending before deleting the document with the lowest points value:",DocSection.EXAMPLE,
        		     "db.scores.findOneAndDelete(\n"+
        		     		"  { \"name\" : \"A. MacDyver\" },\n"+
        		     		"  { sort : { \"points\" : 1 } }\n"+
        		     		")"
        		)),
        new FunctionElement("findOneAndReplace" , "function", "findOneAndReplace(filter, replacement, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.findOneAndReplace/", DocSection.DESCRIPTION,
                "Modifies and replaces a single document based on the filter and sort criteria.", DocSection.DESCRIPTION,
                "The following operation finds the first document with score less than 20000 and replaces it:",DocSection.EXAMPLE,
                "db.scores.findOneAndReplace(\n"+
                		"  { \"score\" : { $lt : 20000 } },\n"+
                		"  { \"team\" : \"Observant Badgers\", \"score\" : 20000 }\n"+
                		")",DocSection.DESCRIPTION,
        		"The following operation sorts the result of the filter by score ascending, and replaces the lowest scoring document:",DocSection.EXAMPLE,
        		     "db.scores.findOneAndReplace(\n"+
        		     		"  { \"score\" : { $lt : 20000 } },\n"+
        		     		"  { \"team\" : \"Observant Badgers\", \"score\" : 20000 },\n"+
        		     		"  { sort: { \"score\" : 1 } }\n"+
        		     		")"
        		)),
        new FunctionElement("findOneAndUpdate" , "function", "findOneAndUpdate(filter, update, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.findOneAndUpdate/", DocSection.DESCRIPTION,
                "Updates a single document based on the filter and sort criteria.", DocSection.DESCRIPTION,
                "The following operation finds the first document where name : R. Stiles and increments the score by 5:",DocSection.EXAMPLE,
                "db.scores.findOneAndUpdate(\n"+
                		"  { \"name\" : \"R. Stiles\" },\n"+
                		"  { $inc: { \"points\" : 5 } }\n"+
                		")",DocSection.DESCRIPTION,
        		"The following operation updates a document where name : \"A. MacGyver\". The operation sorts the matching documents by points ascending to update the matching document with the least points.",DocSection.EXAMPLE,
        		     "db.scores.findOneAndUpdate(\n"+
        		     		"  { \"name\" : \"A. MacDyver\" },\n"+
        		     		"  { $inc : { \"points\" : 5 } },\n"+
        		     		"  { sort : { \"points\" : 1 } }\n"+
        		     		")"
        		)),
        new FunctionElement("getIndexes" , "function", "getIndexes()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.getIndexes/", DocSection.DESCRIPTION,
                "Returns an array that holds a list of documents that identify and describe the existing indexes on the collection.")),
        new FunctionElement("getShardDistribution" , "function", "getShardDistribution()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.getShardDistribution/", DocSection.DESCRIPTION,
                "Prints the data distribution statistics for a sharded collection.", DocSection.DESCRIPTION,
                "You must call the getShardDistribution() method on a sharded collection, as in the following example:",DocSection.EXAMPLE,
                "db.myShardedCollection.getShardDistribution()"
                )).withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
        new FunctionElement("getShardVersion" , "function", "getShardVersion()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.getShardVersion/", DocSection.DESCRIPTION,
                "This method returns information regarding the state of data in a sharded cluster that is useful when diagnosing underlying issues with a sharded cluster.",DocSection.DESCRIPTION,
                "For internal and diagnostic use only.")).withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
        new FunctionElement("group" , "function", "group({ key, reduce, initial, keyf?, cond?, finalize?, collation? })", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.group/", DocSection.DESCRIPTION,

                "Removed in MongoDB 4.2", DocSection.DESCRIPTION,
                 "Groups documents in a collection by the specified keys and performs simple aggregation functions such as computing counts and sums.",
                DocSection.DESCRIPTION,
                "NOTE\n"+
                		"Because db.collection.group() uses JavaScript, it is subject to a number of performance limitations. For most cases the $group operator in the aggregation pipeline provides a suitable alternative with fewer restrictions.",
                DocSection.DESCRIPTION,
                "The following example groups by the ord_dt and item.sku fields, those documents that have ord_dt greater than 01/01/2011 and calculates the sum of the qty field for each grouping:",DocSection.EXAMPLE,
                "db.orders.group({\n"+
                		"  key: { ord_dt: 1, 'item.sku': 1 },\n"+
                		"  cond: { ord_dt: { $gt: new Date( '01/01/2012' ) } },\n"+
                		"  reduce: function( curr, result ) {\n"+
                		"      result.total += curr.item.qty;\n"+
                		"    },\n"+
                		"  initial: { total : 0 }\n"+
                		"})"
        		)).withTypes(ShellFlavor.MONGO)
                .withRightHandlers(ToolVersionNumber.of(4, 2, 0), null),
        new FunctionElement("insert" , "function", "insert(document, { writeConcern?, ordered? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.insert/", DocSection.DESCRIPTION,
                "Inserts a document or documents into a collection.", DocSection.DESCRIPTION,
                "In the following example, the document passed to the insert() method does not contain the _id field:",DocSection.EXAMPLE,"db.products.insert( { item: \"card\", qty: 15 } )",DocSection.DESCRIPTION,
                "The following example performs a bulk insert of three documents by passing an array of documents to the insert() method.",DocSection.EXAMPLE,
                "db.products.insert([\n"+
                		"  { _id: 11, item: \"pencil\", qty: 50, type: \"no.2\" },\n"+
                		"  { item: \"pen\", qty: 20 },\n"+
                		"  { item: \"eraser\", qty: 25 }\n"+
                		"])"
                		)),
        new FunctionElement("insertOne" , "function", "insertOne(document, { writeConcern? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.insertOne/", DocSection.DESCRIPTION,
                "Inserts a document into a collection.", DocSection.DESCRIPTION,
                "In the following example, the document passed to the insertOne() method does not contain the _id field:",DocSection.EXAMPLE,
                "try {\n"+
                		"  db.products.insertOne( { item: \"card\", qty: 15 } );\n"+
                		"} catch (e) {\n"+
                		"  print (e);\n"+
                		"};")),
        new FunctionElement("insertMany" , "function", "insertMany(documents, { writeConcern?, ordered? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.insertMany/", DocSection.DESCRIPTION,
                "Inserts multiple documents into a collection.", DocSection.DESCRIPTION,
                "The following example uses db.collection.insertMany() to insert documents that do not contain the _id field:",DocSection.EXAMPLE,
                "try {\n"+
                		"  db.products.insertMany([\n"+
                		"    { item: \"card\", qty: 15 },\n"+
                		"    { item: \"envelope\", qty: 20 },\n"+
                		"    { item: \"stamps\" , qty: 30 }\n"+
                		"  ]);\n"+
                		"} catch (e) {\n"+
                		"  print (e);\n"+
                		"}"
                		)),
        new FunctionElement("isCapped" , "function", "isCapped()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.isCapped/", DocSection.DESCRIPTION,
                "Returns true if the collection is a capped collection, otherwise returns false.")),
        new FunctionElement("latencyStats" , "function", "latencyStats({ histograms? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.latencyStats/", DocSection.DESCRIPTION,
                "Returns latency statistics for a given collection. It is a wrapper around $collStats."))
               .withHandlers(ToolVersionNumber.of(3, 4, 0), null),
        new FunctionElement("mapReduce" , "function", "mapReduce(map, reduce, options)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.mapReduce/", DocSection.DESCRIPTION,
                "The db.collection.mapReduce() method allows you to run map-reduce aggregation operations over a collection.",
                DocSection.DESCRIPTION,
                "Perform the map-reduce operation on the orders collection to group by the cust_id, and calculate the sum of the price for each cust_id:",DocSection.EXAMPLE,
                "var mapFunction1 = function() {\n"+
                		"  emit(this.cust_id, this.price);\n"+
                		"};\n"+
                		"var reduceFunction1 = function(keyCustId, valuesPrices) {\n"+
                		" return Array.sum(valuesPrices);\n"+
                		"};\n"+
                		"db.orders.mapReduce(\n"+
                		"  mapFunction1,\n"+
                		"  reduceFunction1,\n"+
                		"  { out: \"map_reduce_example\" }\n"+
                		")",DocSection.DESCRIPTION,
                "This operation outputs the results to a collection named map_reduce_example."
                		))
                .withHandlers(null, ToolVersionNumber.of(0, 4, 0)),
        new FunctionElement("reIndex" , "function", "reIndex()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.reIndex/", DocSection.DESCRIPTION,
                "The db.collection.reIndex() drops all indexes on a collection and recreates them. This operation may be expensive for collections that have a large amount of data and/or a large number of indexes.",DocSection.DESCRIPTION,
                "Call this method, which takes no arguments, on a collection object. For example:",DocSection.EXAMPLE,
                "db.collection.reIndex()"
                		)),
        new FunctionElement("replaceOne" , "function", "replaceOne(filter, replacement, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.replaceOne/", DocSection.DESCRIPTION,
                "Replaces a single document within the collection based on the filter.",DocSection.DESCRIPTION,
                "The following operation replaces a single document where name: \"Central Perk Cafe\":",DocSection.EXAMPLE,
                "try {\n"+
                		"  db.restaurant.replaceOne(\n"+
                		"    { \"name\" : \"Central Perk Cafe\" },\n"+
                		"    { \"name\" : \"Central Pork Cafe\", \"Borough\" : \"Manhattan\" }\n"+
                		"  );\n"+
                		"} catch (e){\n"+
                		"  print(e);\n"+
                		"}",
        		DocSection.DESCRIPTION,
        		"The following operation attempts to replace the document with name : \"Pizza Rat's Pizzaria\", with upsert : true:",DocSection.EXAMPLE,
        		     "try {\n"+
        		     		"  db.restaurant.replaceOne(\n"+
        		     		"    { \"name\" : \"Pizza Rat's Pizzaria\" },\n"+
        		     		"    { \"_id\": 4, \"name\" : \"Pizza Rat's Pizzaria\", \"Borough\" : \"Manhattan\", \"violations\" : 8 },\n"+
        		     		"    { upsert: true }\n"+
        		     		"  );\n"+
        		     		"} catch (e){\n"+
        		     		"  print(e);\n"+
        		     		"}"
        		)),
        new FunctionElement("remove" , "function", "remove(query, { justOne?, writeConcern?, collation? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.remove/", DocSection.DESCRIPTION,
                "Removes documents from a collection.", DocSection.DESCRIPTION,
                "To remove all documents in a collection, call the remove method with an empty query document {}. The following operation deletes all documents from the bios collection:",DocSection.EXAMPLE,
                "db.bios.remove( { } )",DocSection.DESCRIPTION,
                "The following operation removes all the documents from the collection products where qty is greater than 20:",DocSection.EXAMPLE,
                "db.products.remove( { qty: { $gt: 20 } } )"
                		)),
        new FunctionElement("renameCollection" , "function", "renameCollection(target, dropTarget?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.renameCollection/", DocSection.DESCRIPTION,
                "Renames a collection.", DocSection.DESCRIPTION,
                "Call the db.collection.renameCollection() method on a collection object. For example:",DocSection.EXAMPLE,
                "db.rrecord.renameCollection(\"record\")",DocSection.DESCRIPTION,
                "This operation will rename the rrecord collection to record. If the target name (i.e. record) is the name of an existing collection, then the operation will fail."
                		)),
        new FunctionElement("save" , "function", "save(document, { writeConcern? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.save/", DocSection.DESCRIPTION,
                "Updates an existing document or inserts a new document, depending on its document parameter.", DocSection.DESCRIPTION,
                "In the following example, save() method performs an insert since the document passed to the method does not contain the _id field:",DocSection.EXAMPLE,
                "db.products.save( { item: \"book\", qty: 40 } )",DocSection.DESCRIPTION,
                "In the following example, save() performs an update with upsert:true since the document contains an _id field:",DocSection.EXAMPLE,
                "db.products.save( { _id: 100, item: \"water\", qty: 30 } )"
                		)).withTypes(ShellFlavor.MONGO),
        new FunctionElement("stats" , "function", "stats(scale?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.stats/", DocSection.DESCRIPTION,
                "Returns statistics about the collection.", DocSection.DESCRIPTION,
                "The following operation returns stats on the restaurants collection:",DocSection.EXAMPLE,
                "db.restaurants.stats()",DocSection.DESCRIPTION,
                "The following operation changes the scale of data from bytes to kilobytes by specifying a scale of 1024:",
                DocSection.EXAMPLE,"db.restaurants.stats( { scale : 1024 } )"
                		)),
        new FunctionElement("storageSize" , "function", "storageSize()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.storageSize/", DocSection.DESCRIPTION,
                "The total amount of storage allocated to this collection for document storage.")),
        new FunctionElement("totalSize" , "function", "totalSize()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.totalSize/", DocSection.DESCRIPTION,
                "The total size in bytes of the data in the collection plus the size of every indexes on the collection.")),
        new FunctionElement("totalIndexSize" , "function", "totalIndexSize()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.totalIndexSize/", DocSection.DESCRIPTION,
                "The total size of all indexes for the collection. ")),
        new FunctionElement("update" , "function", "update(query, update, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.update/", DocSection.DESCRIPTION,

                "Modifies an existing document or documents in a collection.",DocSection.DESCRIPTION,
                "The following operation uses the $inc operator to increment the stock field; and the $set operator to replace the value of the item field, the publisher field in the info embedded document, the tags field, and the second element in the ratings array.",DocSection.EXAMPLE,
                "db.books.update(\n"+
                		"  { _id: 1 },\n"+
                		"  {\n"+
                		"    $inc: { stock: 5 },\n"+
                		"    $set: {\n"+
                		"      item: \"ABC123\",\n"+
                		"      \"info.publisher\": \"2222\",\n"+
                		"      tags: [ \"software\" ],\n"+
                		"      \"ratings.1\": { by: \"xyz\", rating: 3 }\n"+
                		"    }\n"+
                		"  }\n"+
                		")",DocSection.DESCRIPTION,
        		"The following operation uses the $unset operator to remove the tags field:",DocSection.EXAMPLE,
        		"db.books.update( { _id: 1 }, { $unset: { tags: 1 } } )"
        		
        		)),
        new FunctionElement("updateOne" , "function", "updateOne(filter, update, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.updateOne/", DocSection.DESCRIPTION,
                "Updates a single document within the collection based on the filter.", DocSection.DESCRIPTION,
                "The following operation updates a single document where name: \"Central Perk Cafe\" with the violations field:",DocSection.EXAMPLE,
                "try {\n"+
                		"  db.restaurant.updateOne(\n"+
                		"    { \"name\" : \"Central Perk Cafe\" },\n"+
                		"    { $set: { \"violations\" : 3 } }\n"+
                		"  );\n"+
                		"} catch (e) {\n"+
                		"  print(e);\n"+
                		"}",
        		DocSection.DESCRIPTION,
        		"The following operation attempts to update the document with name : \"Pizza Rat's Pizzaria\", while upsert: true :",DocSection.EXAMPLE,
        		     "try {\n"+
        		     		"  db.restaurant.updateOne(\n"+
        		     		"    { \"name\" : \"Pizza Rat's Pizzaria\" },\n"+
        		     		"    { $set: {\"_id\" : 4, \"violations\" : 7, \"borough\" : \"Manhattan\" } },\n"+
        		     		"    { upsert: true }\n"+
        		     		"  );\n"+
        		     		"} catch (e) {\n"+
        		     		"  print(e);\n"+
        		     		"}"
        		)),
        new FunctionElement("updateMany" , "function", "updateMany(filter, update, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.updateMany/", DocSection.DESCRIPTION,
        		 
        		"Updates multiple documents within the collection based on the filter.", DocSection.DESCRIPTION,
        		"The following operation updates all documents where violations are greater than 4 and $set a flag for review:",DocSection.EXAMPLE,
        		     "try {\n"+
        		     		"  db.restaurant.updateMany(\n"+
        		     		"    { violations: { $gt: 4 } },\n"+
        		     		"    { $set: { \"Review\" : true } }\n"+
        		     		"  );\n"+
        		     		"} catch (e) {\n"+
        		     		"  print(e);\n"+
        		     		"}"
        		)),
        new FunctionElement("validate" , "function", "validate(documents?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.validate/", DocSection.DESCRIPTION,
                "Validates a collection.", DocSection.DESCRIPTION,
                "The method scans a collection\u2019s data structures for correctness and returns a single document that describes the relationship between the logical collection and the physical representation of the data.", DocSection.DESCRIPTION,
                "The db.collection.validate() method has the following syntax:", DocSection.DESCRIPTION, "db.collection.validate({\n"+
                		"   full: <boolean>,    // Optional\n"+
                		"   repair: <boolean>    // Optional, added in MongoDB 5.0\n"+
                		"})"
        		))
                .withHandlers(null, ToolVersionNumber.of(0, 4, 0)),
        new FunctionElement("getPlanCache" , "function", "getPlanCache()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.getPlanCache/", DocSection.DESCRIPTION,
                "Returns an interface to access the query plan cache for a collection. The interface provides methods to view and clear the query plan cache."))
               .withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
        new FunctionElement("initializeOrderedBulkOp" , "function", "initializeOrderedBulkOp()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.initializeOrderedBulkOp/", DocSection.DESCRIPTION,
                "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an ordered list of write operations that MongoDB executes in bulk.",DocSection.DESCRIPTION,
                "The following initializes a Bulk() operations builder on the users collection, adds a series of write operations, and executes the operations:",DocSection.EXAMPLE,
                "var bulk = db.users.initializeOrderedBulkOp();\n"+
                		"bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n"+
                		"bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n"+
                		"bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n"+
                		"bulk.find( { status: \"D\" } ).remove();\n"+
                		"bulk.find( { status: \"P\" } ).update( { $set: { comment: \"Pending\" } } );\n"+
                		"bulk.execute();"
                		)).withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
        new FunctionElement("initializeUnorderedBulkOp" , "function", "initializeUnorderedBulkOp()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.initializeUnorderedBulkOp/", DocSection.DESCRIPTION,
                "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an unordered list of write operations that MongoDB executes in bulk.", DocSection.DESCRIPTION,
                "The following initializes a Bulk() operations builder and adds a series of insert operations to add multiple documents:",DocSection.EXAMPLE,
                "var bulk = db.users.initializeUnorderedBulkOp();\n"+
                		"bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n"+
                		"bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n"+
                		"bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n"+
                		"bulk.execute();"
                		)).withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
        new FunctionElement("watch" , "function", "watch(pipeline?, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.watch/", DocSection.DESCRIPTION,
                "For replica sets and sharded clusters only\n" +
                "Opens a change stream cursor on the collection.\n"))
)
			)
	.put("query-cursor", ImmutableList.of(
        new FunctionElement("_addSpecial" , "function", "_addSpecial(name, value)"),
        new FunctionElement("addOption" , "function", "addOption(flag)"),
        new FunctionElement("batchSize" , "function", "batchSize(size)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.batchSize/", DocSection.DESCRIPTION,
                "Specifies the number of documents to return in each batch of the response from the MongoDB instance. In most cases, modifying the batch size will not affect the user or the application, as the MongoDB Shell and most drivers return results as if MongoDB returned a single batch.", DocSection.DESCRIPTION,
                "The following example sets the batch size for the results of a query (i.e. find()) to 10. The batchSize() method does not change the output in the MongoDB Shell, which, by default, iterates over the first 20 documents.",DocSection.EXAMPLE,
                "db.inventory.find().batchSize(10)"
                		))
                .withHandlers(null, ToolVersionNumber.of(0, 7, 7)),
        new FunctionElement("close" , "function", "close()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.close/", DocSection.DESCRIPTION,
                "Instructs the server to close a cursor and free associated server resources.",DocSection.DESCRIPTION,
                "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option."
        		)),
        new FunctionElement("collation" , "function", "collation(<collation document>)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.collation/", DocSection.DESCRIPTION,
                "Specifies the collation for the cursor returned by the db.collection.find(). To use, append to the db.collection.find().",DocSection.DESCRIPTION,
                "The following operation specifies a query filter of 'x: \"a\"'. The operation also includes a collation option with 'locale: \"en_US\"' (US English locale) and 'strength: 1' (compare base characters only; i.e. ignore case and diacritics):",DocSection.EXAMPLE,
               	"db.foo.find( { x: \"a\" } ).collation( {\n"+
                		"  locale: \"en_US\",\n"+
                		"  strength: 1\n"+
                		"} )"
                		)).withHandlers(ToolVersionNumber.of(3, 4, 0),null),
        new FunctionElement("comment" , "function", "comment(comment)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.comment/", DocSection.DESCRIPTION,
                "Adds a comment field to the query.",DocSection.DESCRIPTION,
                "The following operation attaches a comment to a query on the restaurants collection:",DocSection.EXAMPLE,
                "db.restaurants.find(\n"+
                		"  { \"borough\" : \"Manhattan\" }\n"+
                		").comment( \"Find all Manhattan restaurants\" )"
        		)),
        new FunctionElement("count" , "function", "count(applySkipLimit?)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.count/", DocSection.DESCRIPTION,
                "Counts the number of documents referenced by a cursor.", DocSection.DESCRIPTION,
                "The following operation counts the number of all documents in the orders collection:",DocSection.EXAMPLE,
                "db.orders.find().count()",DocSection.DESCRIPTION,
                "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') taking into account the effect of the limit(5):",DocSection.EXAMPLE,
                "db.orders.find({\n"+
                		"  ord_dt: { $gt: new Date('01/01/2012') }\n"+
                		"}).limit(5).count(true)"
                		)),
        new FunctionElement("explain" , "function", "explain(verbosity?)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.explain/", DocSection.DESCRIPTION,
                "Provides information on the query plan for the db.collection.find() method.", DocSection.DESCRIPTION,
                "The following example runs cursor.explain() in \u201cexecutionStats\u201d verbosity mode to return the query planning and execution information for the specified db.collection.find() operation:",DocSection.EXAMPLE,"db.products.find(\n"+
                		"  { quantity: { $gt: 50 }, category: \"apparel\" }\n"+
                		").explain(\"executionStats\")"
                		)),
        new FunctionElement("forEach" , "function", "forEach(function)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.forEach/", DocSection.DESCRIPTION,
                "Iterates the cursor to apply a JavaScript function to each document from the cursor.", DocSection.DESCRIPTION,
                "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",DocSection.EXAMPLE,
                "db.users.find().forEach(function(myDoc) {\n"+
                		"print( \"user: \" + myDoc.name );\n"+
                		"});"
                		)),
        new FunctionElement("hasNext" , "function", "hasNext()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.hasNext/", DocSection.DESCRIPTION,
                "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents.")),
        new FunctionElement("hint" , "function", "hint(index)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.hint/", DocSection.DESCRIPTION,
                "Call this method on a query to override MongoDB\u2019s default index selection and query optimization process.", DocSection.DESCRIPTION,
                "The following example returns all documents in the collection named users using the index on the age field.",DocSection.EXAMPLE,
                "db.users.find().hint( { age: 1 } )",DocSection.DESCRIPTION,
                "You can also specify the index using the index name:",DocSection.EXAMPLE,
      "db.users.find().hint( \"age_1\" )"
        		)),
        new FunctionElement("itcount" , "function", "itcount()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.itcount/", DocSection.DESCRIPTION,
                "Counts the number of documents remaining in a cursor.")),
        new FunctionElement("limit" , "function", "limit(maxNumDocuments)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.limit/", DocSection.DESCRIPTION,
                "Use the limit() method on a cursor to specify the maximum number of documents the cursor will return.", DocSection.DESCRIPTION,
                "Use limit() to maximize performance and prevent MongoDB from returning more results than required for processing."
        		)),
        new FunctionElement("map" , "function", "map(function)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.map/", DocSection.DESCRIPTION,
                "Applies function to each document visited by the cursor and collects the return values from successive application into an array.",DocSection.EXAMPLE,
                "db.users.find().map(function(u) {\n"+
                		"  return u.name;\n"+
                		"});"
                		)),
        new FunctionElement("maxScan" , "function", "maxScan(maxScan)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.maxScan/", DocSection.DESCRIPTION,
                "Removed in MongoDB 4.2", DocSection.DESCRIPTION,
        		"Specifies a maximum number of documents or index keys the query plan will scan. Once the limit is reached, the query terminates execution and returns the current batch of results.",DocSection.DESCRIPTION,
        		"Assuming this query were answered with a collection scan, the following limits the number of documents to scan to 5:",DocSection.EXAMPLE,
        		"db.collection.find({\n"+
        				"  \"status\" : \"OK\"\n"+
        				"}).maxScan(5)"
        		)).withTypes(ShellFlavor.MONGO)
                .withRightHandlers(ToolVersionNumber.of(4, 2, 0), null),
        new FunctionElement("maxTimeMS" , "function", "maxTimeMS(timeLimit)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.maxTimeMS/", DocSection.DESCRIPTION,

                "Specifies a cumulative time limit in milliseconds for processing operations on a cursor.", DocSection.DESCRIPTION,
                "The following query specifies a time limit of 50 milliseconds:",DocSection.EXAMPLE,
                "db.collection.find({\n"+
                		"  description: /August [0-9]+, 1969/\n"+
                		"}).maxTimeMS(50)"
                		)),
        new FunctionElement("maxAwaitTimeMS" , "function", "maxAwaitTimeMS(timeLimit)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.maxAwaitTimeMS/", DocSection.DESCRIPTION,
        		
                "Specifies the maximum time for the server to wait for new documents that match a tailable cursor query on a capped collection.", DocSection.DESCRIPTION,
                "The following example Queries the capped sales collection to find agent Mary Kay's weekly sales totals::",DocSection.EXAMPLE,
                "db.sales.find(\n"+
                		"   { agent: \"Mary Kay\" },\n"+
                		"   { _id: 0, agent: 1, weeklyTotal: 1}\n"+
                		").tailable({ \n"+
                		"awaitData: true \n"+
                		"}).maxAwaitTimeMS(1000)"
                		))
                .withHandlers(null, ToolVersionNumber.of(0, 4, 0)),
        new FunctionElement("max" , "function", "max(<index bounds>)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.max/", DocSection.DESCRIPTION,

                "Specifies the exclusive upper bound for a specific index in order to constrain the results of find(). max() provides a way to specify an upper bound on compound key indexes.",
                DocSection.DESCRIPTION,
                "Using the ordering of { item: 1, type: 1 } index, max() limits the query to the documents that are below the bound of item equal to apple and type equal to jonagold:",DocSection.EXAMPLE,
                "db.products.find().max({\n"+
                		"  item: 'apple', type: 'jonagold'\n"+
                		"}).hint({\n"+
                		"  item: 1, type: 1\n"+
                		"})"
                		)),
        new FunctionElement("min" , "function", "min(<index bounds>)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.min/", DocSection.DESCRIPTION,
        		
                "Specifies the inclusive lower bound for a specific index in order to constrain the results of find(). min() provides a way to specify lower bounds on compound key indexes.", DocSection.DESCRIPTION,
                "Using the ordering of the { item: 1, type: 1 } index, min() limits the query to the documents that are at or above the index key bound of item equal to apple and type equal to jonagold, as in the following:",DocSection.EXAMPLE,
                "db.products.find().min({\n"+
                		"  item: 'apple', type: 'jonagold'\n"+
                		"}).hint({\n"+
                		"  item: 1, type: 1\n"+
                		"})"
                		)),
        new FunctionElement("next" , "function", "next()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.next/", DocSection.DESCRIPTION,
                "The next document in the cursor returned by the db.collection.find() method.")),
        new FunctionElement("noCursorTimeout" , "function", "noCursorTimeout()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.noCursorTimeout/", DocSection.DESCRIPTION,
                "Instructs the server to avoid closing a cursor automatically after a period of inactivity.")),
        new FunctionElement("objsLeftInBatch" , "function", "objsLeftInBatch()",  buildDocument(
        		DocLinks.methodReference.asString()+"cursor.objsLeftInBatch/", DocSection.DESCRIPTION,
        		"cursor.objsLeftInBatch() returns the number of documents remaining in the current batch.")),
        new FunctionElement("readConcern" , "function", "readConcern(level)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.readConcern/", DocSection.DESCRIPTION,
                "Specify a read concern for the db.collection.find() method.")),
        new FunctionElement("readPref" , "function", "readPref(mode, tagSet?)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.readPref/", DocSection.DESCRIPTION,
                "Append readPref() to a cursor to control how the client routes the query to members of the replica set.",
                DocSection.DESCRIPTION,
                "NOTE\n"+
                		"  You must apply readPref() to the cursor before retrieving any documents from the database."
            		
        		)),
        new FunctionElement("returnKey" , "function", "returnKey()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.returnKey/", DocSection.DESCRIPTION,
                "Modifies the cursor to return index keys rather than the documents.")),
        new FunctionElement("showDiskLoc" , "function", "showDiskLoc()"),
        new FunctionElement("showRecordId" , "function", "showRecordId()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.showRecordId/", DocSection.DESCRIPTION,
                "Modifies the output of a query by adding a field $recordId to matching documents. $recordId is the internal key which uniquely identifies a document in a collection.", DocSection.DESCRIPTION,
                "The following operation appends the showRecordId() method to the db.collection.find() method in order to include storage engine record information in the matching documents:",DocSection.EXAMPLE,
                "db.collection.find(\n"+
                		"  { a: 1 }\n"+
                		").showRecordId()"
                		)),
        new FunctionElement("size" , "function", "size()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.size/", DocSection.DESCRIPTION,
                "A count of the number of documents that match the db.collection.find() query after applying any cursor.skip() and cursor.limit() methods.")),
        new FunctionElement("skip" , "function", "skip(numDocumentsToSkip)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.skip/", DocSection.DESCRIPTION,
                "Call the cursor.skip() method on a cursor to control where MongoDB begins returning results.",DocSection.DESCRIPTION,
                "NOTE\n"+
                "  You must apply cursor.skip() to the cursor before retrieving any documents from the database."
        		)),
        new FunctionElement("snapshot" , "function", "snapshot()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.snapshot/", DocSection.DESCRIPTION,
                "Append the snapshot() method to a cursor to toggle the \u201csnapshot\u201d mode.", DocSection.DESCRIPTION,
                "This ensures that the query will not return a document multiple times, even if intervening write operations result in a move of the document  due to the growth in document size."
        		)),
        new FunctionElement("sort" , "function", "sort(sort)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.sort/", DocSection.DESCRIPTION,
                "Specifies the order in which the query returns matching documents.", DocSection.DESCRIPTION,
                "The following query specifies a sort on the amount field in descending order.",DocSection.EXAMPLE,
                "db.orders.find().sort({ amount: -1 })",DocSection.DESCRIPTION,
                "The following query specifies the sort order using the fields from an embedded document item. The query sorts first by the category field in ascending order, and then within each category, by the type field in ascending order.",DocSection.EXAMPLE,
                "db.orders.find().sort(\n"+
                		"  { \"item.category\": 1, \"item.type\": 1 }\n"+
                		")"
                		)),
        new FunctionElement("tailable" , "function", "tailable(isAwaitData)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.tailable/", DocSection.DESCRIPTION,
                "Marks the cursor as tailable. A tailable cursor performs a collection scan over a capped collection. It remains open even after reaching the end of the collection. Applications can continue to iterate the tailable cursor as new data is inserted into the collection.", DocSection.DESCRIPTION,
                "For use against a capped collection only. Using tailable against a non-capped collection will return an error."
        		)),
        new FunctionElement("toArray" , "function", "toArray()",  buildDocument(
        		DocLinks.methodReference.asString()+"cursor.toArray/", DocSection.DESCRIPTION,
                "The toArray() method returns an array that contains all the documents from a cursor.", DocSection.DESCRIPTION,
                "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor.")),
        new FunctionElement("allowPartialResults" , "function", "allowPartialResults()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.allowPartialResults/", DocSection.DESCRIPTION,
                "When used with db.collection.find() operations against a sharded collection, returns partial results, rather than an error, if one or more queried shards are unavailable.")),
        new FunctionElement("allowDiskUse" , "function", "allowDiskUse()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.allowDiskUse/", DocSection.DESCRIPTION,
                "allowDiskUse() is used to either allow or prohibit writing temporary files on disk when a pipeline stage exceeds the 100 megabyte limit.",
                DocSection.DESCRIPTION,
                "Starting in MongoDB 6.0, operations that require greater than 100 megabytes of memory automatically write data to temporary files by default.",DocSection.DESCRIPTION,
                "allowDiskUse() has the following form:",DocSection.EXAMPLE,
                "db.collection.find(<match>)" +
                   "\n" + "     .sort(<sort>)" +
                   "\n" + "     .allowDiskUse()"
        		)).withTypes(ShellFlavor.MONGOSH)

        )
			)
	.put("command-cursor", ImmutableList.of(
	        new FunctionElement("close" , "function", "close()", buildDocument(
	        		DocLinks.methodReference.asString()+"cursor.close/", DocSection.DESCRIPTION,
	                "Instructs the server to close a cursor and free associated server resources.",DocSection.DESCRIPTION,
	                "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option."
	        		)),
        new FunctionElement("forEach" , "function", "forEach(function)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.forEach/", DocSection.DESCRIPTION,
                "Iterates the cursor to apply a JavaScript function to each document from the cursor.", DocSection.DESCRIPTION,
                "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",DocSection.EXAMPLE,
                "db.users.find().forEach(function(myDoc) {\n"+
                		"print( \"user: \" + myDoc.name );\n"+
                		"});"
                		)),
        new FunctionElement("hasNext" , "function", "hasNext()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.hasNext/", DocSection.DESCRIPTION,
                "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents.")),
        new FunctionElement("itcount" , "function", "itcount()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.itcount/", DocSection.DESCRIPTION,
                "Counts the number of documents remaining in a cursor.")),
        new FunctionElement("next" , "function", "next()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.next/", DocSection.DESCRIPTION,
                "The next document in the cursor returned by the db.collection.find() method.")),
        new FunctionElement("objsLeftInBatch" , "function", "objsLeftInBatch()",  buildDocument(
        		DocLinks.methodReference.asString()+"cursor.objsLeftInBatch/", DocSection.DESCRIPTION,
                "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch.")),
        new FunctionElement("toArray" , "function", "toArray()",  buildDocument(
        		DocLinks.methodReference.asString()+"cursor.toArray/", DocSection.DESCRIPTION,
                "The toArray() method returns an array that contains all the documents from a cursor.", DocSection.DESCRIPTION,
                "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."))

			))
	.put("prettyable", ImmutableList.of(
        new FunctionElement("pretty" , "function", "pretty()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.pretty/", DocSection.DESCRIPTION,
                "Configures the cursor to display results in an easy-to-read format.")))
			)
	.put("database", shellFunctionHelp)
	.put("planCache", ImmutableList.of(
        new FunctionElement("help" , "function", "help()")
        	.withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
        new FunctionElement("listQueryShapes" , "function", "listQueryShapes()")
           .withTypes(ShellFlavor.MONGO)
           .withRightHandlers(ToolVersionNumber.of(4, 4, 0), null),
        new FunctionElement("getPlansByQuery" , "function", "getPlansByQuery(query, projection?, sort?)")
           .withTypes(ShellFlavor.MONGO)
           .withRightHandlers(ToolVersionNumber.of(4, 4, 0), null),
        new FunctionElement("clearPlansByQuery" , "function", "clearPlansByQuery(query, projection?, sort?)")
        	.withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
        new FunctionElement("clear" , "function", "clear()")
        	.withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
        new FunctionElement("list" , "function", "list(<pipeline>)")
           .withHandlers(ToolVersionNumber.of(4, 4, 0), ToolVersionNumber.of(0, 3, 1))
			)
	  )
	.put("bulk", ImmutableList.of(
        new FunctionElement("insert" , "function", "insert(document)")
         .withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
        new FunctionElement("find" , "function", "find(query)")
         .withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
        new FunctionElement("execute" , "function", "execute(writeConcern?)")
         .withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
        new FunctionElement("getOperations" , "function", "getOperations()")
         .withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
        new FunctionElement("tojson" , "function", "tojson()")
         .withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
        new FunctionElement("toString" , "function", "toString()")
         .withHandlers(null, ToolVersionNumber.of(0, 2, 2))
        
        ))
	.put("bulk_find", ImmutableList.of(
			new FunctionElement("collation" , "function", "collation(document)")
			.withHandlers(ToolVersionNumber.of(3, 4, 0), ToolVersionNumber.of(0, 2, 2)),
			new FunctionElement("removeOne" , "function", "removeOne()")
			.withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
			new FunctionElement("remove" , "function", "remove()")
			.withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
			new FunctionElement("replaceOne" , "function", "replaceOne(document)")
			.withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
			new FunctionElement("updateOne" , "function", "updateOne(update)")
			.withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
			new FunctionElement("update" , "function", "update(update)")
			.withHandlers(null, ToolVersionNumber.of(0, 2, 2)),
			new FunctionElement("upsert" , "function", "upsert()")
			.withHandlers(null, ToolVersionNumber.of(0, 2, 2))
        ))
	.put("bulk_find_upsert", ImmutableList.of(
			new FunctionElement("update" , "function", "update(update)"),
			new FunctionElement("updateOne" , "function", "updateOne(update)"),
			new FunctionElement("replaceOne" , "function", "replaceOne(document)")
        
        ))
	.put("root.rs", ImmutableList.of(
			new FunctionElement("add" , "function", "add(host, arbiterOnly?)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("addArb" , "function", "addArb(host)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("conf" , "function", "conf()")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("freeze" , "function", "freeze(seconds)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("help" , "function", "help()"),
			new FunctionElement("initiate" , "function", "initiate(configuration?)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("printReplicationInfo" , "function", "printReplicationInfo()")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("printSlaveReplicationInfo" , "function", "printSlaveReplicationInfo()")
			.withHandlers(ToolVersionNumber.of(0, 5, 0), null)
			.withRightHandlers(ToolVersionNumber.of(4, 4, 1), null)
			.withTypes(ShellFlavor.MONGO),
			new FunctionElement("printSecondaryReplicationInfo" , "function", "printSecondaryReplicationInfo()")
			.withHandlers(ToolVersionNumber.of(4, 4, 1), null),
			new FunctionElement("reconfig" , "function", "reconfig(configuration, force?)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("reconfigForPSASet" , "function", "reconfigForPSASet( memberIndex, config, options?)")
			.withHandlers(ToolVersionNumber.of(5, 0, 0), null),
			new FunctionElement("remove" , "function", "remove(hostname)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("slaveOk" , "function", "slaveOk()"),
			new FunctionElement("status" , "function", "status()")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("stepDown" , "function", "stepDown(stepDownSecs?, secondaryCatchUpPeriodSecs?)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("syncFrom" , "function", "syncFrom(host)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0))
        
        ))
	.put("root.sh", ImmutableList.of(
			new FunctionElement("_adminCommand" , "function", "_adminCommand(command, checkMongos)"),
			new FunctionElement("balancerCollectionStatus" , "function", "balancerCollectionStatus(namespace)")
			.withHandlers(ToolVersionNumber.of(4, 4, 0), ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("getBalancerLockDetails" , "function", "getBalancerLockDetails()"),
			new FunctionElement("getShardedDataDistribution" , "function", "getShardedDataDistribution()", buildDocument(
					DocLinks.aggregationOperatorReference.asString()+"shardedDataDistribution/", DocSection.DESCRIPTION,
	                "Runs the $shardedDataDistribution aggregation stage and returns a cursor for the result"))
			.withTypes(ShellFlavor.MONGOSH).withHandlers(null, ToolVersionNumber.of(1, 6, 0)),
			new FunctionElement("_checkFullName" , "function", "_checkFullName(namespace)"),
			new FunctionElement("_checkMongos" , "function", "_checkMongos()"),
			new FunctionElement("_lastMigration" , "function", "_lastMigration(namespace)"),
			new FunctionElement("addShard" , "function", "addShard(host)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("addShardTag" , "function", "addShardTag(shard, tag)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("addShardToZone" , "function", "addShardToZone(shard, zone)")
			.withHandlers(ToolVersionNumber.of(3, 4, 0), ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("addTagRange" , "function", "addTagRange(namespace, min, max, tag)")
			.withHandlers(ToolVersionNumber.of(3, 4, 0), ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("enableAutoSplit" , "function", "enableAutoSplit()", buildDocument(
					DocLinks.methodReference.asString()+"ensableAutoSplit/", DocSection.DESCRIPTION,
	                "Enables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",DocSection.DESCRIPTION,
					"You can only run sh.enableAutoSplit() from a mongosh session that is connected to a mongos instance."
	                		))
			.withTypes(ShellFlavor.MONGOSH).withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("disableAutoSplit" , "function", "disableAutoSplit()", buildDocument(
					DocLinks.methodReference.asString()+"disableAutoSplit/", DocSection.DESCRIPTION,
	                "Disables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",DocSection.DESCRIPTION,
					"You can only run sh.disableAutoSplit() from a mongosh session that is connected to a mongos instance."
	                		
					))
			.withTypes(ShellFlavor.MONGOSH).withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("updateZoneKeyRange" , "function", "updateZoneKeyRange(namespace, min, max, zone)")
			.withHandlers(ToolVersionNumber.of(3, 4, 0), ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("removeTagRange" , "function", "removeTagRange(namespace, min, max, tag)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("removeRangeFromZone" , "function", "removeRangeFromZone(namespace, min, max)")
			.withHandlers(ToolVersionNumber.of(3, 4, 0), ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("disableBalancing" , "function", "disableBalancing(namespace)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("reshardCollection", "function", "reshardCollection(namespace, key, unique?, options?)", buildDocument(
					DocLinks.methodReference.asString()+"reshardCollection/", DocSection.DESCRIPTION,
					"This method changes the shard key for a collection and changes the distribution of your data.")
	                		)
		       .withHandlers(ToolVersionNumber.of(5, 0, 0), ToolVersionNumber.of(0, 14, 0)),
			new FunctionElement("enableBalancing" , "function", "enableBalancing(namespace)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("enableSharding" , "function", "enableSharding(database)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("getBalancerHost" , "function", "getBalancerHost()"),
			new FunctionElement("getBalancerState" , "function", "getBalancerState()")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("help" , "function", "help()"),
			new FunctionElement("isBalancerRunning" , "function", "isBalancerRunning()")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("moveChunk" , "function", "moveChunk(namespace, query, destination)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("removeShardTag" , "function", "removeShardTag(shard, tag)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("removeShardFromZone" , "function", "removeShardFromZone(shard, zone)")
			.withHandlers(ToolVersionNumber.of(3, 4, 0), ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("setBalancerState" , "function", "setBalancerState(state)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("shardCollection" , "function", "shardCollection(namespace, key, unique?, options?)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("splitAt" , "function", "splitAt(namespace, query)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("splitFind" , "function", "splitFind(namespace, query)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("startBalancer" , "function", "startBalancer(timeout?, interval?)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("status" , "function", "status(verbose?)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("stopBalancer" , "function", "stopBalancer(timeout, interval)")
			.withHandlers(null, ToolVersionNumber.of(0, 5, 0)),
			new FunctionElement("waitForBalancer" , "function", "waitForBalancer(wait?, timeout, interval)"),
			new FunctionElement("waitForBalancerOff" , "function", "waitForBalancerOff(timeout, interval)"),
			new FunctionElement("waitForDLock" , "function", "waitForDLock(lockname, wait?, timeout, interval)"),
			new FunctionElement("waitForPingChange" , "function", "waitForPingChange(activePings, timeout, interval)")
        
        ))
	.put("connection", ImmutableList.of(
			new FunctionElement("getDB" , "function", "getDB(database)"),
			new FunctionElement("getDBNames" , "function", "getDBNames()")
			.withHandlers(null, ToolVersionNumber.of(0, 13, 1)),
			new FunctionElement("getDBs" , "function", "getDBs()")
			.withHandlers(null, ToolVersionNumber.of(0, 13, 1)),
			new FunctionElement("getReadPrefMode" , "function", "getReadPrefMode()"),
			new FunctionElement("getReadPrefTagSet" , "function", "getReadPrefTagSet()"),
			new FunctionElement("setReadPref" , "function", "setReadPref(mode, tagSet?)")
			.withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
			new FunctionElement("setReadConcern" , "function", "setReadConcern(level)")
			.withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
			new FunctionElement("getReadConcern" , "function", "getReadConcern()")
			.withHandlers(null, ToolVersionNumber.of(0, 3, 1)),
			new FunctionElement("setWriteConcern" , "function", "setWriteConcern()", buildDocument(
					DocLinks.methodReference.asString()+"Mongo.setWriteConcern/", DocSection.DESCRIPTION,
					"Sets the write concern for the Mongo() connection object.",DocSection.DESCRIPTION,
					"The command takes the following form:",DocSection.EXAMPLE,
					"db.getMongo().setWriteConcern({" +
					"   w: <value>," +
					"\n" + "   j: <boolean>," +
					"\n" + "   wtimeout: <number>" +
					"\n" + "})"
					))
			.withHandlers(null, ToolVersionNumber.of(0, 14, 0)),
			new FunctionElement("getWriteConcern" , "function", "getWriteConcern()", buildDocument(
					DocLinks.methodReference.asString()+"Mongo.getWriteConcern/", DocSection.DESCRIPTION,
					"Returns the current write concern for the Mongo() connection object.\n"
					))
			.withHandlers(null, ToolVersionNumber.of(0, 14, 0)),
			new FunctionElement("setSlaveOk" , "function", "setSlaveOk()")
        
        ))
			.put("operators", operators)
			.put("hashtags", timeHashtags)
			.build();
}
