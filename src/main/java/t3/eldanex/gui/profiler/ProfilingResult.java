/*
 * Carries profiler rows together with an optional error message. hasError is true exactly when a
 * message is set, and the error-only constructor leaves rows as an empty list.
 */
package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;

public class ProfilingResult {
  private String errorMessage;
  private List rows = new ArrayList<>();

  public ProfilingResult(final List rows, final String errorMessage) {
    this.rows = rows;
    this.errorMessage = errorMessage;
  }

  public ProfilingResult(final String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public static ProfilingResult empty() {
    return new ProfilingResult(new ArrayList(), null);
  }

  public boolean hasError() {
    return null != errorMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public List getRows() {
    return rows;
  }
}
