/*
 * Holds a JsonImportTask in a BasicState that reports its type as the fixed string
 * "JSONImportTask".
 */
package app.task2;

import app.utils.state.BasicState;

class JsonImportTaskWrapper extends BasicState {
  final JsonImportTask source;

  JsonImportTaskWrapper(JsonImportTask jsonImportTask) {
    this.source = jsonImportTask;
  }

  @Override
  public String getType() {
    return "JSONImportTask";
  }
}
