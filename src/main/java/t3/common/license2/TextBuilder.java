/*
 * A single-method callback that maps one text to another and can be written as a lambda.
 */
package t3.common.license2;

@FunctionalInterface
public interface TextBuilder {
	String buildText(String text);
}
