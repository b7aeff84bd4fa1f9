package t3.utils.export.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.document.ArrayField;
import app.utils.document.BaseField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.export.ContentSource;
import app.utils.export.FileSource;
import app.utils.export.StringContentSource;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Document importer for CSV files.
 */
public final class CsvDocumentImporter {
	/** Content source for reading the CSV data. */
	private final ContentSource source;
	
	/** Length of the source content in characters. */
	private long sourceLength;
	
	/** Error that occurred during initialization, if any. */
	private Throwable error = null;
	
	/** CSV parsing and formatting options. */
	final CsvOptions options;
	
	/** Apache Commons CSV parser. */
	private CSVParser parser;
	
	/** Apache Commons CSV format configuration. */
	private CSVFormat format;
	
	/** Source reader for accessing CSV content. */
	private BufferedReader reader;
	
	/** Number of columns in the CSV data. */
	private int columnCount;

	/** List of header column names. */
	private List<String> headers = null;
	
	/** Records that have been read but not yet consumed. */
	private List<CSVRecord> pendingRecords = new ArrayList<>();
	
	/** Current position in the CSV source. */
	private long position;
	
	/** Map of nested header paths to their indices. */
	private Map<String,Map<Integer,Integer>> headerIndex;

	/**
	 * Initialize CSV importer for the given content source.
	 * @param source Source with CSV content.
	 * @param options CSV parsing options.
	 * @throws IOException If the source is unavailable.
	 */
	public CsvDocumentImporter(ContentSource source, CsvOptions options) throws IOException {
		// The reader is opened right away, but the parser and headers stay unset until init() or
		// reset() runs.
		reader = new BufferedReader(source.openReader());
		this.options = options;		
		this.source = source;
		// The length is read once; later changes to the source are not reflected.
		this.sourceLength = source.getLength();
	}
	
	/**
	 * Initialize CSV importer for the given string with CSV content.
	 * @param source Source with CSV content.
	 * @param options CSV parsing options.
	 * @return New CSV importer.
	 * @throws IOException If the source is unavailable.
	 */
	public static CsvDocumentImporter fromString(String source, CsvOptions options) throws IOException {
		return new CsvDocumentImporter(new StringContentSource(source), options);
	}	
	
	/**
	 * Initialize CSV importer for the file with the given path.
	 * @param path Path to the file with CSV data.
	 * @param options CSV parsing options.
	 * @return New CSV importer.
	 * @throws IOException If the file is unavailable.
	 */
	public static CsvDocumentImporter fromFile(String path, CsvOptions options) throws IOException {
		return new CsvDocumentImporter(new FileSource(path), options);
	}	
	

	/**
	 * Set the list of CSV headers.
	 * @param headerList List of headers.
	 */
	private void setHeaders(ArrayList<String> headerList) {
		headers = headerList;
		columnCount = headers.size();
	}

	/**
	 * Get the list of CSV headers.
	 * @return List of headers.
	 */
	public List<String> getHeaders() {
		return headers;
	}

	/**
	 * Check if the CSV importer is in raw mode.
	 * @return {@code true} if the importer is in raw mode.
	 */
	public boolean isRawMode() {
		// Stays true after a failed init(), which is how raw mode is recorded.
		return options.parseError;
	}

	/**
	 * Get the CSV parsing and formatting options.
	 * @return CSV options.
	 */
	public CsvOptions getOptions() { return options; }

	/**
	 * Initialize CSV parser.
	 * @throws IOException If the parser cannot be initialized.
	 */
	private void initCsvParser() throws IOException {
		// The flag is raised before parsing and cleared only after the headers are read, so any
		// exception on the way leaves the importer marked as raw mode for init() to fall back on.
		options.parseError = true;
		pendingRecords.clear();
		format = CSVFormat.DEFAULT.withDelimiter(options.delimiter)
				.withQuote(options.encapsulator);
		if(options.escapeControlChars) {
			format = format.withEscape('\\');
		}		
		if (!options.noHeader) {
			format = format.withHeader();
		}
		parser = new CSVParser(reader, format);
		readHeaders();
		options.parseError = false;
	}
	
	private void initRawLines() throws IOException {
		options.parseError = true;
		// Raw mode forces flat names, so a dotted header such as "a.b" becomes the field "a_b".
		options.noNestedFields = true;
		pendingRecords.clear();
		columnCount = 1;
		headers = new ArrayList<>();
		if (options.noHeader) {
			headers.add("Field_0");
		} else {
			// An empty source leaves the list empty and get(0) throws IndexOutOfBoundsException.
			headers.add(readLines(1).get(0));
		}
		options.csvHeaders = headers;
	}
	
	/** 
	 * Check the CSV headers and initialize internal header data.
	 * @throws IOException If headers cannot be read.
	 */
	private void readHeaders() throws IOException {
		assert parser != null && format != null && reader != null;
		if (options.noHeader) {
			try {
				// Without a header row the first record is read only to learn the column count, so
				// it is kept in pendingRecords and later imported as data.
				CSVRecord headerRecord = parser.iterator().next();
				pendingRecords.add(headerRecord);
				columnCount = headerRecord.size();
				headers = new ArrayList<>(columnCount);
				for (int i = 0; i < columnCount; i++) {
					headers.add("Field_" + i);
				}
			} catch (NoSuchElementException ex) {
				// NoSuchElementException is thrown for empty content.
				throw new IOException(ex);
			}
		} else {
			Map<String, Integer> headerList = parser.getHeaderMap();
			if (headerList == null) {
				throw new IOException("Cannot parse header");
			}
			columnCount = headerList.size();
			headers = new ArrayList<>(columnCount);
			for (var entry : headerList.entrySet()) {
				String headerName = applyTrim(entry.getKey());
				// Inserting at the column index requires the map to yield entries in ascending
				// column order, otherwise add(int, E) throws IndexOutOfBoundsException.
				headers.add(entry.getValue(), headerName);
			}
			// headerIndex is built only in header mode, so without headers no column is treated as
			// nested.
			headerIndex = CsvImportUtils.indexedPrefixes(headers);
		}
		assert headers != null;
		options.csvHeaders = headers;
	}
	
	/**
	 * Imports the CSV documents and writes them to the {@link DocumentWriter}.
	 * @param writer Document writer. The writer should not be {@code null}.
	 * @throws InterruptedException If the importer thread has been interrupted.
	 * @throws ExportException If an error occurred during export.
	 */
	public final void importDocuments(DocumentWriter writer) throws InterruptedException, ExportException {
		assert headers != null;
		if (options.parseError) {
			assert pendingRecords.isEmpty();
			importRawLines(writer);
			return;
		}
		
		try {
			// Pending records are drained first so the record kept while reading headers is not
			// lost.
			for (CSVRecord record : pendingRecords) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException("CSV document importer is interrupted");
				}
				importRecord(record, writer);
			}					
			pendingRecords.clear();

			for (CSVRecord record : parser) {
				importRecord(record, writer);
			}
		} finally {
			// The parser and reader are closed even on failure, so init() or reset() is needed
			// before reading again.
			close();
		}		
	}

	/**
	 * Import CSV in raw mode.
	 * @param writer Document writer for raw mode.
	 * @throws InterruptedException If the export thread is interrupted.
	 * @throws ExportException If an error occurred during export.
	 */
	private void importRawLines(DocumentWriter writer) throws InterruptedException, ExportException {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				DocumentField2 document = new DocumentField2();
				putField(document, headers.get(0), line, -1);
				writer.write(document);
				// Counts line characters without line terminators, so the position trails the true
				// source offset by one or two characters per line.
				position += line.length();
			}
		} catch (IOException ex)  {
			// IOException is not declared here, so it is rethrown unchecked.
			throw new RuntimeException(ex);
		}		
	}
	
	/**
	 * Import CSV record to the document.
	 * @param record CSV record.
	 * @param writer Document writer.
	 * @throws InterruptedException if the importer thread is interrupted.
	 * @throws ExportException If an error occurred during export.
	 */
	private void importRecord(CSVRecord record, DocumentWriter writer) throws InterruptedException, ExportException {
		DocumentField2 document = toDocument(record, -1);
		// Position is the record's starting character offset, set after conversion and before
		// writing.
		position = record.getCharacterPosition();
		writer.write((document));
	}
	
	/** 
	 * Convert a CSV record to the document.
	 * @param record CSV record.
	 * @param maxDepth Maximum document depth (use -1 for no limit).
	 * @return Document instance.
	 */
	private DocumentField2 toDocument(CSVRecord record, int maxDepth) {
		DocumentField2 document = new DocumentField2();
		
		for (int index = 0; index < columnCount; index++) {
			// Skip and ignore arrays are indexed by column and must hold at least columnCount
			// entries.
			if((options.skipFields != null && options.skipFields[index]) 
					|| (options.ignoredFields != null && options.ignoredFields[index])) {
				continue;
			}
			// A record shorter than the header row leaves its missing columns to the empty-field
			// strategy.
			if (index >= record.size()) {
				options.emptyFieldStrategy.addFieldToDocument(headers, document, index);
				continue;
			} else if (record.get(index).isEmpty() && options.emptyFieldStrategy == CsvOptions.EmptyFieldImportStrategy.EXCLUDE) {
				continue;
			}
		
			String headerName = headers.get(index);
			if (options.noArrays || !hasNestedHeader(headerName)) {
				putField(document, headerName, applyTrim(record.get(index)), maxDepth);
			} else {
				// Ensure correct trimming.
				putNestedField(document, headerName, record, maxDepth);
			}
		}
		if (!options.noArrays) {
			pruneEmptyObjects(document);
		}

		return document;
	}

	/**
	 * Conversion errors become a one-field document with an "error" field, so one bad record does
	 * not abort the whole batch.
	 */
	private DocumentField2 toDocumentSafe(CSVRecord record, int maxDepth) {
		// Do not fail entire operation if error occurred during fetch.
		// Return error prompt.
		DocumentField2 document;
		try {
			document = toDocument(record, maxDepth);
		} catch (Exception ex) {
			document = new DocumentField2();
			document.addChild(new DocumentField(
					"error",
					FieldType.STRING,
					ex.getLocalizedMessage() + "\nThe document will ignored during import"
					)
			);
		}
		return document;
	}
	
	private boolean hasNestedHeader(String headerName) {
		// Check if we have a nested header like "a.0.b"
		var values = CsvImportUtils.prefixesOf(headerName).stream().collect(Collectors.toSet());
		if (headerIndex == null || values.isEmpty()) {
			return false;
		}
		values.retainAll(headerIndex.keySet());
		if (values.isEmpty()) {
			return false;
		}
		return true;
	}
	private boolean hasHeaderPath(String key) {
		if (headerIndex == null) {
			return false;
		}
		return headerIndex.containsKey(key);
	}

	/**
	 * Put field with nested name into the document.
	 * @param document Parent document field.
	 * @param headerName Column (header) name.
	 * @param record CSV record.
	 * @param maxDepth Maximum document depth (or -1 for no limit).
	 * @throws RuntimeException When attempting to map to an invalid JSON
	 * structure.
	 */
	private void putNestedField(DocumentField2 document, String headerName, CSVRecord record, int maxDepth) {
		assert document != null;
		
		BaseField currentRoot = document;
		String[] nestedNames = headerName.split("\\.");
		if (maxDepth != -1 && nestedNames.length >= maxDepth) {			
			document.addChild(new DocumentField(
					"error", 
					FieldType.STRING, 
					"Document depth exceeds the limit (" + maxDepth + ")."));
			return;
		}
		// Every segment but the last is a container; a path listed in headerIndex becomes an array
		// sized by its number of indices, any other path an object.
		for (int i = 0; i < nestedNames.length - 1; i++) {
			String fieldName = nestedNames[i];
			DocumentField newRoot = currentRoot.getChild(fieldName);
			String pathToField = CsvImportUtils.joinRange(nestedNames, 0, i);
			if (newRoot == null) {
				if(hasHeaderPath(pathToField)) {
					int fieldSize = headerIndex.get(pathToField).size();
					newRoot = new ArrayField(fieldName, fieldSize);
				} else {
					newRoot = new ObjectField(fieldName);
				}
				
				if(currentRoot instanceof ObjectField) {
					((ObjectField) currentRoot).addChild(newRoot);
				} else if (currentRoot instanceof ArrayField) {					
					((ArrayField) currentRoot).setAt(fieldName, newRoot);
				}
			}

			// A container created earlier as an object under an array parent is replaced by an
			// array when its path is an array path.
			if(currentRoot.getType() == FieldType.ARRAY 
					&& hasHeaderPath(pathToField)
					&& newRoot.getType() == FieldType.OBJECT) {
				// Scenario: we need to replace existing JSON object with the array.
				int fieldSize = headerIndex.get(pathToField).size();
				newRoot = new ArrayField("placeholder", fieldSize);
				((ArrayField) currentRoot).setAt(fieldName, newRoot);
			}
			
			if (newRoot.getType() == FieldType.ARRAY) {
				currentRoot = (ArrayField)newRoot;
			} else if (newRoot.getType() == FieldType.OBJECT) {
				currentRoot = (ObjectField)newRoot;
			} else {
				throw new RuntimeException("Logic error: unexpected child element type " + newRoot.getType());
			}
		}
		
		if (currentRoot != null) {
			String keyName = nestedNames[nestedNames.length - 1];
			// The value is read by header name, so each header name must identify a single column.
			String stringValue = applyTrim(record.get(headerName));
			Object typedValue = stringValue;
			FieldType valueType = FieldType.STRING;
			if(options.conversionTypes != null) {
				// Apply type conversion.
				int index = headers.indexOf(headerName);
				Optional<Pair<FieldType, Object>> value = CsvImportUtils.parseValueOrEmpty(options.conversionTypes[index], stringValue, options.emptyFieldStrategy);
				if(value.isPresent()) {
					valueType = value.get().getFirst();
					typedValue = value.get().getSecond();
				} else {
					// Value was skipped.
					return;
				}
			}

			if(currentRoot.getType() == FieldType.OBJECT) {
				((ObjectField)currentRoot).addChild(new DocumentField(nestedNames[nestedNames.length - 1], valueType, typedValue));
			} else if(currentRoot.getType() == FieldType.ARRAY) {
				String pathToField = CsvImportUtils.joinRange(nestedNames, 0, nestedNames.length - 2);
				int fieldSize = headerIndex.get(pathToField).get(Integer.parseInt(keyName));
				((ArrayField)currentRoot).setAt(keyName,	new DocumentField("irrelevant", valueType, typedValue));
			}

		}		
	}
	
	/**
	 * Adds a field with a potentially nested name to the document.
	 * @param document Parent document field.
	 * @param headerName Column (header) name.
	 * @param value Field value.
	 * @param maxDepth Maximum document depth (use -1 for no limit).
	 * @throws RuntimeException When attempting to map to an invalid JSON
	 * structure.
	 */	
	private void putField(DocumentField2 document, String headerName, String value, int maxDepth) {
		assert document != null;
		Object typedValue = value;
		FieldType valueType = FieldType.STRING;
		if (options.conversionTypes != null) {
			assert headers != null;
			int index = headers.indexOf(headerName);
			// With conversion enabled, a header not in the list is dropped silently.
			if(index == -1) {
				return;
			}
			
			Optional<Pair<FieldType, Object>> parsedValue = CsvImportUtils.parseValueOrEmpty(options.conversionTypes[index], value, options.emptyFieldStrategy);
			if(parsedValue.isPresent()) {
				valueType = parsedValue.get().getFirst();
				typedValue = parsedValue.get().getSecond();
			} else {
				return; // Field skipped
			}
		}

		// Overwritten names are looked up by column position, so the list must align with headers.
		String fieldName = options.overwriteHeaders == null ? headerName : options.overwriteHeaders.get(headers.indexOf(headerName));
		if (!fieldName.contains(".")) {
			document.addChild(new DocumentField(fieldName, valueType, typedValue));
			return;
		}

		if (options.noNestedFields) {
			document.addChild(new DocumentField(fieldName.replaceAll("\\.", "_"), valueType, typedValue)); 
			return;
		}

		// Convert nested names like "a.b.c" to the nested objects
		// {"a" : {"b" : {value} }}
		String[] nestedNames = fieldName.split("\\.");
		// The limit counts name segments: with maxDepth 3, "a.b.c" has 3 segments and yields an
		// error field instead of a value.
		if (maxDepth != -1 && nestedNames.length >= maxDepth) {			
			document.addChild(new DocumentField(
					"error", 
					FieldType.STRING, 
					"Document depth exceeds the limit (" + maxDepth + ")."));
			return;
		}
		ObjectField currentRoot = document;
		for (int i = 0; i < nestedNames.length - 1; i++) {
			String keyName = nestedNames[i];
			DocumentField newRoot = currentRoot.getChild(keyName);
			if (newRoot == null) {
				newRoot = new ObjectField(keyName);
				currentRoot.addChild(newRoot);
			}
			// A value stored earlier under a prefix blocks nesting, for example a column "a"
			// followed by "a.b".
			if (!(newRoot instanceof ObjectField)) {
				// DocumentField2 field or array field is not allowed here.
				throw new IllegalArgumentException("Cannot create JSON");
			}
			currentRoot = (ObjectField)newRoot;
		}
		if (currentRoot != null) {
			currentRoot.addChild(new DocumentField(nestedNames[nestedNames.length - 1], valueType, typedValue));
		}
	}		
	
	/**
	 * Reads CSV records as array lists. If raw mode is enabled, the method returns
	 * lines as array lists containing a single element.
	 * @param count Number of records to read.
	 * @return List of records.
	 * @throws IOException If an error occurred during parsing.
	 */
	public List<List<String>> readRecordsAsLists(int count) throws IOException {
		ArrayList<List<String>> result = new ArrayList<>();
		
		if(options.parseError) {
			// Raw lines are used for parse error.
			readLines(count).forEach(line -> {
				ArrayList<String> lineList = new ArrayList<>();
				lineList.add(line);
				result.add(lineList);
			});			
			return result;
		}
		
		List<CSVRecord> list = new ArrayList<>(pendingRecords);
		pendingRecords.clear();
		int counter = 0;
		// Pending records are added without counting, so in no-header mode up to count + 1 rows
		// can be returned.
		for (CSVRecord record : parser) {
			list.add(record);
			if (++counter == count) {
				break;
			}
		}

		list.forEach((record) -> {
			ArrayList<String> fields = new ArrayList<>();
			record.forEach((val) -> fields.add(val));
			result.add(fields);
		});
		return  result;		
	}
	
	/**
	 * Reads and returns the next {@code count} documents from the importer source.
	 * @param count Number of documents to fetch from the source.
	 * @return List of documents.
	 */
	public List<DocumentField2> readDocuments(int count) {
		// Fetch all nested documents.
		return readDocumentsWithDepth(count, -1);
	}

	/**
	 * Reads and returns the next {@code count} documents from the importer source.
	 * @param count Number of documents to fetch from the source.
	 * @param maxDepth Maximum document depth (use -1 for no limit).
	 * @return List of documents.
	 */
	public List<DocumentField2> readDocumentsWithDepth(int count, int maxDepth) {
		if (options.parseError) {
			return readRawDocuments(count);
		}
	
		List<DocumentField2> list = new ArrayList<>();	
		int counter = 0;
		// Pending records count toward the limit; a count of zero or less never matches the
		// counter, so every remaining record is read.
		for (CSVRecord record : pendingRecords) {
			list.add(toDocumentSafe(record, maxDepth));
			if (++counter == count) {
				break;
			}
		}
		pendingRecords.clear();
		
		if (count <= 0 || counter < count) {
			for (CSVRecord record : parser) {
				list.add(toDocumentSafe(record, maxDepth));
				if (++counter == count) {
					break;
				}
			}
		}

		return list;
	}

	private List<DocumentField2> readRawDocuments(int count) {
		ArrayList<DocumentField2> result = new ArrayList<>();
		assert pendingRecords.isEmpty();
		// The stream reads lazily through the same reader, so only count lines are consumed; a
		// negative count makes limit throw IllegalArgumentException.
		reader.lines().limit(count).forEach(line -> {
			DocumentField2 doc = new DocumentField2();
			putField(doc, headers.get(0), line, -1);
			result.add(doc);
		});
		return result;
	}

	
	/**
	 * Reads up to {@code count} raw lines from the source.
	 * @param count Number of lines to read.
	 * @return List of lines.
	 * @throws IOException If an error occurred during reading.
	 */
	private List<String> readLines(int count) throws IOException {
		ArrayList<String> lines = new ArrayList<>();
		int counter = 0;
		String line;
		// The count is tested before readLine, so no line is read and then dropped once count
		// lines are collected.
		while(counter++ < count && (line = reader.readLine()) != null) {
			lines.add(line);
		}
		return lines;
	}	

	private void pruneEmptyObjects(DocumentField2 document) {
		BaseField currentRoot = document;
		if(headerIndex == null) {
			// No array headers.
			return;
		}
		
		for(var headerEntry : headerIndex.entrySet()) {
			currentRoot = document;
			String[] names = headerEntry.getKey().split("\\.");
			for (int i = 0; i < names.length; i++) {
				DocumentField newRoot = currentRoot.getChild(names[i]);
				if (newRoot == null) {
					// A missing segment ends pruning for the whole document, not just this path.
					return;
				}

				if (newRoot.getType() == FieldType.ARRAY) {
					currentRoot = (ArrayField) newRoot;
				} else if (newRoot.getType() == FieldType.OBJECT) {
					currentRoot = (ObjectField) newRoot;
				} else {
					throw new RuntimeException("Logic error");
				}
			}
			
			assert currentRoot instanceof ArrayField;
			ArrayField arrayField = (ArrayField)currentRoot;
			int size = headerEntry.getValue().size();
			for(int i = 0; i < size; i++) {
				DocumentField child = arrayField.getAt(i);
				// Object children whose isMultiValued() is false are removed; the index and size
				// step back so the element shifted into slot i is checked as well.
				if(child instanceof ObjectField && !child.isMultiValued()) {
					// Prune document.
					arrayField.removeAt(i);
					i--;
					size--;
				}
			}
		}
	}
	
	/**
	 * Get current position in the CSV source file.
	 * @return Current position in the source file.
	 */
	public long getPosition() {
		return position;
	}
	
	private String applyTrim(String source) {
		// trim() strips characters up to U+0020, while stripLeading and stripTrailing strip
		// Unicode whitespace, so the results can differ.
		if (options.trimLeadingSpaces && options.trimTrailingSpaces) {
			return source.trim();
		} else if (options.trimLeadingSpaces) {
			return source.stripLeading();
		} else if (options.trimTrailingSpaces) {
			return source.stripTrailing();
		}
		return source;
	}
	
	/**
	 * Close the CSV importer and release all the associated resources.
	 */
	public void close() {
		try {
			if(parser != null) {
				parser.close();
			}
			if(reader != null) {
				reader.close();
			}
		} catch (IOException ex) {
			// Suppress exception
			Logger.warn(ex);
		}
	}
	
	/**
	 * Get source length in characters.
	 * @return Source length in characters.
	 */
	public long getSourceLength() {
		return sourceLength;
	}

	private void resetWith(boolean parseFlag) throws IOException {
		// reset() passes true and always re-runs init(), which detects the mode again instead of
		// keeping raw mode.
		if (parseFlag || !isRawMode()) {
			init();
		} else {
			rereadRawLines();
		}
	}

	public void reset() throws IOException {
		resetWith(true);
	}

	/**
	 * Update headers in the CSV importer.
	 * @throws IOException If source is unavailable.
	 */
	public void reloadHeaders() throws IOException {
		close();
		reader = new BufferedReader(source.openReader());
		skipLines(reader, options.skipLines);
		// Capture the caller's header list before initialization, because initCsvParser and
		// initRawLines overwrite options.csvHeaders with the parsed headers.
		List<String> headers = options.csvHeaders;
		if (options.parseError) {
			initRawLines();
		} else {
			initCsvParser();
		}
		// Columns take the saved, trimmed names, and columnCount follows their size rather than
		// the parsed header count.
		setHeaders(headers.stream().map(this::applyTrim).collect(Collectors.toCollection(ArrayList::new)));
		// Restores the saved list as given, without trimming, since setHeaders stored a separate
		// trimmed copy.
		options.csvHeaders = headers;
	}

	public void rereadRawLines() throws IOException {
		close();
		reader = new BufferedReader(source.openReader());
		skipLines(reader, options.skipLines);
		initRawLines();
	}

	public void init() throws IOException {
		// Do not assume raw mode. Re-open stream to reset the position,
		// then open CSV parser. If parser throws error, set raw mode.
		try {
			// Only the reader is closed here; the source is then reopened to return to its start.
			if (reader != null) {
				reader.close();
			}
			reader = new BufferedReader(source.openReader());
			// Skipping happens before the parser is built, so the header is the first line after
			// the skipped ones.
			skipLines(reader, options.skipLines);
			initCsvParser();
		} catch (Throwable ex) {
			// The failed parser may have consumed input, so the source is reopened and the skipped
			// lines are skipped again before reading raw lines.
			reader = new BufferedReader(source.openReader());
			skipLines(reader, options.skipLines);
			initRawLines();
			// Any failure, including assertion errors, ends in raw mode; the cause is kept for
			// getError() instead of being rethrown.
			error = ex;
			if (ex.getMessage().startsWith("The header contains a duplicate name")) {
				// Change the error message if exception is thrown by Apache CSV
				error = new Exception(CsvImportUtils.addColumnIndexes(ex.getMessage()), ex);
			}
			assert isRawMode();
		}
	}

	public void resetRaw(boolean checkMode) throws IOException {
		if(!checkMode && options.parseError) {
			// Raw mode without a check does not reopen the source, so the lines are skipped from
			// the reader's current position.
			skipLines(reader, options.skipLines);
			initRawLines();
		} else {
			init();
		}
	}

	private static void skipLines(BufferedReader reader, int count) {
		if (count > 0) {
			// lines() reads through the same BufferedReader, so limit consumes at most count lines
			// and leaves the rest for the parser.
			reader.lines().limit(count).forEach(l -> {});
		}
	}

	public Throwable getError() {
		return error;
	}

	public void setError(Throwable error) {
		this.error = error;
	}
}
