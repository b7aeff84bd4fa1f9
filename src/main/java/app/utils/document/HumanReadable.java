/*
 * One-method contract for objects that supply a display string; as a functional interface it can
 * be a lambda.
 */
package app.utils.document;

@FunctionalInterface
public interface HumanReadable {
    String getHumanReadableDisplayString();
}
