/*
 * Field node for object-typed values that keeps one ExampleValue per child key. childOfType gets
 * or creates the child for a key and then increments it for a given type. Snapshots are
 * CategoryCountsState objects that hold the base fields plus each child's toData2 result keyed by
 * name, and restoreState rebuilds every listed child through DataNode.fromState.
 */
package app.chart.data;

import java.util.Collection;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import stats.summary.CategoryCountsState;
import stats.summary.NamedSummary;
import stats.summary.StatsBase;
import stats.summary.TypedSummary;
import app.utils.document.FieldType;

public class ObjectNode extends FieldNode {
  /**
   * Uses natural String order, so getChildValues and snapshots visit children alphabetically; a
   * null key would throw NullPointerException.
   */
  private TreeMap<String, ExampleValue> children = new TreeMap<>();

  public ObjectNode(ExampleValue parent) {
    super(parent, FieldType.OBJECT);
  }

  /**
   * Returns the TreeMap's live values view, so later additions show through it.
   */
  public Collection<ExampleValue> getChildValues() {
    return this.children.values();
  }

  public FieldNode childOfType(String s, FieldType type) {
    return this.getOrCreateChild(s).increment(type);
  }

  /**
   * Repeated calls with the same key return the same instance; new children get this node as
   * parent.
   */
  public ExampleValue getOrCreateChild(String s) {
    ExampleValue child = this.children.get(s);
    if (child == null) {
      child = new ExampleValue(this, s);
      this.children.put(s, child);
    }

    return child;
  }

  @Override
  public boolean hasChildren() {
    return !this.children.isEmpty();
  }

  public CategoryCountsState createObjectSnapshot() {
    CategoryCountsState snapshot = new CategoryCountsState();
    this.saveObjectState(snapshot);
    return snapshot;
  }

  protected final void saveObjectState(CategoryCountsState snapshot) {
    super.saveState(snapshot);
    this.children.forEach((BiConsumer<String, ExampleValue>) (s, child) -> {
      snapshot.categories.put(s, child.toData2());
    });
  }

  @Override
  public void restoreState(StatsBase state) {
    // The state must be a CategoryCountsState or the cast throws. Restored children replace
    // entries with the same key and leave other existing children in place.
    CategoryCountsState snapshot = (CategoryCountsState) state;
    super.restoreState(snapshot);
    snapshot.categories.forEach((BiConsumer<String, NamedSummary>) (s, summary) -> {
      this.children.put(s, (ExampleValue) DataNode.fromState(this, summary));
    });
  }

  @Override
  public TypedSummary createSnapshot() {
    // Returns the same snapshot as createState, so both paths serialise identically.
    return this.createObjectSnapshot();
  }

  @Override
  public StatsBase createState() {
    return this.createObjectSnapshot();
  }
}
