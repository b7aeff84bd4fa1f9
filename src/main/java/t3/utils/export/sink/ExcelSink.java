/*
 * Writes documents as rows of a single spreadsheet: XLS through HSSF, any other format as
 * streaming XLSX through SXSSF. Columns follow the options' field list, matched by full path. open
 * creates parent folders, the file, the sheet and an optional header row; write adds one row per
 * document; finish autosizes columns and writes the workbook; close closes the workbook and then
 * the stream. Fields holding embedded documents are left blank and collected for getWarning.
 */
package t3.utils.export.sink;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.export.tree.ColumnDef;
import t3.utils.uuid.BsonUtils;

public class ExcelSink implements ExportSink {

	private final Path path;
	private final ExcelOptions options;
	private FileOutputStream outputStream;
	private final Workbook workbook;
	/**
	 * Index of the next row to create. When headers are included they take row 0, so the first
	 * document lands in row 1.
	 */
	int rowIndex = 0;
	/**
	 * Names of fields left blank because their values are embedded structures. The set keeps
	 * first-seen order and drops duplicates.
	 */
	private final Set embeddedJsonFields = new LinkedHashSet();
	private Sheet sheet;
	private final CellStyle valueStyle;
	private final CellStyle headerStyle;
	private final BsonUtils formatter = new BsonUtils();

	public ExcelSink(Path path, ExcelOptions options) {
		this.path = path;
		if (options.getExcelFormat().equals(ExcelOptions.ExcelFormat.XLS)) {
			workbook = new HSSFWorkbook();
		} else {
			workbook = new SXSSFWorkbook();
		}
		// options must be assigned before the style builders below, because both read this.options
		// as well as the workbook.
		this.options = options;
		this.valueStyle = createValueStyle();
		this.headerStyle = createHeaderStyle();
	}

	@Override
	public void open() {
		try {
			if (path.getParent() != null) {
				path.getParent().toFile().mkdirs();
			}
			this.outputStream = new FileOutputStream(path.toFile());
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, this exception names the path, and no sheet or header
			// is created.
			throw new InvalidPathException(path.toString(), "File not found");
		}
		this.sheet = workbook.createSheet(options.getSheetTitle());
		// SXSSF streams rows out of memory, so columns must be tracked from the start for
		// autoSizeColumn to work later.
		if (sheet instanceof SXSSFSheet) {
			((SXSSFSheet) sheet).trackAllColumnsForAutoSizing();
		}
		if (this.options.isIncludeHeaders()) {
			writeHeader();
		}
	}

	private void writeHeader() {
		Row row = sheet.createRow(this.rowIndex++);
		List<String> columnNames = this.options.getFieldList().stream().map(ColumnDef::getFullPath).toList();
		for (int i = 0; i < columnNames.size(); i++) {
			Cell cell = row.createCell(i);
			cell.setCellValue(columnNames.get(i));
			applyStyle(cell, headerStyle);
		}
	}

	private void applyStyle(Cell cell, CellStyle style) {
		cell.setCellStyle(style);
	}

	@Override
	public void write(DocumentField2 document, ProgressReporter progress) {
		// Every document gets a row, and a cell is created for each column. A missing field or a
		// null value leaves that cell empty and unstyled.
		Row row = sheet.createRow(this.rowIndex++);
		List<ColumnDef> columnDefinitions = options.getFieldList();
		for (int i = 0; i < columnDefinitions.size(); i++) {
			Cell cell = row.createCell(i);

			String fieldName = columnDefinitions.get(i).getFullPath();
			DocumentField field = document.findField(fieldName);
			if (field == null) {
				continue;
			}
			Object value = field.getValue();
			if (value == null) {
				continue;
			}

			// The value's Java class must match its type tag; for example, a NUMBER_INT field must
			// hold an Integer, or the cast throws. Strings, symbols and dates use plain text, and
			// types not listed use the display value.
			switch (field.getType()) {
				case STRING, SYMBOL, DATE: {
					cell.setCellValue(formatter.toPlainText(field));
					break;
				}
				case NUMBER_INT:
					cell.setCellValue(((Integer) value).intValue());
					break;
				case NUMBER:
					cell.setCellValue(((Double) value).doubleValue());
					break;
				case NUMBER_LONG:
					cell.setCellValue(((Long) value).longValue());
					break;
				case BOOLEAN:
					cell.setCellValue(((Boolean) value).booleanValue());
					break;
				// The cell stays blank but is still styled, and the field name is recorded for the
				// warning.
				case OBJECT, ARRAY, DOCUMENT, CODE_WITH_SCOPE:
					this.embeddedJsonFields.add(fieldName);
					break;
				default:
					cell.setCellValue(formatter.getDisplayValue(field));
			}
			applyStyle(cell, valueStyle);
		}
	}
	
	@Override
	public void finish(ProgressReporter progress){
		autoSizeColumns();
		try {
			// A write failure is logged and rethrown; the caller still runs close().
			workbook.write(outputStream);
		} catch (IOException e) {
			Logger.error("Could not write to " + outputStream.toString());
			throw new UncheckedIOException("Could not write to " + path, e);
		}
	}

	private void autoSizeColumns() {
		int columnNumber = this.options.getFieldList().size();
		if (this.options.isAutosize()) {
			for (int i = 0; i < columnNumber; i++) {
				sheet.autoSizeColumn(i);
			}
		}
	}

	private CellStyle createValueStyle() {
		CellStyle valueStyle = this.workbook.createCellStyle();
		valueStyle.setAlignment(this.options.getAlignmentStrategy().getAlignment());
		return valueStyle;
	}

	/**
	 * Only BOLD, ITALIC and BOLD_ITALIC change the font; any other value keeps the workbook's
	 * default font.
	 */
	private CellStyle createHeaderStyle() {
		Font headerFont = this.workbook.createFont();
		switch (this.options.getHeadersFont()) {
			case BOLD:
				headerFont.setBold(true);
				break;
			case ITALIC:
				headerFont.setItalic(true);
				break;
			case BOLD_ITALIC:
				headerFont.setItalic(true);
				headerFont.setBold(true);
				break;
		}
		CellStyle headerStyle = this.workbook.createCellStyle();
		headerStyle.setAlignment(this.options.getAlignmentStrategy().getAlignment());
		headerStyle.setFont(headerFont);
		
		return headerStyle;
	}

	@Override
	public void close() {
		if (this.outputStream != null) {
			try {
				this.workbook.close();
				this.outputStream.close();
			} catch (IOException e) {
				Logger.error("Failed to close file: " + this.outputStream.toString());
			}
		}
	}

	@Override
	public String getWarning() {
		// Returns null when no embedded fields were met, the same as the interface default.
		if (!this.embeddedJsonFields.isEmpty()) {
			return "The CSV output contains JSON text because the following fields\nwere found to contain embedded documents:" +
							"\n\n" + String.join(", ", this.embeddedJsonFields);
		} else {
			return null;
		}
	}
}
