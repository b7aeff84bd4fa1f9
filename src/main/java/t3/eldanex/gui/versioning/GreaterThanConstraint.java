package t3.eldanex.gui.versioning;

import t3.utils.connman.version.LicenseDate;

/**
 * Matches versions after the bound (major, minor and revision compared).
 */
class GreaterThanConstraint implements VersionConstraint {

    private final LicenseDate bound;

    GreaterThanConstraint(LicenseDate bound) {
        this.bound = bound;
    }

    @Override
    public boolean matches(LicenseDate version) {
        // How an equal version falls, strictly before or not, is decided by isAfter.
        return version.isAfter(bound);
    }
}
