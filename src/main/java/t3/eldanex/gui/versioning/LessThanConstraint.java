package t3.eldanex.gui.versioning;

import t3.utils.connman.version.LicenseDate;

/**
 * Matches versions before the bound (major, minor and revision compared).
 */
class LessThanConstraint implements VersionConstraint {

    private final LicenseDate bound;

    LessThanConstraint(LicenseDate bound) {
        this.bound = bound;
    }

    @Override
    public boolean matches(LicenseDate version) {
        // How an equal version falls, strictly after or not, is decided by isBefore.
        return version.isBefore(bound);
    }
}
