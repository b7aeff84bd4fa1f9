/*
 * Holds the state of type "ExportTask" with default version 1. createAction turns its stored
 * "exportTaskMap" entry into an ExportTask and does not read its inputs.
 */
package app.task2;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ExportTaskState extends AppState {

   public ExportTaskState() {
   }

   public ExportTaskState(Map map) {
      super(map);
   }

   @Override
   public int defaultVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "ExportTask";
   }

   @Override
   public StatefulObject createAction(KeyValues inputs) {
      return new ExportTask((Map) get("exportTaskMap"));
   }
}
