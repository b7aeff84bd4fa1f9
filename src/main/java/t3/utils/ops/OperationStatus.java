/*
 * States a tracked operation can be in; the controller checks RUNNING and PENDING when counting
 * and cancelling.
 */
package t3.utils.ops;

public enum OperationStatus {
  RUNNING, DONE, ERROR, PENDING, WAITING
}
