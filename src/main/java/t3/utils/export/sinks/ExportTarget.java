package t3.utils.export.sinks;

import java.io.Closeable;
import java.io.IOException;

/**
 * An export target receives the character output from an export, and decides
 * what to do with it.
 * 
 * For example, the content can be written into a file or passed to the
 * clipboard.
 */
public interface ExportTarget extends Closeable, Appendable
{
	/**
	 * Open the export target.
	 */
	public void open() throws IOException;

	/**
	 * The string representation of this target. For example, in case of a
	 * file export this could be {@code
	 * export file 'D:/home/johndoe/export/dump.json'}.
	 */
	public String getDisplayString();
}
