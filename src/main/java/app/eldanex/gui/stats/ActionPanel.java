package app.eldanex.gui.stats;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of a {@link ServerStatusChartsTab}: pause flag, polling period, selected charts and
 * the visible lines of each chart.
 */
public class ActionPanel extends AppState {

  public ActionPanel() {
    super();
  }

  public ActionPanel(Map map) {
    super(map);
  }

  @Override
  public int defaultVersion() {
    // Version of the stored state format.
    return 1;
  }

  @Override
  public String getType() {
    // Must match the type string of the tab, or a saved tab cannot be matched back to this state.
    return "ServerStatusChartsTab";
  }

  @Override
  public StatefulObject createAction(KeyValues props) {
    // Each call builds a new tab bound to this state.
    return new ServerStatusChartsTab(this, props);
  }
}
