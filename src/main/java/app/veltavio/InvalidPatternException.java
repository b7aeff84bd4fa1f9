package app.veltavio;

/**
 * @see RegexConverter
 *
 */
public class InvalidPatternException extends RuntimeException {
}
