/*
 * Lets tree nodes hand themselves to an ElementVisitor for type-specific handling.
 */
package app.connections.tree;

public interface NodeVisitable extends DocsViewController {
  void accept(ElementVisitor visitor);
}
