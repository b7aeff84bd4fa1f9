/*
 * A tree child whose text is always "Loading..." and whose isActive always returns false.
 */
package app.utils.gui;

class LoadingPlaceholder extends LazyTreeItem {

    public LoadingPlaceholder(final LazyTreeItem parent) {
        super(parent);
    }

    @Override
    public String getText() {
        return "Loading...";
    }

    @Override
    public boolean isActive() {
        return false;
    }

}
