/*
 * Defines A/B experiments. Each constant pairs a property key, a LicenseDate and a supplier that
 * draws a random group letter with a fixed default group. The getters return these unchanged, so
 * callers decide when to draw a group and where to store it.
 */
package t3.utils.ad.enums;

import java.util.function.Supplier;

import app.utils.Platform2;
import t3.utils.connman.version.LicenseDate;

public enum Experiment {
    GlobalToolbar("globalToolbarTestGroup", LicenseDate.of(2023, 4, 1),
            () -> Math.random() > 0.5 ? "A" : "B", "A"),
    FeatureTour("featureTourTestGroup", LicenseDate.of(2023, 4, 1),
            () -> !(Math.random() > 0.5) && !Platform2.isLinux() ? "B" : "A", "A");
    private final String propertyString;
    private final LicenseDate versionIntroduced;
    private final Supplier groupSupplier;
    private final String defaultGroup;

    Experiment(final String propertyString, final LicenseDate versionIntroduced, final Supplier groupSupplier,
               final String defaultGroup) {
        this.propertyString = propertyString;
        this.versionIntroduced = versionIntroduced;
        this.groupSupplier = groupSupplier;
        this.defaultGroup = defaultGroup;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public LicenseDate getVersionIntroduced() {
        return versionIntroduced;
    }

    public Supplier getGroupSupplier() {
        return groupSupplier;
    }

    public String getDefaultGroup() {
        return defaultGroup;
    }
}
