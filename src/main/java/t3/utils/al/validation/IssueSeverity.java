/*
 * Issue levels; ErrorCollection keeps only ERROR issues.
 */
package t3.utils.al.validation;

public enum IssueSeverity {
    WARNING,
    ERROR
}
