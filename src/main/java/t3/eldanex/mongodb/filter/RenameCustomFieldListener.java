/*
 * Drop target for a sort row's name combo. dragEnter highlights the combo and records the row as
 * the container's drop target with a drag token; dragLeave restores platform colours and clears
 * the target only when that token is consumed; drop either renames the row's SortField from the
 * first dropped DocumentField or passes a dragged SortFieldRow to moveItem. All three handlers do
 * nothing unless row.isReadOnly() returns true.
 */
package t3.eldanex.mongodb.filter;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.DragDataRegistry;
import app.utils.Platform2;
import app.utils.document.DocumentField;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.eldanex.mongodb.querycontrols.model.SortField;

/**
 * Drop target on a sort row's name combo. Dropped text is a key for DragDataRegistry: a field list
 * renames the row, and a SortFieldRow is moved.
 */
class RenameCustomFieldListener extends DropTargetAdapter
{
    final SortFieldRow row;
    /**
     * Colours the combo returns to after a drag leaves, on platforms without a theme-specific
     * choice.
     */
    final Color defaultBackground;
    final Color defaultForeground;
    /**
     * Sort model entry whose name a dropped field replaces.
     */
    final SortField field;

    RenameCustomFieldListener(SortFieldRow row, Color defaultBackground, Color defaultForeground, SortField field)
    {
        this.row = row;
        this.defaultBackground = defaultBackground;
        this.defaultForeground = defaultForeground;
        this.field = field;
    }

    @Override
    public void dragEnter(DropTargetEvent event)
    {
        if (!row.isReadOnly())
        {
            return;
        }

        // Colours change only for text drags, but the drop target and token are recorded for any
        // data type.
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType))
        {
            row.nameCombo.setBackground(ColorUtil.editorSelectionBackground());
            row.nameCombo.setForeground(ColorUtil.textForeground());
        }

        row.container.setDropTarget(row);
        // The drag source is taken from the container's drop target, which is this row once the
        // line above has run.
        row.container.setDragSource(row.container.getDropTarget());

        // The token is keyed on the combo, not the row, so dragLeave must consume the same
        // nameCombo.
        row.container.pushDragToken(row.nameCombo);

        row.container.redraw();
    }

    @Override
    public void dragLeave(DropTargetEvent event)
    {
        if (!row.isReadOnly())
        {
            return;
        }

        // Colours are restored before the token check, so the highlight is removed even when the
        // rest of the leave is skipped.
        switch (Platform2.get())
        {
            case MAC:
            {
                // On macOS with a dark system theme and the app theme applied, a fixed grey of 75,
                // 75, 78 and the theme's text colour are used; otherwise the case falls through to
                // the stored defaults.
                if (Display.isSystemDarkTheme() && ThemeSettings.instance.isThemeApplied())
                {
                    row.nameCombo.setBackground(ColorUtil.rgb(75, 75, 78));
                    row.nameCombo.setForeground(Theme.aliasColor("text"));
                    break;
                }

                // falls through
            }
            default:
                row.nameCombo.setBackground(defaultBackground);
                row.nameCombo.setForeground(defaultForeground);
                break;

            case WINDOWS:
                // On Windows the colours come from the theme keys, with the stored defaults passed
                // to resolveColorFrom.
                row.nameCombo.setBackground(Theme.resolveColorFrom("secondary-background", defaultBackground));
                row.nameCombo.setForeground(Theme.resolveColorFrom("text", defaultForeground));
                break;
        }

        if (!row.container.consumeToken(row.nameCombo))
        {
            return;
        }

        row.container.setDropTarget(null);
        // After a counted leave the row becomes the drag source again.
        row.container.setDragSource((UndoMenuListener) row);

        row.container.redraw();
    }

    @Override
    public void drop(DropTargetEvent event)
    {
        if (!row.isReadOnly())
        {
            return;
        }

        // Only a String key is looked up; any other payload goes straight to the cleanup below.
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String)
        {
            // The dropped string is a key, and DragDataRegistry.take maps it to the object registered
            // when the drag started.
            Object o = DragDataRegistry.take((String) event.data);

            if (o instanceof List)
            {
                // A list holding something other than DocumentField throws ClassCastException on
                // the cast, which is caught so the drop ends without renaming.
                try
                {
                    List list = ((List) o);

                    // Only the first element is used and an empty list changes nothing; dropping
                    // fields a.b and c renames the row to a.b.
                    if (!list.isEmpty())
                    {
                        DocumentField documentField = (DocumentField) list.get(0);

                        // A field whose type TypedValueEditor cannot edit shows an error instead
                        // of renaming.
                        if (TypedValueEditor.isSupportedType(documentField.getType()))
                        {
                            // Model and combo text are updated together so they stay in step, then
                            // size and layout are refreshed because the new name can change the
                            // row's width.
                            field.setFieldName(documentField.getPath());
                            row.nameCombo.setText(documentField.getPath());
                            row.container.getCallbacks().updateSize();
                            row.container.layout(true, true);
                        }
                        else
                        {
                            LogicalGroupPanel.showUnsupportedTypeError(row.getShell());
                        }
                    }
                }
                catch (ClassCastException ignored)
                {
                }
            }
            else if (o instanceof SortFieldRow)
            {
                // SWT sends dragLeave before drop, and that leave may have cleared the drop
                // target, so this row is set again before moveItem runs.
                row.container.setDropTarget(row);
                row.container.moveItem((SortFieldRow) o);
            }
        }

        // Reached by every read-only drop whatever the payload, so the target and all tokens are
        // cleared and no stale state is left for the next drag.
        row.container.setDropTarget(null);
        row.container.clearDragTokens();
        row.container.redraw();
    }
}
