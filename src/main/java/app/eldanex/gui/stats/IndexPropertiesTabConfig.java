/*
 * Saved state of an index properties tab: its type string equals IndexPropertiesTab's TYPE, its
 * default version is 1, and createAction rebuilds the tab through the config constructor.
 */
package app.eldanex.gui.stats;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class IndexPropertiesTabConfig extends AppState {
  public IndexPropertiesTabConfig() {
    super();
  }

  public IndexPropertiesTabConfig(final Map value) {
    super(value);
  }

  @Override
  public int defaultVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "IndexPropertiesTab";
  }

  public IndexPropertiesTab createTab(final KeyValues pv) {
    return new IndexPropertiesTab(this, pv);
  }

  @Override
  public StatefulObject createAction(final KeyValues pv) {
    return createTab(pv);
  }
}
