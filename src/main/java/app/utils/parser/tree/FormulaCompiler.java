/*
 * Parses a source string once, in the constructor, and records whether it is a single function
 * expression. When it is, a ParseTreeWalker runs a VariableCollector that is given this compiler,
 * and any syntax error from the parse then clears valid. The getters only read that state
 * afterwards. The list getters return copies, or an empty list while variables is null.
 */
package app.utils.parser.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class FormulaCompiler {

	protected final String source;
	protected String functionName = null;
	protected List variables = null;
	protected boolean valid;
	protected List errors;
	protected int position = -1;

	public FormulaCompiler(String source) {
		valid = true;
		errors = new ArrayList();
		this.source = source;

		FunctionContext functionContext = new ExprParser(this.source)
				.getParser();
		SingleExpressionContext expression = functionContext.singleExpression();

		// Only this branch adds an error message. Syntax errors clear valid but leave errors
		// empty.
		if (!(expression instanceof FunctionExpressionContext)) {
			valid = false;
			errors.add("Not a function expression");
		} else {
			ParseTreeWalker.DEFAULT
					.walk(new VariableCollector(this), expression);
			if (functionContext.getNumberOfSyntaxErrors() > 0) {
				valid = false;
			}
		}
	}

	public boolean isValid() {
		return valid;
	}

	public List getVariables() {
		if (variables != null) {
			return new ArrayList(variables);
		} else {
			return Collections.emptyList();
		}
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getCode() {
		return source;
	}

	public List getErrors() {
		return new ArrayList(errors);
	}
}
