/*
 * Keeps the data of a type that has no registered class and reports the stored type string.
 */
package app.utils.state;

import java.util.Map;

@SuppressWarnings("serial")
class UnknownState extends BasicState {
  final String type;

  UnknownState(Map map, String type) {
    super(map);
    this.type = type;
  }

  @Override
  public String getType() {
    return type;
  }

}
