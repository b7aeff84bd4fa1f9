/*
 * Writes exported text into a UTF-8 file at an absolute path. open creates missing parent
 * directories and opens the file. The append methods pass through to a buffered writer and close
 * flushes it, so every append must come between open and close.
 */
package t3.utils.export.sinks;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

/**
 * Export target for writing the result to a text file.
 */
public final class FileExport implements ExportTarget
{
	private final Path path;

	private BufferedWriter writer = null;

	public FileExport(Path path)
	{
		// The path is made absolute so that getDisplayString shows the full location even when a
		// relative path was given.
		this.path = path.toAbsolutePath();
	}

	public FileExport(String path)
	{
		this(Paths.get(path));
	}

	@Override
	public void open() throws IOException
	{
		if (path.getParent() != null)
		{
			path.getParent().toFile().mkdirs();
		}

		// FileOutputStream without the append flag replaces the contents of an existing file.
		OutputStream stream = new FileOutputStream(path.toFile());

		writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
		Logger.debug("Successfully created/opened {0}", path);
	}

	@Override
	public void close() throws IOException
	{
		// close is a no-op if open never succeeded, so it can be called safely from cleanup after
		// a failed open.
		if (writer != null)
		{
			writer.close();
		}
	}

	@Override
	public String getDisplayString()
	{
		return "export file '" + path + "'";
	}

	@Override
	public Appendable append(CharSequence csq) throws IOException
	{
		return writer.append(csq);
	}

	@Override
	public Appendable append(CharSequence csq, int start, int end) throws IOException
	{
		return writer.append(csq, start, end);
	}

	@Override
	public Appendable append(char c) throws IOException
	{
		return writer.append(c);
	}
}
