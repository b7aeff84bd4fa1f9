/*
 * Unchecked exception that the base ValueConverter methods throw for input types they do not
 * accept.
 */
package app.veltavio;

public class ConversionException extends RuntimeException {

}
