/*
 * Keeps exported text in memory so the caller can read it back as a String. A fresh buffer is
 * created on each open, and close keeps it.
 */
package t3.utils.export.sinks;

import java.io.StringWriter;

/**
 * Export target that writes the result into a String object.
 */
public class StringExport implements ExportTarget
{
	private StringWriter buffer;

	@Override
	public void open()
	{
		buffer = new StringWriter();
	}

	/**
	 * Valid only after open, and it still works after close because close does not touch the
	 * buffer.
	 */
	public String getValue()
	{
		return buffer.toString();
	}

	@Override
	public void close()
	{
		// intentionally empty
	}

	@Override
	public String getDisplayString()
	{
		return "to string";
	}

	@Override
	public Appendable append(CharSequence csq)
	{
		return buffer.append(csq);
	}

	@Override
	public Appendable append(CharSequence csq, int start, int end)
	{
		return buffer.append(csq, start, end);
	}

	@Override
	public Appendable append(char c)
	{
		return buffer.append(c);
	}
}
