package t3.utils.query.tree;

/**
 * Handles GLOB-style patterns
 */
public class GlobExpr extends LikePattern {
    public GlobExpr(String pattern, Character escape) {
        super(pattern, escape, false);
        // Set after the super call, so these wildcards replace the defaults chosen there.
        wildcardMany = '*';
        wildcardOne = '?';
    }

    /**
     * Compiles the glob pattern translated to a regex.
     */
    @Override
    public java.util.regex.Pattern toPattern() {
        // Compiled without flags, so matching is case-sensitive.
        return java.util.regex.Pattern.compile(toRegex());
    }
}
