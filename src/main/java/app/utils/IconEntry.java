package app.utils;

import org.eclipse.swt.graphics.Image;

/**
 * Model object containing all data needed to show an entry in a table/tree with an image.
 */
public class IconEntry {
    /**
     * Holds the icon, label and hint as given; the constructor copies nothing and checks nothing
     * for null.
     */
    protected final Image icon;
    protected final String label;
    protected final String hint;

    public IconEntry(Image icon, String label, String hint) {
        this.icon = icon;
        this.label = label;
        this.hint = hint;
    }

    public Image getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }
}
