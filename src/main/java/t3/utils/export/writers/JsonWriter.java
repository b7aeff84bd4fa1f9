/*
 * Writes documents as elements of one JSON array. The converter is chosen once from the configured
 * format. open routes output through a JsonSink into a JsonArrayWriter, each write converts one
 * document and adds it as an element, and close ends the array.
 */
package t3.utils.export.writers;

import java.io.IOException;

import app.utils.EncodedResult;
import app.utils.ValueConverter;
import app.utils.document.DocumentField2;
import t3.utils.export.formatoptions.JsonArrayWriter;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.uuid.BsonUtils;

// Writer though which the generated JSON goes into
public final class JsonWriter implements ExportWriter
{
	private final JsonOptions options;

	private final ValueConverter converter;

	private JsonArrayWriter writer;

	public JsonWriter(JsonOptions options)
	{
		BsonUtils factory = new BsonUtils();
		this.converter = factory.getConverterFor(options.getFormat());

		this.options = options;
	}

	@Override
	public void open(Appendable target)
	{
		writer = new JsonArrayWriter(options, new JsonSink(this, target));
	}

	@Override
	public void write(DocumentField2 root) throws IOException
	{
		EncodedResult encoded = converter.convert(root);

		writer.writeElement(encoded);
	}

	@Override
	public void close() throws IOException
	{
		// The array is ended only if open ran; otherwise there is no writer to finish.
		if (writer != null)
		{
			writer.endArray();
		}
	}

	@Override
	public String getDisplayString()
	{
		return "JSON writer";
	}
}
