/*
 * The three query parts a completion may target: find, projection, sort.
 */
package app.utils.schema;

public enum QueryClause {
	Find, 
	Projection,
	Sort;
}
