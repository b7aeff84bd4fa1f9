/*
 * Lists three tab kinds: top-level tabs, stages and results tabs.
 */
package app.utils.gui;

public enum TabKind{
    TOP_LEVEL_TAB, STAGES, RESULTS_TAB   
}
