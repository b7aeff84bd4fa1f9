/*
 * Tests whether a single LicenseDate version satisfies a parsed constraint.
 */
package t3.eldanex.gui.versioning;

import t3.utils.connman.version.LicenseDate;

public interface VersionConstraint {
    boolean matches(LicenseDate version);

}
