/*
 * Marker type for link relationships; it adds no members to Relationship.
 */
package app.utils.sqlexport.mongomappings;

public interface LinkMapping extends Relationship {
}
