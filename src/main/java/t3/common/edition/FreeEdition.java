/*
 * License implementation for the free edition: it reports the single FREE edition, fixed name and
 * display strings, and a status that depends only on whether the account manager currently holds
 * account details.
 */
package t3.common.edition;

import java.util.EnumSet;

import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import app.utils.Edition;

public class FreeEdition implements License {

    private final FreeEditionSingleton singleton;
    private final AccountManager accountManager = AccountManager.INSTANCE;

    public FreeEdition(final FreeEditionSingleton singleton) {
        this.singleton = singleton;
    }

    @Override
    public <V> V accept(final LicenseVisitor<V> visitor) {
        return visitor.visit(this);
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.of(Edition.FREE);
    }

    @Override
    public LicenseStatus getStatus() {
        // No account details means not logged in; otherwise the free license is always active.
        if (accountManager.getAccountDetails() == null) {
            return LicenseStatus.notLoggedIn();
        }
        return LicenseStatus.active("Studio 3T Free License.");
    }

    @Override
    public String toString() {
        return "free";
    }

    @Override
    public String getName() {
        return "FREE_LICENSE";
    }

    @Override
    public String getDisplayName() {
        return "Studio 3T Free";
    }

    @Override
    public String getDisplayInfoString() {
        return getDisplayName();
    }


    @Override
    public String toCrashReportEditionFieldText() {
        return toString();
    }
}
