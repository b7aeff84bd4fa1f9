/*
 * Listener that walks a parsed shell script, records variable bindings from declarations,
 * assignments and identifier references found at fixed tree depths, and collects error nodes as
 * text. The variables map, keyed by name and holding parse-tree nodes, is the shared state:
 * collectDeclarations, collectAssignments and collectVarRef fill it, while lookupVariable,
 * unwrapContext, parseObject and the expand methods read it, so a binding is visible only once the
 * walk has reached it. resolveValue and convertMap turn nodes into Java values, and
 * extractCollectionName reads a collection name from a db call target.
 */
package app.utils.parser.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class QueryEvaluator extends EmptyListener {

    /**
     * Each entry is the error token's text followed by its line and column, in the order the walk
     * meets them.
     */
    protected final List errors = new ArrayList<>();
    protected final String source;
    /**
     * Variable name to the ParserRuleContext last bound to it; rebinding a name replaces its value
     * but keeps its first position.
     */
    protected final Map variables = new LinkedHashMap<>();
    /**
     * Tree depths from ParseTreeUtils.getDepth at which the collectors act: KIND_ASSIGN gates
     * declarations, KIND_DECLARE expression sequences, KIND_CALL assignments and KIND_OBJECT
     * identifier references; nodes at other depths are ignored.
     */
    protected final int KIND_ASSIGN = 5;
    protected final int KIND_DECLARE = 6;
    protected final int KIND_CALL = 7;
    protected final int KIND_OBJECT = 4;

    /**
     * source is the text ParseTreeUtils.getSourceText reads node text from.
     */
    public QueryEvaluator(String source) {
        this.source = source;
    }

    @Override
    public void collectDeclarations(VariableStatementContext pairContext) {
        // The superclass handler runs first, then only declarations at depth KIND_ASSIGN are
        // recorded.
        super.collectDeclarations(pairContext);
        int depth = ParseTreeUtils.getDepth(pairContext);
        if (depth != KIND_ASSIGN) {
            return;
        }
        List<VariableDeclarationContext> statements = pairContext.getParameterList().getVariableDeclarations();

        for (VariableDeclarationContext statementContext : statements) {
            String varName = statementContext.getAssignable().getText();
            // A declaration without an initializer leaves any existing binding of that name
            // unchanged.
            if (statementContext.getSingleExpression() == null) {
                continue;
            }
            SingleExpressionContext expressionContext = statementContext.getSingleExpression();
            // When the initializer is another variable, its current node is copied rather than the
            // identifier: after let a = 5; let b = a; both a and b map to the literal 5 node. If
            // that variable is unbound, the new name is bound to null.
            if (expressionContext.getRuleContext() instanceof IdentifierExpressionContext) {
                IdentifierExpressionContext paren = (IdentifierExpressionContext) expressionContext.getRuleContext();
                variables.put(varName, (ParserRuleContext) variables.get(paren.getInner().getText()));
                continue;
            }
            variables.put(varName, expressionContext);
        }
    }

    @Override
    public void collectAssignments(AssignmentExpressionContext assignment) {
        super.collectAssignments(assignment);
        int depth = ParseTreeUtils.getDepth(assignment);
        // Only assignments at depth KIND_CALL are recorded, named by the source text of the first
        // operand.
        if (depth == KIND_CALL) {
            String varName = ParseTreeUtils.getSourceText(assignment.getItem(0), source);
            SingleExpressionContext value = assignment.getItem(1);
            String valueText = ParseTreeUtils.getSourceText(value, source);
            // The value's source text is checked against bound names, so x = y binds x to y's node
            // rather than to the identifier y; other values are stored as their own node.
            if (variables.containsKey(valueText)) {
                variables.put(varName, (ParserRuleContext) variables.get(valueText));
            } else {
                variables.put(varName, value);
            }
        }
    }

    @Override
    public void collectVarRef(IdentifierExpressionContext varRef) {
        super.collectVarRef(varRef);
        int depth = ParseTreeUtils.getDepth(varRef);
        // A bare identifier at depth KIND_OBJECT binds its name to itself, until a later binding
        // replaces it.
        if (depth == KIND_OBJECT) {
            variables.put(varRef.getIdentifier().getText(), varRef);
        }
    }

    /**
     * Does nothing here; collectArrays calls it for each call expression in a sequence at depth
     * KIND_DECLARE.
     */
    protected void visitFunctionCall(ArgumentsExpressionContext call) {
    }

    /**
     * Turns a node into a Java value from its source text: null gives an empty string, a
     * non-literal node gives its raw text, boolean literals give Boolean and the null literal
     * gives null.
     */
    protected Object resolveValue(ParserRuleContext literal) {
        if (literal == null) {
            return "";
        }
        String text = ParseTreeUtils.getSourceText(literal, source);
        if (!(literal instanceof LiteralExpressionContext)) {
            return text;
        }

        LiteralExpressionContext emptyContext = (LiteralExpressionContext) literal;
        LiteralContext expressionLiteral = emptyContext.getLiteral();
        if (expressionLiteral.getNumericLiteral() != null) {
            // Numbers try Integer first, then Double, then stay text: 42 gives Integer 42,
            // 3000000000 overflows int and gives Double 3.0E9, and 0x1F fails both and stays the
            // string 0x1F.
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException nfe) {
                try {
                    return Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    return text;
                }
            }
        }
        if (expressionLiteral.getBooleanLiteral() != null) {
            return Boolean.parseBoolean(text);
        }
        if (expressionLiteral.getNullLiteral() != null) {
            return null;
        }
        // String literals land here with their surrounding quotes; unquote strips them.
        return text;
    }

    /**
     * Builds a DocumentMap with the same keys in the same order, resolving node values through
     * resolveValue and recursing into nested maps; other values, including null, are copied as
     * they are.
     */
    protected DocumentMap convertMap(Map map) {
        DocumentMap documentMap = new DocumentMap(map.size());
        // Keys are cast to String on each call, so a map with non-String keys fails with
        // ClassCastException.
        map.forEach((BiConsumer<String, Object>) (key, value) -> {
            Object finalValue;
            if (value instanceof ParserRuleContext) {
                finalValue = resolveValue((ParserRuleContext) value);
                String strValue = String.valueOf(finalValue);
                // A second pass over the resolved value's string form: text containing a dot is
                // tried as Double, other text as Integer, and a failure keeps the resolved value.
                // So the node -5 becomes Integer -5, a.b stays text, a quoted '7' stays quoted,
                // and a null literal stays null because "null" does not parse.
                try {
                    if (strValue.contains(".")) {
                        finalValue = Double.parseDouble(strValue);
                    } else {
                        finalValue = Integer.parseInt(strValue);
                    }
                } catch (NumberFormatException ignore) {
                }
            } else if (value instanceof Map) {
                finalValue = convertMap((Map) value);
            } else {
                finalValue = value;
            }
            documentMap.put(key, finalValue);
        });
        return documentMap;
    }

    /**
     * Strips one matching pair of outer double or single quotes and unescapes ECMAScript escapes
     * inside, so 'users' gives users; unquoted text is returned unchanged and null gives an empty
     * string.
     */
    protected static String unquote(Object text) {
        if (text == null) {
            return "";
        }
        String raw = text.toString();
        if ((raw.startsWith("\"") && raw.endsWith("\"")) || (raw.startsWith("'") && raw.endsWith("'"))) {
            raw = StringEscapeUtils.unescapeEcmaScript(raw.substring(1, raw.length() - 1));
        }
        return raw;
    }

    /**
     * Builds a raw map from an object literal in property order; properties of any other
     * assignment form are skipped, and a null property list gives an empty immutable map.
     */
    protected Map parseObject(ObjectLiteralExpressionContext classContext) {
        List<PropertyAssignmentContext> properties = classContext.getObjectLiteral().getPropertyAssignments();
        if (properties == null) {
            return Collections.emptyMap();
        }
        Map rawObj = new LinkedHashMap();
        for (PropertyAssignmentContext property : properties) {
            RuleContext rc = property.getRuleContext();
            if (rc instanceof PropertyExpressionAssignmentContext) {
                PropertyExpressionAssignmentContext acc = (PropertyExpressionAssignmentContext) rc;
                // The property name is not a literal expression node, so resolveValue returns its
                // raw text and a quoted key keeps its quotes.
                String key = "" + resolveValue(acc.getPropertyName());
                // Nested object literals recurse, so the value becomes a Map rather than a node.
                if (acc.getSingleExpression().getRuleContext() instanceof ObjectLiteralExpressionContext) {
                    rawObj.put(key, parseObject((ObjectLiteralExpressionContext) acc.getSingleExpression().getRuleContext()));
                    continue;
                }
                Object value = null;
                SingleExpressionContext exp = acc.getSingleExpression();
                // An identifier is replaced by its bound node; an unbound name, or any other
                // expression, falls back to the expression node itself.
                if (exp instanceof IdentifierExpressionContext) {
                    String text = ((IdentifierExpressionContext) exp).getInner().getText();
                    value = variables.get(text);
                }
                if (value == null) {
                    value = acc.getSingleExpression();
                }
                // A repeated key overwrites the earlier value but keeps its first position.
                rawObj.put(key, value);
            }
        }
        return rawObj;
    }

    /**
     * True when the array, after spreads are expanded and identifiers resolved, has at least one
     * object literal element.
     */
    protected boolean containsObject(ArrayLiteralExpressionContext exp) {
        List<ParserRuleContext> elements = expandElements(exp);
        List<ParserRuleContext> constObjects = elements.stream().filter(e -> e instanceof ObjectLiteralExpressionContext).collect(Collectors.toList());
        return !CollectionUtils.isEmpty(constObjects);
    }

    @Override
    public void collectArrays(ExpressionSequenceContext target) {
        // Only expression sequences at depth KIND_DECLARE are scanned; elements that are calls go
        // to visitFunctionCall and others are ignored.
        super.collectArrays(target);
        int depth = ParseTreeUtils.getDepth(target);
        if (depth != KIND_DECLARE) {
            return;
        }
        for (SingleExpressionContext argument : target.getSingleExpressions()) {
            if (argument.getRuleContext() instanceof ArgumentsExpressionContext) {
                ArgumentsExpressionContext call = (ArgumentsExpressionContext) argument.getRuleContext();
                visitFunctionCall(call);
            }
        }
    }

    /**
     * Expands one call argument: a missing argument or expression gives an empty list, a plain
     * argument gives its expression with a bound identifier replaced by its node, and a spread of
     * an array literal, direct or through a variable, gives that array's expanded elements. A
     * spread of anything else returns the ArgumentContext itself, so callers can receive that node
     * type too.
     */
    protected List expandArgument(ArgumentContext arg) {
        if (arg == null || arg.getSingleExpression() == null) {
            return Collections.emptyList();
        }
        SingleExpressionContext expression = arg.getSingleExpression();
        if (arg.getEllipsis() != null) {
            ParserRuleContext resolved = unwrapContext(expression);

            if (resolved instanceof ArrayLiteralExpressionContext) {
                return expandElements((ArrayLiteralExpressionContext) resolved);
            } else {
                return Collections.singletonList(arg);
            }
        }
        return Collections.singletonList(unwrapContext(expression));
    }

    /**
     * Same rules as expandArgument for one array element, with getOperator marking a spread; a
     * non-array spread returns the ArrayElementContext itself.
     */
    protected List expandItem(ArrayElementContext item) {
        if (item == null || item.getOperand() == null) {
            return Collections.emptyList();
        }
        SingleExpressionContext expression = item.getOperand();
        if (item.getOperator() != null) {
            ParserRuleContext resolved = unwrapContext(expression);
            if (resolved instanceof ArrayLiteralExpressionContext) {
                return expandElements((ArrayLiteralExpressionContext) resolved);
            } else {
                return Collections.singletonList(item);
            }
        }
        return Collections.singletonList(unwrapContext(expression));
    }

    /**
     * Flattens an array literal's elements, expanding nested spreads recursively, so [1, ...[2,
     * 3]] gives three literal nodes; a missing array, literal or element list gives an empty list.
     */
    protected List expandElements(ArrayLiteralExpressionContext array) {
        if (array == null || array.getArrayLiteral() == null || array.getArrayLiteral().getElementList() == null) {
            return Collections.emptyList();
        }

        List<ArrayElementContext> items = array.getArrayLiteral().getElementList().getArrayElements();
        return (List) items.stream().flatMap(item -> expandItem(item).stream()).collect(Collectors.toList());
    }

    /**
     * Flattens a call's arguments the same way: with a bound to [1, 2], f(...a, 3) gives the nodes
     * 1, 2 and 3; missing arguments give an empty list.
     */
    protected List expandCallArgs(ArgumentsExpressionContext call) {
        if (call == null || call.getArguments() == null || call.getArguments().getArguments() == null) {
            return Collections.emptyList();
        }
        return (List) call.getArguments()
                .getArguments()
                .stream()
                .flatMap(arg -> expandArgument(arg).stream())
                .collect(Collectors.toList());
    }

    /**
     * Identifiers are looked up by their text; unbound identifiers and all other expressions come
     * back unchanged.
     */
    protected ParserRuleContext unwrapContext(SingleExpressionContext expression) {
        if (expression.getRuleContext() instanceof IdentifierExpressionContext) {
            ParserRuleContext resolved = lookupVariable(expression.getText());
            if (resolved != null) {
                return resolved;
            }
        }
        return expression;
    }

    /**
     * Returns null when the name is unbound or bound to null. Example: a = (5) resolves to the
     * literal 5 node, while a = (1, 2) resolves to the two-element sequence.
     */
    protected ParserRuleContext lookupVariable(String name) {
        ParserRuleContext variable = (ParserRuleContext) variables.get(name);
        if (variable != null) {
            // a grouped expression stands for its inner sequence
            if (variable instanceof ParenthesizedExpressionContext) {
                variable = ((ParenthesizedExpressionContext) variable).getExpressionSequence();

            }

            // a sequence with a single element stands for that element
            if (variable instanceof ExpressionSequenceContext) {
                List<SingleExpressionContext> params = ((ExpressionSequenceContext) variable).getSingleExpressions();
                if (params.size() == 1) {
                    return params.get(0);
                }
            }
            return variable;
        }
        return null;
    }


    // Finds the collection name in a call on expectedPrefix whose receiver is db.name,
    // db['name'] or db.getCollection(name); null if the target has none of these forms.
    protected Object extractCollectionName(ArgumentsExpressionContext call, String expectedPrefix) {
        Object collectionName = null;
        SingleExpressionContext arrayExp = call.getSingleExpression();
        // The callee must be a member access whose member name equals expectedPrefix; its receiver
        // is then matched against the three db forms.
        if (arrayExp.getRuleContext() instanceof MemberDotExpressionContext) {
            MemberDotExpressionContext bn = (MemberDotExpressionContext) arrayExp.getRuleContext();
            if (bn.getIdentifierName().getText().equals(expectedPrefix)) {
                SingleExpressionContext rhs = bn.getSingleExpression();
                if (rhs instanceof MemberDotExpressionContext) {
                    MemberDotExpressionContext acc = (MemberDotExpressionContext) rhs;
                    // Here the "db" check is on the receiver and the name is taken from the
                    // member.
                    if (acc.getSingleExpression().getText().equals("db")) {
                        // The member identifier is not a literal node, so resolveValue returns its
                        // raw text: db.users.find with prefix find gives users.
                        collectionName = resolveValue(acc.getIdentifierName());
                    }
                } else if (rhs instanceof MemberIndexExpressionContext) {
                    MemberIndexExpressionContext acc = (MemberIndexExpressionContext) rhs;
                    // Only a literal index is accepted: db['users'] gives users after unquote,
                    // while db[name] leaves the result null.
                    if (acc.getSingleExpression().getText().equals("db") && acc.getExpressionSequence().getSingleExpression(0) instanceof LiteralExpressionContext) {
                        collectionName = unquote(acc.getExpressionSequence().getSingleExpression(0).getText());
                    }

                } else if (rhs instanceof ArgumentsExpressionContext) {
                    ArgumentsExpressionContext acc = (ArgumentsExpressionContext) rhs;
                    // The receiver text must be exactly db.getCollection; the first argument is
                    // expanded, so a variable holding the name is resolved, and a call with no
                    // argument leaves the result null.
                    if (acc.getSingleExpression().getText().equals("db.getCollection")) {
                        List args = expandArgument(acc.getArguments().getArgument(0));
                        if (!args.isEmpty()) {
                            collectionName = unquote(resolveValue((ParserRuleContext) args.get(0)));
                        }
                    }
                }
            }
        }
        return collectionName;
    }

    protected static String tokenText(TerminalNode node) {
        // A null node throws NullPointerException.
        return node.getSymbol().getText();
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        // ANTLR numbers lines from 1 and columns from 0, giving text such as ) line: 3 pos: 14.
        String text = node.getSymbol().getText()
                + " line: " + node.getSymbol().getLine()
                + " pos: " + node.getSymbol().getCharPositionInLine();
        errors.add(text);
    }

    /**
     * Returns the live list, so later errors appear in it and callers can change it.
     */
    public List getErrors() {
        return errors;
    }
}
