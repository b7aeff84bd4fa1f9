package app.utils;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.StageBinding;
import t3.eldanex.gui.aggregation.StageEntry;

/**
 * Convenience abstract class to provide text for items, shown in gray if disabled.
 *
 */
abstract class DisabledColorLabelProvider extends ColumnLabelProvider implements IColorProvider {

    final Color disabledColor;
    final Composite composite;
    final PipelinePanel model;


    DisabledColorLabelProvider(PipelinePanel model, Composite composite) {
        super();
        this.model = model;
        this.composite = composite;
        // The number is an SWT system color constant, resolved from the composite's display.
        this.disabledColor = composite.getShell().getDisplay().getSystemColor(18);
    }

    /**
     * Gray out a single item if it is disabled.
     */
    @Override
    public Color getForeground(Object element) {
        // Elements the model does not map to a StageEntry keep the default foreground.
        StageEntry entry = model.toStageItem(element);
        if ((entry != null) && !entry.isEnabled()) {
            return disabledColor;
        }
        else {
            return super.getForeground(element);
        }
    }


    /**
     * Get text for an item or group.
     */
    @Override
    public String getText(Object element) {
        if (element instanceof StageEntry) {
            return textForItem((StageEntry) element);
        }
        else if (element instanceof StageBinding) {
            return textForGroup((StageBinding) element);
        }
        else {
            // Elements that are neither an item nor a group get no text.
            return null;
        }
    }

    /**
     * Provide the text for an individual stage item.
     *
     * @param entry
     * @return appropriate text
     */
    protected abstract String textForItem(StageEntry entry);


    /**
     * Provide the text for a group node (header).
     * By default, the empty string is returned.
     *
     * @param sh
     * @return appropriate text
     */
    protected String textForGroup(StageBinding sh) {
        return "";
    }
}
