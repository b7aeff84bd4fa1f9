/*
 * Shows how many fields an import target masks, or "N/A" for licences outside the allowed set.
 */
package app.utils.export.jsonimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.common.license.License;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import app.utils.AppInfo;
import app.utils.TextUtils2;

class MaskedFieldsLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {

        License currentLicense = AppInfo.getLicense();

        // Shows "N/A" unless the current licence is trial-only or AppInfo.getLicense() is
        // enterprise.
        if (!AppInfo.getCurrentLicense().isTrialOnly() && !currentLicense.isEnterprise()) {
            return "N/A";
        }

        ImportTarget importTarget = (ImportTarget) element;
        ConfigNode config = importTarget.getDmUnit().getMapping();

        // No mapping counts as zero masked fields; otherwise the count is followed by the
        // pluralized word "field".
        if (config == null) {
            return "0 fields masked";
        }
        int maskedCount = config.getMaskedFieldCount();

        return maskedCount + " " + TextUtils2.pluralize("field", maskedCount) + " masked";
    }

}
