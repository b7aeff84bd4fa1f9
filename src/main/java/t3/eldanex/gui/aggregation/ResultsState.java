/*
 * The three states a results area can be in: empty, showing an execution placeholder, or showing
 * results.
 */
package t3.eldanex.gui.aggregation;

enum ResultsState {
    Empty,
    ExecutionPlaceholder,
    Results
}
