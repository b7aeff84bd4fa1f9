/*
 * Supplies the import tab's target summary: the title always comes from the import unit's
 * describe. The subtitle, database and collection names are null while any part of the target is
 * missing, and the tooltip then asks the user to select a target collection.
 */
package t3.utils.export.sqlimport;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.export.NamedExportItem;

class ImportTargetInfo implements NamedExportItem {

    private final SqlImportTab dialog;

    ImportTargetInfo(SqlImportTab dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getTitle() {
        return dialog.importUnit.describe();
    }

    @Override
    public String getSubtitle() {
        if (hasMissingSource()) {
            return null;
        }
        return dialog.targetConnection.getConnectionInfo().getName();
    }

    @Override
    public String getPrimaryName() {
        if (hasMissingSource()) {
            return null;
        }
        return dialog.importUnit.getTargetDatabase();
    }

    @Override
    public String getSecondaryName() {
        if (hasMissingSource()) {
            return null;
        }
        return dialog.importUnit.getTargetCollection();
    }

    @Override
    public String getPrimaryDescription() {
        return formatPrimary(dialog.targetConnection);
    }

    @Override
    public String getSecondaryDescription() {
        return formatSecondary(dialog.targetConnection);
    }

    @Override
    public String getTooltip() {
        if (hasMissingSource()) {
            return "Select target collection";
        }
        return null;
    }

    @Override
    public boolean isEditable() {
        if (hasMissingSource()) {
            return false;
        }
        // Editable only when the READ_ONLY_LOCK feature is present and the target connection is
        // marked read-only.
        return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK)
                && dialog.targetConnection.getConnectionInfo().isReadOnly();
    }

    /**
     * The target counts as missing if the connection, the target database or the target collection
     * is null.
     */
    private boolean hasMissingSource() {
        return dialog.targetConnection == null
                || dialog.importUnit.getTargetDatabase() == null
                || dialog.importUnit.getTargetCollection() == null;
    }
}
