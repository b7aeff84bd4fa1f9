package app.utils.export.jsonimport;

/**
 * Tells components that select a source or a target which side they stand for;
 * {@link #string} is used in their labels.
 */
public enum ImportTabHost {
  SOURCE("Source"),
  /**
   * The label prefix, e.g. "Target" gives "Target database:".
   */
  TARGET("Target");

  public final String string;

  ImportTabHost(String s) {
    string = s;
  }
}
