/*
 * Matches a styled node when its type is assignable to targetType and, if ancestorType is set,
 * some ancestor's type is assignable to ancestorType. A null type skips that check.
 */
package t3.utils.gui.theming;

class RuleMatcher implements ThemeMatcher {

    final Class targetType;
    final Class ancestorType;
    final Theme theme;

    RuleMatcher(final Theme theme, final Class targetType, final Class ancestorType) {
        this.theme = theme;
        this.targetType = targetType;
        this.ancestorType = ancestorType;
    }

    @Override
    public boolean matches(final StyledNode element) {
        if ((targetType != null) && (!targetType.isAssignableFrom(element.getType())))
            return false;
        if (ancestorType != null) {
            // The search starts at the parent, so the element itself never satisfies the ancestor
            // condition.
            StyledNode node = element.getParent();
            while (node != null) {
                if (ancestorType.isAssignableFrom(node.getType()))
                    return true;
                node = node.getParent();
            }
            return false;
        }
        return true;
    }

}
