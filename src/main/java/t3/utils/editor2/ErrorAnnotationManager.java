/*
 * Turns the error source's latest parse result into error annotations in the helper's viewer.
 * install attaches a private annotation model under a fixed key, subscribes updateAnnotations to
 * the error source and runs uninstall when the helper is disposed. uninstall undoes all three and
 * does nothing when nothing is installed. Each update places errors relative to the supplied
 * region and swaps the whole annotation set at once.
 */
package t3.utils.editor2;

import t3.utils.editor.validation.BodyContext;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.swt.events.DisposeListener;
import org.pmw.tinylog.Logger;

public class ErrorAnnotationManager {
	/**
	 * Caps annotations per update; getErrorCount still counts every error.
	 */
	public static final int MAX_ERRORS = 100;
	
	private ContentAssistHelper editor = null;
	
	private final Supplier regionSupplier;
	private final ErrorSource errorSource;
	private final AnnotationModel annotationModel;
	
	private final DisposeListener disposeListener;
	private final ScriptInfoListener updateTask;
	
	private static final String MODEL_ID = "error-annotations";
	
	public int errorCount;
	
	public ErrorAnnotationManager(ErrorSource errorSource, Supplier regionSupplier) {
		this.regionSupplier = regionSupplier;
		this.errorSource = errorSource;
		
		this.annotationModel = new AnnotationModel();
		
		this.updateTask = this::updateAnnotations;
		this.disposeListener = event -> uninstall();
		
		errorCount = 0;
	}
	
	public void install(ContentAssistHelper editor) {
		// Uninstalling first lets install be called again without leaving the old listeners or
		// model attached.
		uninstall();
		this.editor = editor;
		attachModel();
		errorSource.addUpdateListener(updateTask);
		this.editor.addDisposeListener(disposeListener);
	}
	
	public void uninstall() {
		if (editor == null) {
			return ;
		}
		detachModel();
		errorSource.removeUpdateListener(updateTask);
		this.editor.removeDisposeListener(disposeListener);
		this.editor = null;
	}
	
	private void attachModel() {
		IAnnotationModel model = editor.getViewer().getAnnotationModel();
		// Only a viewer model that accepts child models can host the errors; with any other model
		// no errors are shown.
		if (model instanceof IAnnotationModelExtension) {
			((IAnnotationModelExtension) model).addAnnotationModel(MODEL_ID, annotationModel);
		}
	}
	
	private void detachModel() {
		IAnnotationModel model = editor.getViewer().getAnnotationModel();
		if (model instanceof IAnnotationModelExtension) {
			((IAnnotationModelExtension) model).removeAnnotationModel(MODEL_ID);
		}
	}
	
	private void updateAnnotations() {
		Map annotations = Collections.emptyMap();
		BodyContext result = errorSource.getParseResult();
		if (result != null) {
			// Errors past MAX_ERRORS are dropped before mapping, and errors createAnnotation
			// cannot place come back null and are filtered out.
			annotations = result.getErrors()
					.stream()
					.limit(MAX_ERRORS)
					.map(this::createAnnotation)
					.filter(Objects::nonNull)
					.collect(Collectors.toMap(Function.identity(), HoverAnnotation::getPosition));
		}
		List list = new LinkedList<>();
		// All current annotations are collected so replaceAnnotations removes them and adds the
		// new set in one change.
		annotationModel.getAnnotationIterator().forEachRemaining(list::add);
		annotationModel.replaceAnnotations((Annotation[]) list.toArray(new Annotation[0]), annotations);
	}
	
	private ErrorAnnotation createAnnotation(ScriptError se) {
		int startOffset = 0;
		int length = 1;
		int column = 0;
		// Error lines count from the line of this region's offset; with no region no error can be
		// placed.
		IRegion lastLine = (IRegion) regionSupplier.get();
		if (lastLine == null) {
			return null;
		}
		try {
			IDocument doc = editor.getDocument();
			// Find line for this offset
			int offset = lastLine.getOffset();
			int line = doc.getLineOfOffset(offset);
			int offsetLine = line;
			// Get true line offset/length
			line += se.getLineOffset();
			length = se.getLength();
			// Only on the region's own line does the column start where the region starts.
			// Example: a region at offset 40 on a line starting at 30, with column offset 5, gives
			// column 15.
			if (line == offsetLine) {
				// Relative to the start of last line
				column = offset - doc.getLineOffset(line);
			}
			column += se.getColumnOffset();
			// Now calculated column may be past users input, so move back to a previous line
			int errorLine;
			int lastColumn;
			int maxColumn;
			// Walks up past lines with no visible characters, where maxColumn is -1; on any line
			// above the error's own line, the MAX_VALUE column is clamped to that line's last
			// character.
			do {
				errorLine = line;
				lastColumn = column;
				int delim = StringUtils.length(doc.getLineDelimiter(errorLine));
				maxColumn = Math.max(-1, doc.getLineLength(errorLine) - delim - 1);
				// On a previous line the error is placed at its last character
				column = Integer.MAX_VALUE;
			} while (--line >= 0 && maxColumn < 0);
			// Example: column 12 on a line of 10 characters plus its delimiter gives maxColumn 9,
			// so the error becomes one character at column 9.
			if (lastColumn > maxColumn) {
				column = maxColumn;
				length = 1;
			} else {
				column = lastColumn;
			}
			startOffset = doc.getLineOffset(errorLine);
		} catch (BadLocationException e) {
			Logger.error(e);
		}
		// An empty document leaves maxColumn at -1 and so a column of -1; that case and any
		// negative length give no annotation.
		if (startOffset + column < 0 || length < 0) {
			return null;
		}
		String message = se.getText();
		// Example: a 600-character message keeps its first 512 characters and ends with "(88 more
		// characters)".
		final int LIMIT = 512;
		if (message.length() > LIMIT) {
			message = message.substring(0, LIMIT) + "..." + " (" + (message.length() - LIMIT) + " more characters)";
		}
		return new ErrorAnnotation(message, new Position(startOffset + column, length));
	}
	
	public void refreshErrorCount() {
		BodyContext result = errorSource.getParseResult();
		if (result != null) {
			errorCount = result.getErrors().size();
		} else {
			errorCount = 0;
		}
	}
	
	/**
	 * Recounts from the current parse result on every call, so the public field only holds the
	 * last count taken.
	 */
	public int getErrorCount() {
		refreshErrorCount();
		return errorCount;
	}
	
}
