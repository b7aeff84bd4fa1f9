package app.document;

/**
 * A list of <w:r> tags in an XML document.
 */
public interface RunSequence {
}
