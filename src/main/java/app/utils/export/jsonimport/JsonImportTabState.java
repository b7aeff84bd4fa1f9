/*
 * State record for the JSON import tab, typed "JSONImportTab" at version 1 and buildable from a
 * map. createAction turns it back into a new JsonImportTab built from this state and the given
 * keys.
 */
package app.utils.export.jsonimport;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class JsonImportTabState extends AppState {

  @SuppressWarnings("unused")
  public JsonImportTabState() {
  }

  public JsonImportTabState(Map map) {
    super(map);
  }

  @Override
  public int defaultVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "JSONImportTab";
  }

  /**
   * Creates the import tab for this state.
   */
  public JsonImportTab createPage(KeyValues keyValues) {
    return new JsonImportTab(this, keyValues);
  }

  @Override
  public StatefulObject createAction(KeyValues keyValues) {
    return createPage(keyValues);
  }

}
