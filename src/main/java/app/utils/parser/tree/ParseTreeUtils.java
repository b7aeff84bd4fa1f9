/*
 * Helpers that turn parse-tree nodes back into text and inspect object literals. contextToString2
 * rebuilds a node's text from its leaves with single spaces between them. getSourceText prefers
 * the exact slice of the original source and falls back to contextToString2 when the token indices
 * do not fit. getDepth counts ancestors. getAccessors and getAccessorBindings pick the
 * PropertyExpressionAssignmentContext entries out of an object literal, and the latter pairs each
 * one with the source text that follows it.
 */
package app.utils.parser.tree;

import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.apache.commons.lang3.StringEscapeUtils;
import org.pmw.tinylog.Logger;

public class ParseTreeUtils {

	/**
	 * quotes only affects FunctionExpressionContext nodes met in this walk, which are wrapped in
	 * double quotes with ECMAScript escaping; nested calls always pass false. ctx.children is
	 * iterated directly, so ctx must have children.
	 */
	public static String contextToString2(ParserRuleContext ctx, boolean quotes) {
		Deque<ParseTree> queue = new ArrayDeque<>();

		for (ParseTree child : ctx.children) {
			queue.addLast(child);
		}

		List<String> children = new ArrayList<>();

		// Nodes are taken from the back, so the collected parts come out reversed
		while (!queue.isEmpty()) {
			// removeLast makes the deque a stack, so the tree is visited right to left, depth
			// first. For example, with children [a, b] and b = [c, d]: b pops and pushes c and d,
			// then d, c and a are added, and the final reversal gives "a c d".
			ParseTree child = queue.removeLast();
			if (child == null) {
				continue;
			}
			if (child instanceof UnaryMinusExpressionContext) {
				UnaryMinusExpressionContext e = (UnaryMinusExpressionContext) child;
				// The minus is joined to its operand without a space, and only getOperand's
				// subtree is rendered.
				children.add("-" + contextToString2(e.getOperand(), false));
			} else if (child instanceof NumericLiteralContext) {
				// A numeric literal is kept as one part through getText instead of being split
				// into its leaves.
				children.add(child.getText());
			} else if (child instanceof TerminalNode) {
				String symbol = ((TerminalNode) child).getSymbol().getText();
				children.add(symbol);
			} else if (child instanceof FunctionExpressionContext) {
				String substring = contextToString2((ParserRuleContext) child, false);
				if (quotes) {
					children.add("\"" + StringEscapeUtils.escapeEcmaScript(substring) + "\"");
				} else {
					children.add(substring);
				}
			} else if (child instanceof ParserRuleContext) {
				ParserRuleContext parserRuleContext = (ParserRuleContext) child;
				// A rule node without children cannot be expanded, so it is only logged and
				// skipped.
				if (parserRuleContext.children == null) {
					Logger.warn(parserRuleContext.getText());
					continue;
				}
				for (ParseTree parseTree : parserRuleContext.children) {
					queue.addLast(parseTree);
				}
			} else {
				// Any other node type is logged and left out of the result.
				Logger.warn(child.getText());
			}
		}

		// Reversing restores source order, because the parts were collected right to left.
		String result = String.join(" ", Lists.reverse(children));
		Logger.debug(ctx.getText() + " --> " + result);
		return result;
	}

	/**
	 * Returns the exact source characters the node spans. The stop index is inclusive, so start 4
	 * and stop 9 give substring(4, 10), which is six characters.
	 */
	public static String getSourceText(ParserRuleContext ctx, String source) {
		int start = ctx.getStart().getStartIndex();
		int stop = ctx.getStop().getStopIndex();
		// Negative indices or a stop before the start mean the tokens do not map into source, so
		// the spaced leaf rendering with quoted functions is returned instead.
		if (start < 0 || stop < 0 || stop < start || stop > source.length()) {
			Logger.warn("Subindexing failed. Using contextToString()");
			return contextToString2(ctx, true);
		} else {
			return source.substring(start, stop + 1);
		}
	}

	/**
	 * Counts ctx itself plus each ancestor up to the root: a root gives 1, its child gives 2, and
	 * null gives 0.
	 */
	public static int getDepth(ParserRuleContext ctx) {
		int first = 0;
		while (ctx != null) {
			first++;
			ctx = ctx.getParent();
		}
		return first;
	}

	/**
	 * ctx.getExpr() is dereferenced, so it must not be null; a null item list gives an empty list
	 * rather than null.
	 */
	public static List<PropertyExpressionAssignmentContext> getAccessors(ObjectLiteralExpressionContext ctx) {
		List<PropertyAssignmentContext> items = ctx.getExpr().getItems();
		if (items == null) {
			return Collections.emptyList();
		}
		// Keeps only items whose rule context is a PropertyExpressionAssignmentContext, and drops the rest without a
		// warning.
		return items.stream().map(RuleContext::getRuleContext)
				.filter(PropertyExpressionAssignmentContext.class::isInstance)
				.map(PropertyExpressionAssignmentContext.class::cast)
				.collect(Collectors.toList());
	}

	/**
	 * Result entries follow item order. A skipped item adds no entry but still marks where the
	 * previous item's text ends. The accessor's second child is cast to TerminalNode, so it must
	 * be a token.
	 */
	public static List<NamedBinding> getAccessorBindings(ObjectLiteralExpressionContext ctx, String source) {
		List<PropertyAssignmentContext> items = ctx.getExpr().getItems();
		if (items == null) {
			return Collections.emptyList();
		}
		List<NamedBinding> result = new ArrayList<>(items.size());
		for (int i = 0; i < items.size(); i++) {
			PropertyAssignmentContext item = items.get(i);
			RuleContext ruleContext = item.getRuleContext();
			if (!(ruleContext instanceof PropertyExpressionAssignmentContext)) {
				Logger.warn("Getter / Setter properties ignored");
				continue;
			}
			PropertyExpressionAssignmentContext ac = (PropertyExpressionAssignmentContext) ruleContext;
			// For the last item the slice ends at the stop index of ctx's last token, exclusive,
			// so that token is left out. For example, child 1 stopping at 10 and the next item
			// starting at 20 give characters 11 to 19.
			boolean end = (i + 1) >= items.size();
			// Source text from after the accessor's second child up to the next property or the class end
			String binding = source.substring(((TerminalNode) ac.getChild(1)).getSymbol().getStopIndex() + 1,
					end ? ctx.getStop().getStopIndex() : items.get(i + 1).getStart().getStartIndex());
			result.add(new NamedBinding(ac, binding));
		}
		return result;
	}
}
