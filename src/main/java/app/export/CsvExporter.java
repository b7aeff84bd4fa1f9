/*
 * Writes compared document pairs as CSV, either to a file or to the clipboard, as a cancellable
 * task that reports progress. Both destinations build the same Excel-based format from the
 * settings and share writeRecords, which pulls pairs from the retriever until it runs out or
 * cancel is called. Volatile counters and flags let another thread poll progress while the export
 * runs.
 */
package app.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.pmw.tinylog.Logger;

import app.compare.DocPairRetriever;
import app.compare.ui.DocumentPair;
import fields.filter.CsvExportSettings;
import app.eldanex.gui.AppWindow;
import app.utils.Clipboard2;
import app.utils.docsview.RunnableViewTask;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.uuid.BsonUtils;

public class CsvExporter implements RunnableViewTask {
    private DocPairRetriever source;
    private final String sourceConnection;
    private final String targetConnection;
    private final CsvExportSettings config;
    private volatile boolean cancelled = false;
    private volatile boolean finished = false;
    private volatile boolean failed = false;
    /**
     * Counts only rows actually printed; null pairs are skipped without counting, so the final
     * value can be below totalRows.
     */
    private volatile long rowsWritten = 0;
    private volatile long totalRows;
    /**
     * Starts as a do-nothing listener so callbacks never need a null check before setListener
     * replaces it.
     */
    private ExportListener listener = new NoOpExportListener(this);


    public CsvExporter(DocPairRetriever source, String sourceConnection, String targetConnection, CsvExportSettings config) {
        this.source = source;
		this.sourceConnection = sourceConnection;
		this.targetConnection = targetConnection;
        this.config = config;
        totalRows = source.size();
    }

	@Override
	public void run() {
		// When includeHeader is set, the CSV goes to the clipboard; otherwise it goes to the file
		// named by customLabel.
		if (config.includeHeader) {
			exportToClipboard();
		} else {
			exportToFile();
		}
		// Set whether the export completed, was cancelled or hit an error, because both export
		// paths catch their own IOExceptions.
		finished = true;
		listener.onFinished();
	}

	private void exportToFile() {
		CSVFormat csvFormat = CSVFormat.EXCEL
				.withRecordSeparator(config.recordSeparator)
				.withDelimiter(config.delimiter)
				.withQuote(config.quoteChar);
		try (CSVPrinter csvPrinter = new CSVPrinter(new FileWriter(new File(config.customLabel)), csvFormat)) {
			writeRecords(csvPrinter);
		} catch (IOException e) {
			listener.onError(e);
			Logger.error(e.getMessage());
		}
	}

    private void exportToClipboard() {
        CSVFormat csvFormat = CSVFormat.EXCEL
				.withRecordSeparator(config.recordSeparator)
				.withDelimiter(config.delimiter)
                .withQuote(config.quoteChar);
		StringWriter csvContent = new StringWriter();
        // The clipboard copy is posted through the display's asyncExec so it runs on the UI
        // thread, and failures there reach the same listener and log as write errors.
        try (CSVPrinter csvPrinter = new CSVPrinter(new BufferedWriter(csvContent), csvFormat)) {
            writeRecords(csvPrinter);
			AppWindow.getShell().getDisplay().asyncExec(() -> {
				try {
					Clipboard2.copyText(csvContent.toString());
				} catch (Exception e) {
					listener.onError(e);
					Logger.error(e.getMessage());
				}
			});
        } catch (IOException e) {
			listener.onError(e);
			Logger.error(e.getMessage());
        }
    }

    private void writeRecords(CSVPrinter csvPrinter) throws IOException {
		// Output opens with a two-row block naming both connections and then a blank line, before
		// the column headers.
		csvPrinter.printRecord("Source Connection", "Target Connection");
		csvPrinter.printRecord(sourceConnection, targetConnection);
		csvPrinter.println();
		
    	List<String> aliases = new ArrayList<>();
		BsonUtils bsonUtils = new BsonUtils();

		// Each selected field yields a source column and a target column, so fields [name, age]
		// give src_name, tgt_name, src_age, tgt_age, and every data row follows that order.
		for (String field: config.selectedFields) {
			aliases.add("src_" + field);
			aliases.add("tgt_" + field);
		}
		csvPrinter.printRecord(aliases);

		while (source.hasMore()) {
			// Checked once per pair, so a cancel stops before the next row and keeps the rows
			// already printed.
			if (cancelled) {
				return;
			}
			DocumentPair pair = source.retrievePair();
	        if (pair == null) {
	        	continue;
	        }
			List<Object> row = new ArrayList<>();
			for (String field: config.selectedFields) {
				DocumentField2 sourceTree = pair.getSourceDoc();
				DocumentField sourceField = sourceTree.resolve(field);
				DocumentField2 targetTree = pair.getTargetDoc();
				DocumentField targetField = targetTree.resolve(field);
				// A source value is written only if the field resolves and neither the source tree
				// nor the field is marked TARGET_ONLY_SOURCE_SIDE; otherwise a placeholder keeps
				// the columns aligned, and trimFields picks its text.
				if (sourceField != null
						&& !DiffState.TARGET_ONLY_SOURCE_SIDE.equals(sourceTree.getState())
						&& !DiffState.TARGET_ONLY_SOURCE_SIDE.equals(sourceField.getState())) {
					// With quoteAll, STRING and SYMBOL values go through toQuotedString, while all
					// other types use the display value.
					if (config.quoteAll && (sourceField.getType() == FieldType.STRING || sourceField.getType() == FieldType.SYMBOL)) {
						row.add(bsonUtils.toQuotedString(sourceField));
					} else {
						row.add(bsonUtils.getDisplayValue(sourceField));
					}
				} else if (config.trimFields) {
					row.add("No source field matched");
				} else {
					row.add("null");
				}
				if (targetField != null
						&& !DiffState.SOURCE_ONLY_TARGET_SIDE.equals(targetTree.getState())
						&& !DiffState.SOURCE_ONLY_TARGET_SIDE.equals(targetField.getState())) {
					if (config.quoteAll && (targetField.getType() == FieldType.STRING || targetField.getType() == FieldType.SYMBOL)) {
						row.add(bsonUtils.toQuotedString(targetField));
					} else {
						row.add(bsonUtils.getDisplayValue(targetField));
					}
				} else if (config.trimFields) {
					row.add("No target field matched");
				} else {
					row.add("null");
				}
            }
			csvPrinter.printRecord(row);
			rowsWritten++;
			listener.update();
		}
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	public boolean isFailed() {
		return failed;
	}

	@Override
	public void cancel() {
		cancelled = true;
		listener.onCancel();
	}

	@Override
	public long getTotalSize() {
		return totalRows;
	}

	@Override
	public long getProcessedSize() {
		return rowsWritten;
	}

	public void setListener(ExportListener listener) {
		this.listener = listener;
	}
}
