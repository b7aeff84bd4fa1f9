/*
 * Base class for the nodes of a statistics tree. Each node keeps a parent link, a count, a weight,
 * a revision counter and a label, and subclasses supply refresh, prepare, the child test and
 * snapshot creation. saveState copies these shared fields into a StatsBase snapshot and
 * restoreState reads them back, so the two must stay mirror images. fromState rebuilds a node from
 * a snapshot and chooses the node kind by the snapshot's runtime class.
 */
package app.chart.data;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

import stats.summary.NamedSummary;
import stats.summary.StatsBase;
import stats.summary.TypedSummary;
import app.utils.document.FieldType;

public abstract class DataNode {
  /**
   * Null for a root, which the protected constructor creates; getAncestry stops walking when it
   * reaches null.
   */
  DataNode parent;
  long count = 0L;
  double weight = 0.0D;
  /**
   * Raised only through incrementRevision or restoreState, and stored in the snapshot's
   * containingDocumentCount field.
   */
  long revision = 0L;
  /**
   * Never null, because both setLabel and restoreState turn null into an empty string.
   */
  private String label = "";

  protected DataNode() {
    this.parent = null;
  }

  DataNode(DataNode parent) {
    this.parent = parent;
  }

  public final DataNode getParent() {
    return this.parent;
  }

  public final long getCount() {
    return this.count;
  }

  public final double getWeight() {
    return this.weight;
  }

  public abstract void refresh();

  abstract void prepare();

  public abstract boolean hasChildren();

  public long getRevision() {
    return this.revision;
  }

  public void incrementRevision() {
    ++this.revision;
  }

  /**
   * Walks parent links from this node upward and inserts each node at index 0, so the list runs
   * from the root down and includes this node. For example, called on G with parents C and then R,
   * it returns [R, C, G].
   */
  public List getAncestry() {
    ArrayList arrayList = new ArrayList();

    for (DataNode node = this; node != null; node = node.getParent()) {
      arrayList.add(0, node);
    }

    return arrayList;
  }

  public String getLabel() {
    return Strings.nullToEmpty(this.label);
  }

  public void setLabel(String s) {
    this.label = Strings.nullToEmpty(s);
  }

  public abstract StatsBase createState();

  /**
   * Field mapping: label goes to comments, revision to containingDocumentCount, count to count and
   * weight to globalProbability. restoreState below must read the same fields back.
   */
  protected final void saveState(StatsBase state) {
    state.comments = this.label;
    state.containingDocumentCount = this.revision;
    state.count = this.count;
    state.globalProbability = this.weight;
  }

  public void restoreState(StatsBase state) {
    this.label = Strings.nullToEmpty(state.comments);
    this.revision = state.containingDocumentCount;
    this.count = state.count;
    this.weight = state.globalProbability;
  }

  /**
   * A NamedSummary becomes a new ExampleValue named after the summary, placed under node and
   * filled by fromData. A TypedSummary becomes whatever StatsFactory builds for the parsed type,
   * and node must then be an ExampleValue or the cast throws. Any other state throws
   * NotImplementedException. The NamedSummary test runs first, so a state that matches both takes
   * the ExampleValue path.
   */
  public static DataNode fromState(DataNode node, StatsBase state) {
    DataNode result;
    if (state instanceof NamedSummary) {
      NamedSummary summary = (NamedSummary) state;
      result = (new ExampleValue(node, summary.name)).fromData(summary);
    } else {
      if (!(state instanceof TypedSummary)) {
        throw new NotImplementedException("Not implemented.");
      }

      FieldNode fieldNode = (StatsFactory.create((ExampleValue) node, FieldType.fromString(((TypedSummary) state).type)));
      fieldNode.restoreState(state);
      result = fieldNode;
    }

    return result;
  }
}
