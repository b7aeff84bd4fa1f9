/*
 * Parses source text with ExprParser from its program rule and renders the tree as text, one node
 * per line. appendTree walks the tree depth-first in pre-order without recursion. Its stack holds,
 * for each depth, the siblings not yet printed. A node's children are pushed right after it
 * prints, so they come out before its remaining siblings.
 */
package app.utils.parser.tree;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 逐层解析工具，根据ParseTree生成可视化渲染的树形文本结构
 */
public final
class ParseTreeDumper {

    /**
     * 根据抽象语法树构建带可视化渲染的树形字符串
     *
     * @param source 源代码字符串
     * @return 带渲染的树形结构字符串
     */
    public static
    String dump(String source) {
        ProgramContext tree = (new ExprParser(source))
                         .getParser()
                         .program();
        
        var builder = new StringBuilder();
        appendTree(tree, builder);
        return builder.toString();
    }


    private static
    void appendTree(ParseTree tree, StringBuilder builder) {
        var root = new ArrayList<ParseTree>();
        root.add(tree);
        
        var stack = new ArrayList<List<ParseTree>>();
       
        stack.add(root);
        int level;
        while (! stack.isEmpty()) {
            var current = stack.get(stack.size() - 1);
            if (current.isEmpty()) {
                stack.remove(stack.size() - 1);
                continue;
            }
            
            // The node is taken out before the checks below, so an empty list then means it was
            // the last sibling. That decides both its own connector and the prefixes of its
            // descendants.
            var node = current.remove(0);
            var name = node.getClass()
                           .getSimpleName()
                           .replace("Context", "");
            
            // The class name loses "Context" and its first letter is lowered, e.g. AssignmentExpressionContext
            // prints as assignmentExpression.
            var first = Character.toLowerCase(name.charAt(0));
            var mark = first + name.substring(1);
            
            var prefix = "";
            for (level = 0;
                 level < stack.size() - 1;
                 level ++) {
                // Adds one column per ancestor depth: a bar while that depth still has siblings
                // left, blanks once it is used up. For a program with nodes a and b, where a holds
                // token x, the output is "'- program", "   |- a", "   |  '- x", "   '- b". The
                // leading blanks come from the root list being empty after its one node.
                prefix += stack.get(level).isEmpty() ? "   " : "|  ";
            }
            
            String prompt = current.isEmpty() ? "'- " : "|- ";
            // Token leaves print their text, because ANTLR's terminal node class name, once
            // lowered, starts with "terminal".
            builder.append(prefix)
                   .append(prompt)
                   .append(mark.startsWith("terminal") ? node.getText() : mark)
                   .append("\n");
            
            if (node.getChildCount() > 0) {
                var branch = new ArrayList<ParseTree>();
                for (level = 0; level < node.getChildCount(); level ++) {
                    branch.add(node.getChild(level));
                }
                
                stack.add(branch);
            }
        }
    }
}
