/*
 * Tree node wrapping a Task, taking its name and icon from the task. A folder task lists the tasks
 * in that folder as child nodes, which are built fresh on every request.
 */
package app.connections.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import app.task2.Task;
import app.task2.TaskManager;
import t3.utils.gui.icons.GuiIcon;

public class QueryNode extends TreeNode implements NodeVisitable {
  private final Task item;

  public QueryNode(Task item, TreeNode parentNode) {
    super(parentNode);
    this.item = item;
  }

  public String getKey() {
    return getItem().getIdString();
  }

  public Task getItem() {
    return item;
  }

  @Override
  public void load() {
  }

  @Override
  public String getName() {
    return item.getName();
  }

  @Override
  public GuiIcon getIcon() {
    return item.getIcon();
  }

  @Override
  public Collection getChildNodes() {
    // Child nodes are rebuilt from TaskManager on every call, so the equals and hashCode below let
    // fresh instances for the same task and parent compare equal.
    return item.isFolder() ? TaskManager.getInstance().getTasksInFolder(item.getLocalId()).stream().map(t -> new QueryNode(t,this)).toList() : Collections.emptyList();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;

    if (o instanceof QueryNode) {
      QueryNode that = (QueryNode) o;
      return Objects.equals(item, that.item) &&
        getParentNode().equals(that.getParentNode());
    }
    return false;
  }


  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, which keeps the pair consistent for use in
    // sets and maps.
    return Objects.hash(item, getParentNode());
  }

  @Override
  public boolean isSelectable() {
    // Only folder tasks can be selected.
    return item.isFolder();
  }

  @Override
  public boolean hasChildren() {
    // Checking for children builds the whole child list.
    return !getChildNodes().isEmpty();
  }

  @Override
  public void accept(ElementVisitor visitor) {
    visitor.visit(this);
  }
}
