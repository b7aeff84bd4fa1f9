/*
 * Models a dotted shell path such as db.users as a chain of segments, each holding one name, its
 * character offset in the source and a link to the segment on its left. Chains are built three
 * ways: by scanning plain text backwards from a cursor, by walking lexer tokens backwards, or by
 * resolving parse-tree contexts. For contexts, resolveContext dispatches on the context type and
 * recurses through targets, so the leftmost name becomes the root. Every builder sorts names by
 * start offset and links them left to right, so it returns the rightmost segment, and prefixAt
 * then cuts that name at the cursor.
 */
package app.utils.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.IntPredicate;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.pmw.tinylog.Logger;

import app.utils.parser.tree.ExpressionSequenceContext;
import app.utils.parser.tree.ArgumentsContext;
import app.utils.parser.tree.MemberDotExpressionContext;
import app.utils.parser.tree.PrefixedPropertyAssignmentContext;
import app.utils.parser.tree.LiteralExpressionContext;
import app.utils.parser.tree.MemberIndexExpressionContext;
import app.utils.parser.tree.IdentifierContext;
import app.utils.parser.tree.KeywordContext;
import app.utils.parser.tree.IdentifierExpressionContext;
import app.utils.parser.tree.ArgumentsExpressionContext;
import app.utils.parser.tree.SourceElementContext;
import app.utils.parser.tree.IdentifierNameContext;
import app.utils.parser.tree.ReservedWordContext;

/**
 * A NameSegment carries the name (but not the namespace) of a collection or db,
 * and may have a parent segment for further composition.
 *
 */
public class NameSegment {

    /**
     * Text of this one path element, without the names of its parents.
     */
    private String name;
    /**
     * Character index in the source where name starts; prefixAt uses it to map a cursor location
     * into the name.
     */
    private int offset;
    /**
     * The segment to the left in the dotted path; null for the root.
     */
    private NameSegment parent;

    public NameSegment(final String name,
                       final int offset,
                       final NameSegment parent) {
        this.name = name;
        this.offset = offset;
        this.parent = parent;
    }

    public String prefixAt(final int location) {
        // Example: name 'users' at offset 10 gives 'use' for location 13, the whole name for
        // location 15 or beyond, and '' for any location before 10.
        final int normalizedOffset = location - offset;
        if (normalizedOffset > name.length()) {
            return name;
        } else if (normalizedOffset < 0) {
            return "";
        }
        return name.substring(0, normalizedOffset);
    }

    public String getName() {
        return this.name;
    }

    public int getOffset() {
        return offset;
    }

    public NameSegment getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isTopLevel() {
        final NameSegment name = getParent();
        return name == null || name.isTopLevel();
    }

    /**
     * Follows parent links up to the segment with no parent, which is the leftmost name of the
     * path.
     */
    public NameSegment getRootSegment() {
        NameSegment root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /**
     * Returns the path of this segment,
     * starting with the root of the composition and leading to this segment.
     *
     * @return the path
     */
    public List<NameSegment> getPath() {
        // Each parent is inserted at index 0, so for a chain users then db the list ends as [db,
        // users]; the caller gets a read-only view.
        final List list = new Stack();
        NameSegment composite = this;
        list.add(0, composite);
        while (composite.getParent() != null) {
            composite = composite.getParent();
            list.add(0, composite);
        }
        return Collections.unmodifiableList(list);
    }

    public NameSegment copy() {
        // Always yields a LeafNameSegment with the same name, offset and parent, whatever the
        // subclass of this segment; the parent chain is shared, not duplicated.
        return new LeafNameSegment(getName(), getOffset(), getParent());
    }

    /**
     * Accepts any character that can begin or continue a Java identifier, such as letters, digits,
     * '_' and '$'; callers test '#' separately.
     */
    private static final IntPredicate identifierPredicate
            = c -> Character.isJavaIdentifierStart(c)
            || Character.isJavaIdentifierPart(c);


    /**
     * Transform a dot-syntax text into path.
     *
     * @param text    the dot-syntax text
     * @param prefix  the prefix to apply for the last path name
     * @param xOffset the offset at which the text ends
     * @return the path
     */
    public static NameSegment fromText(final String text,
                                       final String prefix,
                                       final int xOffset) {
        // Source offset of the leftmost character of the name being read; -1 means that name was
        // already stored.
        int startIdx = xOffset;
        StringBuilder currentName = new StringBuilder();
        // Names keyed by their start offset; sorting the keys later restores left-to-right order.
        Map names = new HashMap<>();
        int dotCodePoint = Character.codePointAt(".", 0);
        // Scans from the end of the text toward its start, so names are collected right to left.
        for (int i = text.length() - 1; i >= 0; i--) {
            int codePoint = text.codePointAt(i);
            // A skipped whitespace character does not close the current name, so characters on
            // either side of it are joined into one name.
            if (Character.isWhitespace(codePoint)) {
                // Whitespace is skipped.
                continue;
            }
            if (identifierPredicate.test(codePoint)
                    || Character.toString(codePoint).equals("#")) {
                // The path still contains the path name.
                // We append the name to the current path name.
                currentName.insert(0, Character.toChars(codePoint));
                // The text's last character sits just before xOffset, so index i maps to xOffset -
                // (length - i); for 'db.users' ending at 20, 'u' at index 3 gets offset 15.
                startIdx = xOffset - (text.length() - i);
            } else {
                if (startIdx >= 0) {
                    // This name is done, put it in the set.
                    final String name = currentName.toString();
                    // For 'db.' ending at 20, the dot first stores an empty name at 20, then 'db'
                    // is stored at 17, giving db followed by an empty last segment.
                    names.put(startIdx, name);
                    startIdx = -1; // don't store it.
                    currentName = new StringBuilder();
                }
                if (codePoint != dotCodePoint) {
                    // something in the middle is not supported.
                    break;
                }
                // Otherwise, it's a dot and we continue looking for names.
            }
        }
        // Stores the leftmost name still open when the scan ends; an empty text still stores '' at
        // xOffset, yielding one segment whose name is only the prefix.
        if (startIdx >= 0) {
            names.put(startIdx, currentName.toString());
        }

        List offsets = new ArrayList(names.keySet());
        Collections.sort(offsets);

        NameSegment path = null;
        for (int i = 0; i < offsets.size(); i++) {
            final Integer offset = (Integer) offsets.get(i);
            String name = (String) names.get(offset);
            // Only the rightmost name gets the prefix, trimmed by identifierPrefix to its leading
            // identifier characters, so a prefix 'ers(' adds 'ers'.
            if (i == offsets.size() - 1) {
                name += identifierPrefix(prefix);
            }
            // Each new segment takes the previous one as parent, so the loop ends on the rightmost
            // segment with the leftmost as root.
            path = new LeafNameSegment(name, offset, path);
        }
        return path;
    }

    /**
     * Create a namespace from the given scanner tokens.
     *
     * @param tokenStream the token stream
     * @param startToken  the token at which the search starts
     * @param xOffset     the cursor offset
     * @return the path
     */
    public static NameSegment fromTokens(final CommonTokenStream tokenStream,
                                         final Token startToken,
                                         final int xOffset) {
        // Offset of the name being collected, taken from token start indexes; -1 once that name is
        // stored.
        int startIdx = xOffset;

        String currentName = "";
        Map names = new HashMap<>();
        // Tracks whether the leftmost token taken into the path is a dot; a token that stops the
        // scan does not change it.
        boolean endsWithDot = false;

        // Walks tokens from startToken back to the first token of the stream, stopping early at
        // any token that is neither a name, a dot nor type 133.
        for (int tokenIndex = startToken.getTokenIndex();
             tokenIndex >= 0;
             --tokenIndex) {
            final Token token = tokenStream.get(tokenIndex);
            // Each token is judged by the text TokenText.textBeforeOffset gives for it relative to
            // xOffset, not by its full text.
            final String text = TokenText.textBeforeOffset(token, xOffset);

            // Tokens of type 133 close the current name but neither stop the scan nor count as a
            // dot, and startIdx is left as it is.
            if (token.getType() == 133) {
                if (!currentName.isEmpty()) {
                    // Tokens of this type break name continuation.
                    // So we store the name.
                    names.put(startIdx, currentName);
                    currentName = "";
                }
                endsWithDot = false;
            } else if (text.chars().allMatch(identifierPredicate) || text.equals("#")) {
                // The path still contains the path name.
                // We append the name to the current path name.
                currentName = text + currentName;
                // The name's offset becomes the start of the leftmost token merged into it.
                startIdx = token.getStartIndex();
                endsWithDot = false;
            } else {
                // The containsKey check keeps a name already stored at this offset by the type 133
                // branch from being overwritten.
                if (startIdx >= 0 && !names.containsKey(startIdx)) {
                    // This name is done, put it in the set.
                    names.put(startIdx, currentName);
                    startIdx = -1; // don't store it.
                    currentName = "";
                }
                if (!text.equals(".")) {
                    // something in the middle is not supported.
                    break;
                }
                // text is a dot...
                endsWithDot = true;
                // don't break now,
                // since we want to get the name prefix before the dot.
            }
        }
        // Stores the leftmost name still open when the scan runs out of tokens, unless that offset
        // already holds one.
        if (startIdx >= 0 && !names.containsKey(startIdx)) {
            names.put(startIdx, currentName);
        }

        List offsets = new ArrayList(names.keySet());
        Collections.sort(offsets);

        NameSegment path = null;

        // When the leftmost scanned token is a dot, as in a path that starts with '.', no segment
        // is built and null is returned.
        if (!endsWithDot) {
            // We take the text informations from the keys.
            String currentSuffix = TokenText.textAfterOffset(startToken, xOffset);
            if (currentSuffix.isBlank() && currentSuffix.length() != 0) {
                /* We don't let blank spaces
                 * to be considered at the start of a name.
                 */
                currentSuffix = "";
            } else if (currentSuffix.isEmpty()
                    && tokenStream.size() - 1 > startToken.getTokenIndex() + 1) {
                // Reached when nothing of the start token follows the cursor and a next token
                // exists that is not the final one of the stream; that token then supplies the
                // suffix.
                final Token nextToken = tokenStream.get(startToken.getTokenIndex() + 1);
                final String nextTokenText = nextToken.getText();
                // A next token of type 131 is used whole; any other type contributes only its
                // leading identifier characters.
                if (nextToken.getType() == 131) {
                    currentSuffix = nextTokenText;
                } else {
                    // Only the identifier part of the next token is used.
                    currentSuffix = identifierPrefix(nextToken.getText());
                }
            }

            for (int i = 0; i < offsets.size(); i++) {
                final Integer offset = (Integer) offsets.get(i);
                String name = (String) names.get(offset);
                // Only the rightmost name receives the suffix; earlier names keep their collected
                // text.
                if (i == offsets.size() - 1) {
                    // Last path element.
                    name += currentSuffix;
                }
                path = new LeafNameSegment(name, offset, path);
            }
        }
        return path;
    }

    public static NameSegment fromContext(final ParserRuleContext context,
                                          final int xOffset) {
        // xOffset acts as the cursor that decides which partial selectors, calls and index
        // accesses are kept.
        return resolveContext(context, xOffset);
    }

    /**
     * Creates the path of the given statement.
     * Returns null if no path can be resolved
     * or if it cannot be parsed.
     *
     * @param statement the statement context
     */
    public static NameSegment fromStatement(final SourceElementContext statement) {
        NameSegment namespace = null;
        try {
            ParserRuleContext context = statement;
            while (context != null && namespace == null) {
                // Descends through the first child rule context at each level and returns the
                // first level that resolves to a path. The selector offset is Integer.MAX_VALUE,
                // so every cursor check in the helpers passes and whole selectors are taken.
                context = context.getRuleContext(ParserRuleContext.class, 0);
                if (context != null) {
                    namespace = resolveContext(context, Integer.MAX_VALUE);
                }
            }
        } catch (Exception e) {
            // Any exception from the descent is logged with the statement text and turned into a
            // null result.
            Logger.warn("Failed to extract component from the given context: "
                    + statement.getText(), e);
            return null;
        }
        return namespace;
    }

    /**
     * Collects leading identifier characters and stops at the first other one, so 'users.find'
     * gives 'users' and '(x' gives ''.
     */
    private static String identifierPrefix(final String string) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < string.length()) {
            int c = string.codePointAt(i);
            if (identifierPredicate.test(c)) {
                builder.append(string.charAt(i));
            } else {
                break;
            }
            ++i;
        }
        return builder.toString();
    }

    // ========
    // CONTEXT HELPERS

    private static NameSegment resolveContext(final ParserRuleContext context,
                                              final int selectorOffset) {
        // Context types not listed below resolve to null, which also makes the dot, call and index
        // builders return null for them.
        NameSegment componentPath = null;

        // Identifier, keyword and reserved-word contexts carry no path of their own, so resolution
        // moves up to the enclosing context.
        if (context instanceof IdentifierNameContext
                || context instanceof IdentifierContext) {
            // skip
            componentPath = resolveContext(context.getParent(), selectorOffset);
        } else if (context instanceof KeywordContext) {
            componentPath = resolveContext(context.getParent(), selectorOffset);
        } else if (context instanceof ReservedWordContext) {
            componentPath = resolveContext(context.getParent(), selectorOffset);
        } else if (context instanceof IdentifierExpressionContext) {
            componentPath = fromIdentifier((IdentifierExpressionContext) context, selectorOffset);
        } else if (context instanceof MemberDotExpressionContext) {
            componentPath = fromDotCall((MemberDotExpressionContext) context, selectorOffset);
        } else if (context instanceof ArgumentsExpressionContext) {
            componentPath = fromParenSegment((ArgumentsExpressionContext) context, selectorOffset);
        } else if (context instanceof MemberIndexExpressionContext) {
            componentPath = fromIndexAccess((MemberIndexExpressionContext) context, selectorOffset);
        } else if (context instanceof PrefixedPropertyAssignmentContext) {
            componentPath = fromDotPrefix((PrefixedPropertyAssignmentContext) context, selectorOffset);
        } else if (context instanceof LiteralExpressionContext) {
            componentPath = fromEmpty((LiteralExpressionContext) context, selectorOffset);
        }
        return componentPath;
    }

    private static NameSegment fromIdentifier(final IdentifierExpressionContext context,
                                              final int selectorOffset) {
        NameSegment componentPath = null;
        // Only an identifier expression with a single child and the cursor at or after its start
        // is resolved; otherwise the result is null.
        if (context.getChildCount() == 1
                && selectorOffset >= context.getStart().getStartIndex()) {
            Token token = startToken(context.getInner());
            CharStream input = token.getInputStream();
            String currentName = token.getText();
            int startIdx = token.getStartIndex();
            Map names = new HashMap<>();
            boolean endsWithDot = false;

            // Walks the raw input one character at a time leftward from just before the
            // identifier, prepending characters to the name being built.
            for (int i = token.getStartIndex() - 1; i >= 0; i--) {
                String text = input.getText(new Interval(i, i));
                // endsWithDot is cleared here, so input 'x .users' still returns a path of just
                // 'users'.
                if (text.equals(" ")) {
                    // The path has a space, not supported.
                    endsWithDot = false;
                    break;
                }
                if (text.chars().allMatch(identifierPredicate)
                        || text.equals("#")) {
                    // The path still contains the path name.
                    // We append the name to the current path name.
                    currentName = text + currentName;
                    // startIdx counts down with every character, name or dot, so it always points
                    // at the leftmost character scanned.
                    startIdx -= text.length();
                    endsWithDot = false;
                } else {
                    if (startIdx >= 0) {
                        // This name is done, put it in the set.
                        names.put(startIdx, currentName);
                        currentName = "";
                    }
                    if (!text.equals(".")) {
                        // something in the middle is not supported.
                        break;
                    }
                    // otherwise, it's a dot and we continue looking for names.
                    startIdx -= text.length();
                    endsWithDot = true;
                }
            }
            // The leftmost name is stored only if it has characters; for 'db.users' with 'users'
            // at 3, this stores 'db' at 0 beside 'users' at 3, giving db then users.
            if (!currentName.equals("")) {
                // Assign the last name to the start path
                names.put(startIdx, currentName);
            }

            List offsets = new ArrayList(names.keySet());
            Collections.sort(offsets);

            // A leftmost dot gives null, for example '(.users', where the scan stops at '(' after
            // the dot set endsWithDot.
            if (!endsWithDot) {
                // We take the text informations from the keys.
                for (int i = 0; i < offsets.size(); i++) {
                    final Integer offset = (Integer) offsets.get(i);
                    String name = (String) names.get(offset);
                    componentPath = new LeafNameSegment(name, offset, componentPath);
                }
            }
        }
        return componentPath;
    }

    private static NameSegment fromDotCall(final MemberDotExpressionContext context,
                                           final int selectorOffset) {
        NameSegment componentPath = null;
        // The target on the left of the dot is resolved first; without it no segment is made for
        // the selector.
        NameSegment namespace = resolveContext(context.getTarget(), selectorOffset);
        if (namespace != null) {
            IdentifierNameContext path = context.getSelector();
            // Tokens of type 18 and 30 are looked up by number; a type 30 token makes the child
            // name start with '#' and its offset move back one character.
            TerminalNode dot = context.getToken(18, 0);
            boolean hasHashUnary = context.getToken(30, 0) != null;
            // First case: a selector whose token findSymbol can locate, with the cursor at or
            // after the selector start.
            if (path != null
                    && selectorOffset >= path.getStart().getStartIndex()
                    && findSymbol(path) != null) {
                Token token = findSymbol(path);
                int xOffset = token.getStartIndex();

                String childName = token.getText();
                if (hasHashUnary) {
                    childName = "#" + childName;
                    xOffset--; // -1 from the # char
                }

                componentPath = new LeafNameSegment(
                        childName, xOffset, namespace);
            } else if (path != null
                    && path.getLiteral() != null
                    && selectorOffset > path.getStart().getStartIndex()) {
                // Reached when findSymbol found no token but the selector has a literal and the
                // cursor is past its start; the literal's first token names the child.
                Token token = path.getLiteral().getStart();
                int xOffset = token.getStartIndex();

                String childName = token.getText();
                if (hasHashUnary) {
                    childName = "#" + childName;
                    xOffset--; // -1 from the # char
                }

                componentPath = new LeafNameSegment(
                        childName, xOffset, namespace);
            } else if (selectorOffset > dot.getSymbol().getStopIndex()) {
                /* If there's no name, the selector offset decides
                 * if it must be added to the path or not.
                 */
                int xOffset = selectorOffset;

                String childName = "";
                // With a type 30 token the empty child becomes '#' placed one character before the
                // cursor.
                if (hasHashUnary) {
                    childName = "#";
                    xOffset--; // -1 from the # char
                }

                componentPath = new LeafNameSegment(
                        childName, xOffset, namespace);
            }
        }
        return componentPath;
    }

    private static NameSegment fromParenSegment(final ArgumentsExpressionContext context,
                                                final int selectorOffset) {
        NameSegment componentPath = null;
        // Only a LeafNameSegment target can be turned into a call; any other resolved segment, or
        // none, gives null.
        final NameSegment parent = resolveContext(context.getTarget(), selectorOffset);
        if (parent instanceof LeafNameSegment) {
            ArgumentsContext pathContext = context.getArrayLiteral();
            if (pathContext != null
                    && selectorOffset > pathContext.getStart().getStartIndex()) {
                final String name = parent.getName();
                final int xOffset = parent.getOffset();
                final NameSegment originalParent = parent.getParent();
                // The call node replaces the leaf rather than nesting under it: it keeps the
                // leaf's name, offset and parent, adds the arguments context, and is only made
                // once the cursor is past the arguments start.
                componentPath = new CallNode(
                        name, xOffset, originalParent, pathContext);
            }
        }
        return componentPath;
    }

    private static NameSegment fromIndexAccess(final MemberIndexExpressionContext accessContext,
                                               final int selectorOffset) {
        IndexNode componentPath = null;
        final NameSegment parent = resolveContext(accessContext.getTarget(),
                selectorOffset);
        if (parent instanceof LeafNameSegment) {
            ExpressionSequenceContext indexContext = accessContext.getIndex();
            if (indexContext != null
                    && selectorOffset > indexContext.getStart().getStartIndex()) {
                final String name = parent.getName();
                final int xOffset = parent.getOffset();
                final NameSegment originalParent = parent.getParent();
                // Same replacement as for calls, keeping the index expression; the cursor must be
                // past the start of the index.
                componentPath = new IndexNode(
                        name, xOffset, originalParent, indexContext);
            }
        }
        return componentPath;
    }

    private static NameSegment fromDotPrefix(final PrefixedPropertyAssignmentContext context,
                                             final int selectorOffset) {
        NameSegment namespace = null;
        Token token = startToken(context.getModifier());
        TerminalNode dot = context.getDot();
        if (token != null && dot != null) {
            // The offset moves back one to cover the dot, so a modifier token 'x' at 5 with dot
            // text '.' gives a root segment '.x' at 4.
            int xOffset = token.getStartIndex() - 1;
            // -1 from the . char
            namespace = new LeafNameSegment(dot.getText() + token.getText(),
                    xOffset, null);
        }
        return namespace;
    }

    private static NameSegment fromEmpty(final LiteralExpressionContext context,
                                         final int selectorOffset) {
        // The literal itself is ignored; the result is a parentless empty segment at the selector
        // offset.
        return new EmptyNameSegment(selectorOffset, null);
    }


    /**
     * Looks for the selector token in a fixed order: modifier, then string literal, then
     * identifier, and finally the first child of a literal expression if that child is a token;
     * otherwise null.
     */
    private static Token findSymbol(final IdentifierNameContext pathExpressionContext) {
        if (pathExpressionContext.getModifier() != null) {
            return startToken(pathExpressionContext.getModifier());
        } else if (pathExpressionContext.getLiteral() != null) {
            if (pathExpressionContext.getLiteral().getStringLiteral() != null) {
                return pathExpressionContext.getLiteral().getStringLiteral().getSymbol();
            } else if (pathExpressionContext.getLiteral().getIdentifier() != null) {
                return pathExpressionContext.getLiteral().getIdentifier().getSymbol();
            } else if (pathExpressionContext.getLiteral().getExpression() != null) {
                ParseTree expression = pathExpressionContext.getLiteral().getExpression().getChild(0);
                if (expression instanceof TerminalNode) {
                    return ((TerminalNode) expression).getSymbol();
                }
            }
        }
        return null;
    }

    private static Token startToken(final IdentifierContext context) {
        // Returns null for an absent identifier context, letting callers pass optional children
        // directly.
        if (context == null) {
            return null;
        }
        return context.getStart();
    }
    // CONTEXT HELPERS
    // ========
}
