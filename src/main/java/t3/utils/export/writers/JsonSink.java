package t3.utils.export.writers;

import java.io.IOException;

import t3.utils.export.formatoptions.TokenWriter;

// Implementation of the connector. This is the class that's visible to the encoder.
class JsonSink implements TokenWriter
{
	// The JsonWriter that created us.
	final JsonWriter owner;

	/**
	 * Every string the encoder emits goes straight to this target; newlines are always a bare
	 * '\n'.
	 */
	final Appendable output;

	JsonSink(JsonWriter owner, Appendable output)
	{
		this.owner = owner;
		this.output = output;
	}

	@Override
	public void write(String s) throws IOException
	{
		output.append(s);
	}

	@Override
	public void newLine() throws IOException
	{
		output.append('\n');
	}
}
