/*
 * Mutable tallies of added, updated and failed items, each starting at zero.
 */
package app.utils.docsview;

public final class ExplainCounters {
public int added = 0;
public int updated = 0;
public int failed = 0;
}
