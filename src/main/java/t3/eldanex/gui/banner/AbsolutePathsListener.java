/*
 * Implements TimeLimitedLicense with four boolean flags that chained setters change, and
 * ItemContext builds instances of it to feed NotificationFactory when it previews license banners.
 * Apart from the flag getters, getEditions and isAutoRenewing (always false), every accessor
 * returns null, so code reading this object can rely only on the flags and the fixed edition set.
 */
package t3.eldanex.gui.banner;

import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.TimeLimitedLicense;
import app.utils.Edition;

class AbsolutePathsListener implements TimeLimitedLicense {

    /**
     * Defaults to true, so a fresh instance counts as a subscription and licenseExpiringSoon picks
     * the "Your license will expire" wording; setSubscription(false) switches it to the
     * update-period wording.
     */
    private boolean subscription = true;
    private boolean nonCommercial = false;
    private boolean projectLicense = false;
    private boolean evaluation = false;

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public String getDisplayInfoString() {
        return null;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return null;
    }

    /**
     * Fixed to CORE; no setter changes it.
     */
    @Override
    public EnumSet getEditions() {
        return EnumSet.of(Edition.CORE);
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return null;
    }

    @Override
    public LicenseStatus getStatus() {
        return null;
    }

    @Override
    public LocalDate getValidUntil() {
        return null;
    }

    @Override
    public boolean isAutoRenewing() {
        return false;
    }

    @Override
    public boolean isSubscription() {
        return subscription;
    }

    /**
     * Each setter returns this, so a flag can be set inside an argument expression, as in new
     * AbsolutePathsListener().setSubscription(false).
     */
    public AbsolutePathsListener setSubscription(boolean subscription) {
        this.subscription = subscription;
        return this;
    }

    @Override
    public boolean isEvaluation() {
        return evaluation;
    }

    public AbsolutePathsListener setEvaluation(boolean evaluation) {
        this.evaluation = evaluation;
        return this;
    }

    @Override
    public boolean isNonCommercial() {
        return nonCommercial;
    }

    public AbsolutePathsListener setNonCommercial(boolean nonCommercial) {
        this.nonCommercial = nonCommercial;
        return this;
    }

    @Override
    public boolean isProjectLicense() {
        return projectLicense;
    }

    public AbsolutePathsListener setProjectLicense(boolean projectLicense) {
        this.projectLicense = projectLicense;
        return this;
    }

}
