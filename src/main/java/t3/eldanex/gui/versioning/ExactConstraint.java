package t3.eldanex.gui.versioning;

import t3.utils.connman.version.LicenseDate;

/**
 * Matches the version by major and minor number; the revision is ignored.
 */
class ExactConstraint implements VersionConstraint {

    private final LicenseDate bound;

    ExactConstraint(LicenseDate bound) {
        this.bound = bound;
    }

    @Override
    public boolean matches(LicenseDate version) {
        // Which parts of the version count is decided by isSameAs; this class adds no rule of its
        // own.
        return version.isSameAs(bound);
    }
}
