package t3.utils.query.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.parsing.SqlParseException;
import t3.utils.antlr.context.UnexpectedCharsContext;
import t3.utils.antlr.context.SqlBaseVisitor;

/**
 * Supports visitor classes for SqlParser which have a reference to the original
 * query source.
 */
public class BaseSqlVisitor extends SqlBaseVisitor {
	/**
	 * Original SQL query string
	 */
	protected final String source;
	
	public BaseSqlVisitor(String source) {
		this.source = source;
	}

	/**
	 * Returns the part of the source covered by the given context.
	 */
	public String getText(ParserRuleContext tree) {
		// A missing start token means the beginning of the source. A missing stop token means the
		// end.
		int start = tree.getStart() != null ? tree.getStart().getStartIndex() : 0;
        int end = tree.getStop() != null ? tree.getStop().getStopIndex() : source.length() - 1;
		// For example, start 7 and stop 10 give substring(7, 11), four characters. When start
		// exceeds end, the whole source is returned.
		return start <= end ? source.substring(start, end + 1) : source;
	}
	
	/** {@inheritDoc} */
	@Override
	public Object visitErrorNode(ErrorNode node) {
		// No parse context is available for an error node, so null is passed.
		throw new SqlParseException(source, null, 
			"Unexpected token " + node.getText());
	}
	
    /** {@inheritDoc} */
    @Override
    public Object visitUnexpectedChars(UnexpectedCharsContext tree) {
    	// This base visitor rejects qualified names. Accepting them requires an override.
    	throw new SqlParseException(source, tree, "Unexpected token: " + getText(tree));
    }	

	protected SqlParseException wrapError(ParserRuleContext tree, Throwable exc) {
		// An existing SqlParseException keeps its identity and is pointed at this context.
		if (exc instanceof SqlParseException) {
			((SqlParseException)exc).setContext(tree);
			return (SqlParseException)exc;
		} else {
			SqlParseException x = new SqlParseException(source, tree, null, exc.getMessage(), exc);
			// Copying the stack trace keeps the report pointing at the original throw site.
			x.setStackTrace(exc.getStackTrace());
			return x;
		}
	}
}
