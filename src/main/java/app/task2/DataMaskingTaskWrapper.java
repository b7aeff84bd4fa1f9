/*
 * Wraps a DataMaskingTask as a BasicState whose reported type is the fixed string
 * "DataMaskingTask".
 */
package app.task2;

import app.utils.state.BasicState;

class DataMaskingTaskWrapper extends BasicState {
  final DataMaskingTask taskType;

  DataMaskingTaskWrapper(DataMaskingTask dataMaskingTask) {
    this.taskType = dataMaskingTask;
  }

  @Override
  public String getType() {
    return "DataMaskingTask";
  }
}
