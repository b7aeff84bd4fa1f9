/*
 * Milestones EventHub can report, which ProgressTracker maps to achievements.
 */
package t3.utils.events;

public enum ProgressEvent {

  SEARCH_IN_EXECUTED, QUERY_CODE_GENERATED, BULK_UPDATE
}
