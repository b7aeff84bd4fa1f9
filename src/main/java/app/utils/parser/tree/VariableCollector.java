/*
 * Walks a parse tree as a listener and writes what it finds into a shared FormulaCompiler. Each
 * function-expression node whose labeled rule is a FunctionDeclContext can fill the parameter list
 * and the function name. Each field is filled only while still null, so the first such node
 * visited wins. Error nodes clear the valid flag and log a message for the first one only.
 */
package app.utils.parser.tree;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ErrorNode;

/**
 * Collects the parameter names and the function name of a parsed function
 * and records the first syntax error.
 */

public class VariableCollector extends EmptyListener {

    /**
     * Shared output object; its variables, functionName, valid, position and errors fields are
     * read and written here, and errors must already be a list.
     */
    final FormulaCompiler state;

    protected VariableCollector(FormulaCompiler state) {
        this.state = state;
    }

    @Override
    public void enterFunctionExpression(FunctionExpressionContext ctx) {
        AnonymousFunctionContext ops = ctx.getLabeledRule();
        if (ops instanceof FunctionDeclContext) {
            FunctionDeclContext expr = (FunctionDeclContext) ops;
            // Parameters are collected only while variables is still null, so a nested function
            // visited later cannot overwrite them.
            if (state.variables == null) {
                state.variables = new ArrayList<>();
                FormalParameterListContext px = expr.getInner().getTypeSpec();
                if (px != null) {
                    // Names are added in parameter order; an empty parameter list still leaves an
                    // empty, non-null list behind.
                    for (FormalParameterArgContext op : (List<FormalParameterArgContext>) px.elements()) {
                        // A destructuring pattern has no identifier, so its text stands for
                        // the parameter.
                        String name = op.getValue().getTarget() != null
                                ? op.getValue().getTarget().getText()
                                : op.getValue().getText();
                        state.variables.add(name);
                    }
                }
            }

            // An anonymous declaration sets the name to the empty string, so a null functionName
            // means no declaration was visited.
            if (state.functionName == null) {
                if (expr.getInner().getIdentifier() !=null) {
                    state.functionName = expr.getInner().getIdentifier().getText();
                } else {
                    state.functionName = "";
                }
            }
        }

    }



    @Override
    public void visitErrorNode(ErrorNode node) {
        // Cleared on every error node, including those after the first.
        state.valid = false;
        int lineNo = node.getSymbol().getLine();
        // only the first error is reported
        if (state.position < 0) {
            int charStart = node.getSymbol().getCharPositionInLine();
            state.errors.add("syntax error on line " + lineNo
                    + " near character " + charStart + ": " + node.getText());
            state.position = lineNo;
        }
    }


}
