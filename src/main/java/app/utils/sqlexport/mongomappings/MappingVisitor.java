package app.utils.sqlexport.mongomappings;

/**
 * A relationship that a mapping source (an array whose elements become rows) can take: one that
 * gives the elements a table of their own.
 */
public interface MappingVisitor extends Relationship {
}
