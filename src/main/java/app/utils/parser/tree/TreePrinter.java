/*
 * Prints a parse tree to standard output, one node per line in depth-first preorder. Each line is
 * indented by one marker per level and shows the node's text and runtime class.
 */
package app.utils.parser.tree;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.Deque;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Pair;
import org.antlr.v4.runtime.tree.ParseTree;

public final class TreePrinter {

    public static void printTree(ParserRuleContext parserRuleContext) {
        final Deque<Pair<ParseTree, Integer>> stack = new ArrayDeque<>() ;
        stack.push(new Pair<>(parserRuleContext, 0)) ;
        while (! stack.isEmpty()) {
            Pair<ParseTree, Integer> p = stack.pop() ;
            ParseTree node = p.a ;
            int depth = p.b ;
            System.out.println(Strings.repeat("|   ", depth) + "`" + node
                    .getText() + "' (" + node.getClass() + ")") ;
            // Children are pushed last to first, so the first child is popped next and source
            // order is kept. For children A and B, A and its whole subtree print before B.
            for (int i = node.getChildCount() - 1 ; i >= 0 ; i -- ) {
                stack.push(new Pair<>(node.getChild(i), depth + 1)) ;
            }
        }
        System.out.println("") ;
    }

    private TreePrinter() {}

}
