/*
 * Pairs each explain mode with its verbosity string, "queryPlanner" or "executionStats", returned
 * by getVerbosity.
 */
package t3.utils.explain;

public enum ActionMode {

  QUERY_PLANNER(
      "queryPlanner"), EXECUTION_STATS("executionStats");

  private final String verbosity;

  private ActionMode(String verbosity) {

    this.verbosity = verbosity;
  }

  public String getVerbosity() {

    return verbosity;
  }
}
