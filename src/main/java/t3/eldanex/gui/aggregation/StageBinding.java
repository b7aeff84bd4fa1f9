/*
 * Mutable holder that pairs a stage entry and a label with the owning stage entry.
 */
package t3.eldanex.gui.aggregation;

public class StageBinding {
  public StageEntry entry;
  public String label;
  final StageEntry owner;

  public StageBinding(StageEntry owner, StageEntry entry, String label) {
    this.owner = owner;
    this.entry = entry;
    this.label = label;
  }
}
