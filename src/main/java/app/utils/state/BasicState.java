/*
 * Base for simple states: the default version is 1 and createAction always returns null, so such
 * states offer no action.
 */
package app.utils.state;

import java.util.Map;

@SuppressWarnings("serial")
public abstract class BasicState extends AppState {

  public BasicState() {
  }

  public BasicState(Map map) {
    super(map);
  }

  @Override
  public int defaultVersion() {
    return 1;
  }

  @Override
  public StatefulObject createAction(KeyValues keyValues) {
    return null;
  }

}
