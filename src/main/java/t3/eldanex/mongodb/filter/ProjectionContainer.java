/*
 * Persisted state of type "ProjectionContainer" at version 1. createAction builds a
 * ProjectionEditor from this state and the supplied key values, and that editor constructor
 * restores the saved projection.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ProjectionContainer extends AppState {

  public ProjectionContainer() {
  }

  /**
   * The map holds previously saved values, including the "projectionState" entry that
   * ProjectionEditor writes.
   */
  public ProjectionContainer(Map custom) {
    super(custom);
  }

  @Override
  public int defaultVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "ProjectionContainer";
  }

  public ProjectionEditor createEditor(KeyValues keyValues) {
    return new ProjectionEditor(this, keyValues);
  }

  @Override
  public StatefulObject createAction(KeyValues keyValues) {
    // Returns a ProjectionEditor whose rows are rebuilt from this state.
    return createEditor(keyValues);
  }

}
