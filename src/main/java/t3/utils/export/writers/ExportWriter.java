package t3.utils.export.writers;

import java.io.IOException;

import app.utils.document.DocumentField2;

/**
 * Callers call open, then write per document, then close; getWarning is read afterwards.
 */
public interface ExportWriter
{
	/**
	 * Open the writer.
	 */
	public void open(Appendable output) throws IOException;

	/**
	 * Finish or cancel the writer.
	 */
	public void close() throws IOException;

	/**
	 * Write out a single document.
	 *
	 * @param doc
	 *            the document to write out.
	 */
	public void write(DocumentField2 doc) throws IOException;

	/**
	 * If the exported data contained export-specific warnings that the user
	 * should be aware of, this is the right place to write out a message.
	 *
	 * @return a warning or {@code null}
	 */
	default String getWarning()
	{
		return null;
	}

	/**
	 * A string representation of the target.
	 */
	public String getDisplayString();
}
