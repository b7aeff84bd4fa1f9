/*
 * Saved-state descriptor for tutorial tabs, identified by type TutorialTabWeb and version 1;
 * restoring rebuilds the tab from the tab item stored under tabItem.
 */
package t3.utils.dbops;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.dock.tabs.TabItem2;

public class WebTutorialTabDescriptor extends AppState {

  public WebTutorialTabDescriptor() {
  }

  public WebTutorialTabDescriptor(Map map) {
    super(map);
  }

  @Override
  public int defaultVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "TutorialTabWeb";
  }


  @Override
  public StatefulObject createAction(KeyValues map) {
    return createTutorialTab(map);
  }

  public TutorialTab createTutorialTab(KeyValues map) {
    TabItem2 ti = (TabItem2) map.get("tabItem");
    // Returns null when the item's text matches no tutorial label.
    return TutorialType.getTutorialTabControl(ti);
  }

}
