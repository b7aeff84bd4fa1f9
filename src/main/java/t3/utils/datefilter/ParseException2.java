/*
 * Checked exception for a JSON parse failure that carries the character offset of the error, its
 * line and column for display, and a severity. JsonInputDialog uses the offset to place the caret
 * and shows the line and column in its message.
 */
package t3.utils.datefilter;

import java.util.function.Consumer;

public class ParseException2 extends Exception {
    
    int offset;
    int line;
    int column;
    int severity;
    
    public ParseException2 (String message, int offset, int line, int column) {
        // Severity defaults to 0.
        this (message, offset, line, column, 0);
    }

    public ParseException2 (String message, int offset, int line, int column, int severity) {
        super (message);
        
        this.offset = offset;
        this.line = line;
        this.column = column;
        this.severity = severity;
    }

    public int getOffset () {
        return offset;
    }
    
    public int getSeverity () {
        return severity;
    }
    
    public void setSeverity (int severity) {
        this.severity = severity;
    }
    
    public int getLine () {
        return this.line;
    }
    
    public int getColumn () {
        return this.column;
    }
    
    /**
     * @param c0 consumer for severity 0
     * @param c1 consumer for severity 1
     * @param c2 consumer for severity 2
     */
    public void dispatchBySeverity (Consumer<ParseException2> c0, Consumer<ParseException2> c1, Consumer<ParseException2> c2) {
    	// Only severities 0, 1 and 2 reach a consumer; any other value does nothing.
    	switch (getSeverity ()) {
    		case 0:
    			c0.accept (this);
    			break;
    			
			case 1:
				c1.accept (this);
				break;

			case 2:
				c2.accept (this);
    	}
    }
}
