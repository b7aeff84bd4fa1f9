/*
 * Persisted state of type "NoValueInput" at version 1. When the state framework asks for its
 * action, it builds a NoValueEditor from this state and the supplied key values.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class NoValueInput extends AppState {

  public NoValueInput() {}

  /**
   * The map holds previously saved values and is passed on to AppState.
   */
  public NoValueInput(Map custom) {
    super(custom);
  }

  @Override
  public int defaultVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "NoValueInput";
  }

  public NoValueEditor createEditor(KeyValues keyValues) {
    return new NoValueEditor(this, keyValues);
  }

  @Override
  public StatefulObject createAction(KeyValues keyValues) {
    // createAction only delegates, so the framework always receives a NoValueEditor.
    return createEditor(keyValues);
  }

}
