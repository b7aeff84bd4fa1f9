package app.utils.settings;

import t3.utils.ad.enums.Experiment;

/**
 * The experiments (A/B variants) under the name the SQL and collection tabs use; each constant is
 * the {@link Experiment} of the same name, read with AppProperties.getValue / getVariant.
 */
public final class IdFormats {

    public static final Experiment GlobalToolbar = Experiment.GlobalToolbar;
    public static final Experiment FeatureTour = Experiment.FeatureTour;

    private IdFormats() {
    }
}
