/*
 * Enumerates four positions: BEFORE, ON and AFTER a target node, and AS_FIRST_CHILD of it.
 */
package app.connections.tree;

public enum DropPosition { BEFORE, ON, AFTER, AS_FIRST_CHILD }
