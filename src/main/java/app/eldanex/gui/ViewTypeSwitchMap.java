/*
 * Array indexed by NodeKind ordinal: VIEW gives 1, BUCKET 2, and every other kind 0; a constant
 * missing at run time keeps its slot at 0.
 */
package app.eldanex.gui;

/* Maps node kinds to switch case numbers */
class ViewTypeSwitchMap {

    static final int[] NODE_KIND_CASES = new int[NodeKind.values().length];

    static {
        try {
            NODE_KIND_CASES[NodeKind.VIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            NODE_KIND_CASES[NodeKind.BUCKET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
