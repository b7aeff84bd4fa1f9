package app.utils;

/**
 * The licensed product features under the name the data masking and saved query code use.
 * The constants are those of {@link Feature}, i.e. AppFeature values.
 */
public final class LicensedFeature extends Feature {

    private LicensedFeature() {
    }
}
