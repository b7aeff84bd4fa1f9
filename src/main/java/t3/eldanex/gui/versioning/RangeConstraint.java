package t3.eldanex.gui.versioning;

import t3.utils.connman.version.LicenseDate;

/**
 * Matches versions from min to max, both included.
 */
class RangeConstraint implements VersionConstraint {

    private final LicenseDate min;
    private final LicenseDate max;

    RangeConstraint(LicenseDate min, LicenseDate max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean matches(LicenseDate version) {
        // isAtMost is not called for a version below min. A min after max matches nothing.
        return version.isAtLeast(min) && version.isAtMost(max);
    }
}
