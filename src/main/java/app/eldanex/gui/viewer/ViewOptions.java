package app.eldanex.gui.viewer;

/**
 * Plain holder of six boolean flags, all false by default.
 */
public class ViewOptions {
    public boolean firstOption;
    public boolean secondOption;
    public boolean thirdOption;
    public boolean fourthOption;
    public boolean fifthOption;
    public boolean sixthOption;
}
