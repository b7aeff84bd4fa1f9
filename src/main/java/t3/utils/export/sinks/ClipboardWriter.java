/*
 * Collects exported text in memory and puts it on the system clipboard when closed. open must be
 * called first, because it creates the buffer that every append writes into and that close reads.
 */
package t3.utils.export.sinks;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.widgets.Shell;

import app.utils.Clipboard2;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Character sink that writes into a {@link StringWriter} and then pushes
 * that into the system clipboard.
 */
public final class ClipboardWriter implements ExportTarget
{
	private final Shell shell;

	private StringWriter buffer;

	public ClipboardWriter(Shell shell)
	{
		this.shell = shell;
	}

	@Override
	public void open()
	{
		buffer = new StringWriter();
	}

	@Override
	public void close()
	{
		// The text is captured here on the calling thread, so the later UI-thread task copies
		// exactly what was appended up to close.
		String value = buffer.toString();

		// The copy runs later on the SWT display thread. close returns before it runs, so failures
		// appear only in an error dialog and never reach the caller.
		shell.getDisplay().asyncExec(() -> {
			try
			{
				Clipboard2.copyText(value);
			}
			catch (Exception e)
			{
				MessageDialogs.showError(shell, "Export Documents", "Couldn't export to clipboard", e);
			}
		});
	}

	@Override
	public String getDisplayString()
	{
		return "clipboard";
	}

	@Override
	public Appendable append(CharSequence csq) throws IOException
	{
		return buffer.append(csq);
	}

	@Override
	public Appendable append(CharSequence csq, int start, int end) throws IOException
	{
		return buffer.append(csq, start, end);
	}

	@Override
	public Appendable append(char c) throws IOException
	{
		return buffer.append(c);
	}
}
