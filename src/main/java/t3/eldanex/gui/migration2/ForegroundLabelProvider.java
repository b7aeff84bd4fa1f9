/*
 * Greys out rows whose ImportConfig is excluded from the job by shifting the unit table's
 * foreground colour by 100. Other rows return null and keep the default colour; subclasses supply
 * the text.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtil;
import app.utils.mongoimport.ImportConfig;

abstract class ForegroundLabelProvider extends ColumnLabelProvider {
    final MigrationMainTab panel;

    ForegroundLabelProvider(MigrationMainTab panel) {
        this.panel = panel;
    }

    @Override
    public Color getForeground(Object element) {
        if(((ImportConfig)element).isExcludedFromJob()) {
            return ColorUtil.shift(panel.ctx.unitViewer.getTable().getForeground(), 100);
        } else {
            return null;
        }
    }
}
