package t3.utils.docsview.dialogs;

/**
 * Where a field is removed. The index is the position of the mode in the dialog's combo, which
 * lists the modes in declaration order.
 */
public enum RemoveMode {
  /**
   * Indices must stay 0, 1, 2 in declaration order, because they are read as positions in the
   * dialog's combo.
   */
  REMOVE_FROM_CURR_DOC(0, "Remove from current document"),
  REMOVE_FROM_ALL_DOCS(1, "Remove from all documents"),
  REMOVE_FROM_DOCS_MATCHING_QUERY(2, "Remove from documents matching query");

  private final int index;
  private final String description;

  RemoveMode(int index, String description) {
    this.index = index;
    this.description = description;
  }

  public int getIndex() {
    return index;
  }

  public String getDescription() {
    return description;
  }
}
