/*
 * An interface with no members; FieldNode keeps one as its owner.
 */
package app.chart.data;

public interface Scope {
}
