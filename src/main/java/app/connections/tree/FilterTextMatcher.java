/*
 * Reads the filter box's text as a lower-cased match string, treating absent text as empty, so
 * hasText is true only for non-empty input.
 */
package app.connections.tree;

import app.utils.gui.FilterTextBox;

class FilterTextMatcher implements TextMatcher {
    final FilterTextBox textBox;
    final FilteredTreeContentProvider listener;

    FilterTextMatcher(FilteredTreeContentProvider treeProvider, FilterTextBox textBox) {
        this.listener = treeProvider;
        this.textBox = textBox;
    }

    @Override
    public boolean hasText() {
        return !getLowerText().isEmpty();
    }

    @Override
    public String getLowerText() {
        return textBox.getOptionalText().map(String::toLowerCase).orElse("");
    }

}
