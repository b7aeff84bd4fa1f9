package t3.utils.mongo.query;

import org.antlr.v4.runtime.misc.Interval;
import org.pmw.tinylog.Logger;

import app.utils.parser.tree.ExpressionSequenceContext;
import app.utils.parser.tree.StatementContext;
import app.utils.parser.tree.FunctionDeclarationContext;
import app.utils.parser.tree.FunctionExpressionContext;
import app.utils.parser.tree.IdentifierExpressionContext;
import app.utils.parser.tree.SourceElementContext;
import app.utils.parser.tree.ExpressionStatementContext;
import app.utils.parser.tree.IdentifierContext;

public class ScriptStatement {
	
	private final SourceElementContext statement;
	
	private int line;
	
	public ScriptStatement(SourceElementContext statement) {
		this.statement = statement;
		// The line is taken from the start token at construction and can later be replaced through
		// setLine.
		line = statement.getStart().getLine();
	}
	
	public SourceElementContext getStatement() {
		return statement;
	}
	
	/** Gets the start offset of this statement in the document. */
	public int getStartOffset() {
		return statement.getBlock().getStart().getStartIndex();
	}
	
	/**
	 * Gets the end offset (i.e. the stop index of the last token + 1) of
	 * this statement in the document.
	 */
	public int getEndOffset() {
		if(statement.getBlock().getStop() == null)
			return getStartOffset(); //no stop token
		
		int startOffset = getStartOffset(),
			endOffset = statement.getBlock().getStop().getStopIndex()+1;
		// The result is never below the start offset; a reversed range is logged and clamped.
		if(endOffset < startOffset)
			Logger.error(String.format("The end offset (%d) of the statement (%s) is smaller than the start offset (%d).", endOffset, statement.getText(), startOffset));
		return Math.max(startOffset, endOffset);
	}
	
	/**
	 * Whether this statement has a trailer. If the statement starts with token type 118,
	 * the trailer is looked up inside the parenthesized expression of its label.
	 */
	public boolean isAttachedToProperty() {
	    StatementContext block = statement.getBlock();
	    IdentifierContext trailer = block.getTrailer();
	    // For statements starting with token type 118, any missing node along the path falls back
	    // to the block's own trailer.
	    if(block.getStart().getType() == 118) {
	        ExpressionStatementContext label = block.label();
	        if(label == null)
	            return trailer != null;
            ExpressionSequenceContext primary = label.getPrimary();
            if(primary == null)
                return trailer != null;
            FunctionExpressionContext ctx = primary.getRuleContext(FunctionExpressionContext.class, 0);
            if(ctx == null)
                return trailer != null;
            IdentifierExpressionContext parenExpr = ctx.getRuleContext(IdentifierExpressionContext.class, 0);
            if(parenExpr == null)
                return trailer != null;
            // The inner trailer replaces the block's trailer, even when it is null.
            trailer = parenExpr.getInner();
        }
	    return trailer != null;
	}
	
	/**
	 * The statement's source text as written.
	 */
	public String getBody() {
		if (statement.getStop() == null || statement.getStop().getStopIndex() < statement.getStart().getStartIndex()) {
			return statement.getText();
		}
		return statement.getStart().getInputStream().getText(
				new Interval(statement.getStart().getStartIndex(), statement.getStop().getStopIndex()));
	}

	/**
	 * A function declaration stands alone: it is run before the other statements, as a script
	 * hoists it.
	 */
	public boolean isStandalone() {
		StatementContext block = statement.getBlock();
		return block != null && block.getRuleContext(FunctionDeclarationContext.class, 0) != null;
	}

	public int getLine() {
		return line;
	}
	
	public void setLine(int line) {
		this.line = line;
	}
}
