/*
 * Persisted state whose type name is "SortContainer", at version 1. When the framework asks for
 * its action, it creates a SortContainer from this state and the supplied key values.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class SortContainerState extends AppState {

  public SortContainerState() {
  }

  /**
   * The map holds previously saved values and is passed on to AppState.
   */
  public SortContainerState(Map custom) {
    super(custom);
  }

  @Override
  public int defaultVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "SortContainer";
  }

  public SortContainer createEditor(KeyValues values) {
    return new SortContainer(this, values);
  }

  @Override
  public StatefulObject createAction(KeyValues keyValues) {
    // Delegates to createEditor, so the action is always a SortContainer.
    return createEditor(keyValues);
  }

}
