package t3.eldanex.gui.aggregation;

/**
 * Pairs a stage entry with a display label, and keeps the owning entry fixed.
 */
public class StageBinding {
  public StageEntry2 entry;
  public String label;
  final StageEntry2 owner;

  public StageBinding(StageEntry2 owner, StageEntry2 entry, String label) {
    this.owner = owner;
    this.entry = entry;
    this.label = label;
  }
}
