/*
 * Turns documents into CSV rows. open builds a CSVFormat from the options and wraps the target in
 * a CSVPrinter. Each write looks up the checked leaf columns by full path and prints one record.
 * Names of columns that held embedded structures are collected so that getWarning can report them
 * after the export; close flushes the printer.
 */
package t3.utils.export.writers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.DocumentField2;
import t3.utils.export.tree.ColumnDef;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.uuid.BsonUtils;

/**
 * Writer for CSV output.
 */
public final class CsvWriter implements ExportWriter
{
	/**
	 * A LinkedHashSet keeps each field name once, in the order it was first seen, which fixes the
	 * order of names in the warning text.
	 */
	private final Set embeddedFields = new LinkedHashSet<>();

	private final CsvOptions csvOptions;

	private final BsonUtils valueFormatter;

	private CSVPrinter printer = null;

	public CsvWriter(CsvOptions csvOptions)
	{
		this.valueFormatter = new BsonUtils();
		this.csvOptions = csvOptions;
	}

	@Override
	public void open(Appendable target) throws IOException
	{
		CSVFormat format = buildFormat();

		try
		{
			// When the format carries header names, CSVPrinter writes the header row as it is
			// constructed, so an I/O failure here means the header could not be written.
			printer = new CSVPrinter(target, format);
		}
		catch (IOException e)
		{
			throw new IOException("Couldn't write CSV header", e);
		}
	}

	/**
	 * fields take precedence over oldFields. If neither is set, the list is empty and each record
	 * has no cells.
	 */
	private List getColumns()
	{
		List list = new ArrayList();

		if (csvOptions.fields != null)
		{
			list = csvOptions.fields.getCheckedLeaves();
		}
		else if (csvOptions.oldFields != null)
		{
			list = csvOptions.oldFields.getCheckedLeaves();
		}

		return list;
	}

	@Override
	public void write(DocumentField2 document) throws IOException
	{
		// Columns are read again for every document, so the cell order always matches the header
		// order built from the same list.
		List list = getColumns();
		Object[] arr = new Object[list.size()];

		for (int i = 0; i < list.size(); i++)
		{
			String name = ((ColumnDef) list.get(i)).getFullPath();
			DocumentField field = document.findField(name);

			// A field missing from this document becomes an empty cell, whatever exportNullAsEmpty
			// says.
			if (field == null)
			{
				arr[i] = null;
				continue;
			}

			// A stored null becomes an empty cell when exportNullAsEmpty is set, otherwise the
			// literal text null.
			if (field.getValue() == null)
			{
				if (csvOptions.exportNullAsEmpty)
				{
					arr[i] = null;
				}
				else
				{
					arr[i] = "null";
				}
			}
			else if (csvOptions.escapeControlChars && (field.getFieldType() == FieldType.STRING || field.getFieldType() == FieldType.SYMBOL))
			{
				// Escaping applies only to STRING and SYMBOL values; all other types go through
				// formatValue.
				arr[i] = valueFormatter.toQuotedString(field);
			}
			else
			{
				arr[i] = valueFormatter.formatValue(field);
			}

			// Embedded types are still written as formatted text, but the column name is recorded
			// for the warning.
			if (field.getFieldType() == FieldType.OBJECT || field.getFieldType() == FieldType.ARRAY || //
					field.getFieldType() == FieldType.DOCUMENT || field.getFieldType() == FieldType.CODE_WITH_SCOPE)
			{
				embeddedFields.add(name);
			}
		}

		printer.printRecord(arr);
	}

	private String[] getHeaderNames()
	{
		List list = getColumns();

		final String[] headerNames = new String[list.size()];

		for (int i = 0; i < list.size(); i++)
		{
			headerNames[i] = ((ColumnDef) list.get(i)).getFullPath();
		}

		return headerNames;
	}

	private CSVFormat buildFormat()
	{
		// Starts from the EXCEL preset, and the options then replace its separator, delimiter,
		// quote character and header.
		CSVFormat format = CSVFormat.EXCEL;

		try
		{
			format = format.withRecordSeparator(csvOptions.unixLineFeed ? "\n" : "\r\n");

			format = format.withDelimiter(csvOptions.delimiter);

			format = format.withQuote(csvOptions.encapsulator);

			if (csvOptions.addColHeaders)
			{
				format = format.withHeader(getHeaderNames());
			}
		}
		catch (Exception e)
		{
			// If an option is rejected, the error is only logged and the format built up to that
			// point is returned, so the export goes on with partial settings.
			Logger.error(e);
		}

		return format;
	}

	@Override
	public void close() throws IOException
	{
		if (printer != null)
		{
			printer.close();
		}
	}

	@Override
	public String getWarning()
	{
		// Returns null when no embedded values were seen, so callers show no warning.
		if (!embeddedFields.isEmpty())
		{
			return "The CSV output contains JSON text because the following fields\n" //
					+ "were found to contain embedded documents:\n\n"//
					+ String.join(", ", embeddedFields);
		}

		return null;
	}

	@Override
	public String getDisplayString()
	{
		return "CSV writer";
	}
}
