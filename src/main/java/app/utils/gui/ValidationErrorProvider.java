/*
 * Single-method interface returning a validation error text for a given string value.
 */
package app.utils.gui;

@FunctionalInterface
public interface ValidationErrorProvider {
    String getValidationError(String value);
}
