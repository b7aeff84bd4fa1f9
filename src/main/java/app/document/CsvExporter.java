/*
 * Writes a CSV file with one row per analysed field and reports progress to a UI text sink. export
 * returns a future at once, posts its status message on the SWT UI thread, and runs writeCsv on a
 * separate named thread that completes the future with the file or with the error. writeCsv takes
 * the inherited nodes that hold an ExampleValue and builds every line in memory before writing the
 * file in a single UTF-8 write.
 */
package app.document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.chart.data.AnalysisResult;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.utils.NamedThread;
import app.utils.FutureUtils;

/**
 * Exports the analysed fields as CSV.
 */
public class CsvExporter extends ReportNodeBuilder
{
    /**
     * @param analysisResult data analysis results
     */
    public CsvExporter(AnalysisResult analysisResult) {
    	super(analysisResult);
    }

    /**
     * Exports the result of previously executed analysis to the provided file.
     * @param fileName file to write to
     * @param d receives progress messages
     */
    public CompletableFuture export(File fileName, ChartDescriptor d) {
        CompletableFuture result = 
            new CompletableFuture();
        // Wraps the caller's sink so messages go through Display.asyncExec and reach it on the UI
        // thread; once the future is cancelled, messages are dropped.
        ChartDescriptor log = message -> {
        	if(result.isCancelled()) {
        		return;
        	}
        	
        	Display.getDefault().asyncExec(() -> d.setText(message));
        };

        log.setText("Generating document body...");
        
        // The future is returned before this thread runs, so callers must wait on it rather than
        // on export.
        new NamedThread(() -> {
            try {
            	writeCsv(fileName);
            	FutureUtils.completeWithValue(result, fileName);
            } catch (Exception e2) {
                Logger.error(e2, "Unexpected exception while generating documentation.");
                // Any failure, including the RuntimeException thrown by writeCsv, ends up here;
                // the error is logged and the future completes exceptionally.
                FutureUtils.completeExceptionallyAsync(result, e2);
            }
        }, "Documentation writer")
        .start();
        
        return result;
    }

    /**
     * Writes one CSV line per field; the file is deleted on failure.
     */
    private void writeCsv(File fileName) {
        StringBuilder builder = new StringBuilder();
        String newLine = System.lineSeparator();
        // The header has six columns, and every row appends exactly six values in the same order.
        builder.append("name,global_probability,total_count,kind,field_type,comments" + newLine);

    	for (ChartContext ctx : nodes) {
    		// Nodes whose selection is not an ExampleValue produce no row at all, not a blank one.
    		if(!(ctx.selection instanceof ExampleValue)) {
    			continue;
    		}
    		
    		ExampleValue e = (ExampleValue)ctx.selection;
    		// escapeCsv quotes a value that contains a comma, quote or line break and doubles
    		// inner quotes; other values pass through unchanged.
    		builder.append(StringEscapeUtils.escapeCsv(e.getName()));
    		builder.append(',');
    		builder.append(StringEscapeUtils.escapeCsv(String.valueOf(e.getWeight())));
    		builder.append(',');
    		builder.append(StringEscapeUtils.escapeCsv(String.valueOf(e.getCount())));
    		builder.append(',');
    		builder.append(StringEscapeUtils.escapeCsv(e.isArrayElement() ? "array element" : "field"));
    		builder.append(',');
    		// A multi-type value such as "[A,B]" contains commas, so escapeCsv quotes it and it
    		// stays one column.
    		builder.append(StringEscapeUtils.escapeCsv(formatTypes(e)));
    		builder.append(',');
    		builder.append(StringEscapeUtils.escapeCsv(e.getLabel()));
    		builder.append(newLine);
    	}
    	
    	// Any existing file is removed first; if the write then fails, the partial file is removed
    	// too and the cause is rethrown unchecked.
    	FileUtils.deleteQuietly(fileName);
        try (OutputStream s = new FileOutputStream(fileName)) {
        	IOUtils.write(builder.toString(), s, StandardCharsets.UTF_8);
        	s.flush();
        } catch(Exception e) {
            FileUtils.deleteQuietly(fileName);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Joins the types of the children with commas and adds brackets unless there is exactly one
     * child: one child of type A gives "A", types A and B give "[A,B]", and no children give "[]".
     */
    private String formatTypes(ExampleValue e) {
    	StringBuilder b = new StringBuilder();
		
    	boolean first = true;
		for(FieldNode n : e.getChildren()) {
    		if(!first) {
    			b.append(',');
    		}
        	b.append(n.getType().toString());
        	
        	first = false;
    	}
    	
		if(e.getChildren().size() == 1) {
			return b.toString();
		}
		else {
			return '[' + b.toString() + ']';
		}
    }
}
