/*
 * States whose settings are kept per display configuration, under "display." followed by
 * SwtUtils.mainDisplayFingerprint().
 */
package app.utils.state;

import java.util.HashMap;
import java.util.Map;

import app.utils.NestedMap;
import t3.utils.widgets.SwtUtils;

/**
 * Base class for states that keep settings per display.
 */
@SuppressWarnings("serial")
public abstract class DisplayState extends AppState {

  public DisplayState() {
  }

  public DisplayState(Map map) {
    super(map);
  }

  /**
   * The parent state must be a DisplayState or null; a child starts with the parent's whole
   * "display" entry.
   */
  protected DisplayState(StatefulObject obj) {
    DisplayState parent = (DisplayState)obj.getParentState();

    if (parent != null) {
      // inherit the parent's display settings
      Map props = (Map)parent.get("display");
      if (props != null) {
        put2("display", props);
      }
    }
  }

  /**
   * Creates and stores an empty map the first time a fingerprint is used, so this never returns
   * null.
   */
  public NestedMap getDisplay() {
    String subpath = "display." + SwtUtils.mainDisplayFingerprint();

    @SuppressWarnings("unchecked")
    Map dispMap = (Map)get(subpath);
    if (dispMap == null) {
      dispMap = new HashMap();
      put2(subpath, dispMap);
    }

    return new NestedMap(dispMap);
  }

}
