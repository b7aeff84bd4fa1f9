package app.utils.gui;

/**
 * Disabled menu entry with fixed "Loading..." text.
 */
class LoadingPlaceholder extends MenuItem2 {

    public LoadingPlaceholder(final MenuItem2 parent) {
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
