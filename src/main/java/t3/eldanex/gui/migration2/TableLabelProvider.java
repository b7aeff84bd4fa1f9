/*
 * Labels import units in the unit table by their root dataset and marks in red any whose table or
 * custom query is recorded as failed in the context's schema cache. Full tables show their
 * qualified name, custom queries their whitespace-collapsed text cut to 50 characters, and unnamed
 * sources their name. A failed unit's tooltip says the table was not found.
 */
package t3.eldanex.gui.migration2;

import org.apache.commons.lang3.NotImplementedException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.pmw.tinylog.Logger;

import app.veltavio.SqlSource;
import app.utils.TextUtils2;
import app.utils.mongoimport.CustomQueryDataset;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.FullTableDataset;
import app.utils.mongoimport.ImportConfig;
import app.utils.mongoimport.UnnamedSource;

class TableLabelProvider extends ForegroundLabelProvider {

    final MigrationFromSqlTab context;
    final MigrationMainTab panel;

    TableLabelProvider(MigrationMainTab panel, MigrationFromSqlTab context) {
        super(panel);
        this.panel = panel;
        this.context = context;
    }

    @Override
    public String getText(Object element) {
        Dataset importType = ((ImportConfig) element).getImportConfiguration().getRootDataset();
        if (importType instanceof FullTableDataset) {
            return ((FullTableDataset) importType).getQualifiedName();
        } else if (importType instanceof CustomQueryDataset) {
            // abbreviate limits the result to 50 characters including its trailing ellipsis, so a
            // 120-character query shows its first 47 characters followed by three dots.
            return org.apache.commons.lang3.StringUtils.abbreviate(TextUtils2.collapseWhitespace(((CustomQueryDataset) importType).getQuery()), 50);
        } else if (importType instanceof UnnamedSource) {
            return importType.getName();
        } else {
            // Unknown dataset kinds are logged as errors and get an empty label instead of
            // stopping the rendering.
            Logger.error(new NotImplementedException("Unhandled type"));
            return "";
        }
    }

    @Override
    public Color getForeground(Object element) {
        if (isTableMissing(element)) {
            return this.panel.getDisplay().getSystemColor(SWT.COLOR_RED);
        } else {
            return super.getForeground(element);
        }
    }

    @Override
    public String getToolTipText(Object element) {
        if (isTableMissing(element)) {
            // isTableMissing is also true for a failed custom query, which gets this same text.
            return "This table has not been found in the current SQL connection";
        }

        Dataset importType = ((ImportConfig) element).getImportConfiguration().getRootDataset();
        if (importType instanceof CustomQueryDataset) {
            // Tooltips for custom queries show the query as written, without collapsing
            // whitespace, cut to 500 characters.
            return org.apache.commons.lang3.StringUtils.abbreviate(((CustomQueryDataset) importType).getQuery(), 500);
        }

        return super.getToolTipText(element);
    }

    private boolean isTableMissing(Object element) {
        Dataset importType = ((ImportConfig) element).getImportConfiguration().getRootDataset();
        if (importType instanceof FullTableDataset) {

            SqlSource tableRef = ((FullTableDataset) importType).toTableRef();
            // A null table reference or an absent schema cache counts as not missing, so no row
            // turns red before the cache exists.
            return tableRef != null && panel.ctx.schemaCache != null && panel.ctx.schemaCache.isTableFailed(tableRef);

        } else if (importType instanceof CustomQueryDataset) {

            String query = ((CustomQueryDataset) importType).getQuery();
            return panel.ctx.schemaCache != null && panel.ctx.schemaCache.isCustomQueryFailed(query);

        }

        return false;
    }

}
