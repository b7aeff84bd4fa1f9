package app.utils;

/**
 * The features (AppFeature constants, see {@link Feature}) under the name the result panels use
 * for the feature they show.
 */
public final class PanelType extends Feature {

    private PanelType() {
    }
}
