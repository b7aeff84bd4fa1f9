/*
 * Each factory turns an SQL pattern into a compiled java.util.regex.Pattern held as this
 * constant's value. LIKE and GLOB are translated through LikePattern and GlobExpr with an optional
 * one-character escape, while REGEXP is compiled as given. toString prints the value through the
 * shared default formatter, followed by "(REGEX)".
 */
package t3.utils.query.tree;

import java.util.regex.PatternSyntaxException;

import t3.utils.extjson.writers.FormatterContext;
import t3.utils.extjson.writers.WriterFactory;

/**
 * Wraps a MongoDB format $regex value and provides parsers/transformers of SQL regexp.
 */
public class RegexExpr extends Constant {
    private static FormatterContext formatter = WriterFactory.defaultSerializers();

    protected RegexExpr(java.util.regex.Pattern pattern) {
        super(pattern);
    }

    @Override
    public String toString() { return String.format("%s (REGEX)", formatter.format(getValue())); }

    /**
     * A null escape means no ESCAPE clause was given. A non-null escape must be exactly one
     * character, so an empty or two-character string throws.
     */
    public static RegexExpr likePattern(String pattern, String escape) {
        if (escape != null) {
            if (escape.length() != 1)
                throw new IllegalArgumentException("ESCAPE should be a single character");
            return new RegexExpr(new LikePattern(pattern, Character.valueOf(escape.charAt(0)), true).toPattern());
        }
        else {
            return new RegexExpr(new LikePattern(pattern, true).toPattern());
        }
    }

    /**
     * The pattern goes straight to Pattern.compile, so bad syntax surfaces as
     * PatternSyntaxException; any ESCAPE clause is refused.
     */
    public static RegexExpr regexpPattern(String pattern, String escape) throws PatternSyntaxException {
        if (escape != null)
            throw new IllegalArgumentException("REGEXP with ESCAPE clause is not supported");
        return new RegexExpr(java.util.regex.Pattern.compile(pattern));
    }

    /**
     * Uses the same escape check as likePattern; a null escape is passed to GlobExpr as a null
     * Character.
     */
    public static RegexExpr globPattern(String pattern, String escape) {
        if (escape != null) {
            if (escape.length() != 1)
                throw new IllegalArgumentException("ESCAPE should be a single character");
            return new RegexExpr(new GlobExpr(pattern, escape.charAt(0)).toPattern());
        }
        else {
            return new RegexExpr(new GlobExpr(pattern, null).toPattern());
        }
    }
}
