/*
 * Tree node for a shared item whose content load never yields a null connection and whose
 * description shows a quick-connect key combination. It joins the visitor scheme by passing itself
 * to the visitor's visit method.
 */
package app.connections.tree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.sharing.invites.ShareItem;
import app.utils.connman.Connection4;

public class MongoDbHandler extends SharedItemNode implements NodeVisitable {
  public MongoDbHandler(String name, TreeNode parentNode) {
    super(name, parentNode);
  }

  public MongoDbHandler(ShareItem item, TreeNode parentNode) {
    super(item, parentNode);
  }

  @Override
  public CompletableFuture<Connection4> loadContentAsync2() {
    // When the parent load completes with null, a fresh Connection4 is substituted, so callers of
    // the future can use the result without a null check.
    return super.loadContentAsync2().thenApply(conn -> Objects.requireNonNullElseGet(conn, Connection4::new));
  }

  @Override
  public String getDescription() {
    var shortcut = Connection4.getQuickConnectShortcut(getKey());
    // A key with no bound shortcut gives an empty description rather than null.
    return shortcut==null ? "" : shortcut.formatFirstKeyCombination();
  }

  @Override
  public void accept(ElementVisitor visitor) {
    visitor.visit(this);
  }
}
