/*
 * A marker type; results are told apart only by instance identity.
 */
package app.utils.sqlexport.mongomappings;

public class ValidationResult {}
