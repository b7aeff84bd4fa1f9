/*
 * Reorders rows of the index field table by drag and drop. drop records the DocumentField under
 * the cursor and the drop location, then hands off to ViewerDropAdapter, which calls performDrop
 * with the transferred data. Data made of a fixed prefix plus a row index names the dragged row:
 * performDrop rebuilds the field list from the table items, moves the dragged field before or
 * after the target with FieldListOps, resets the viewer input, applies the change to the owner and
 * sends a forced notification. All other drops return false.
 */
package app.eldanex.gui.index.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TableItem;

import app.utils.FieldListOps;
import app.utils.document.DocumentField;

class ShuffleDropAdapter extends ViewerDropAdapter
{
    /**
     * Set in drop before super.drop calls performDrop; while it is null, performDrop refuses every
     * drop.
     */
    private DocumentField dropTarget = null;
    /**
     * Holds one of ViewerDropAdapter's LOCATION_ constants, captured together with dropTarget.
     */
    private int dropLocation = -1;

    final IndexDialogModel editor;
    final IndexListEditor tableHost;

    ShuffleDropAdapter(IndexListEditor tableHost,Viewer viewer,IndexDialogModel editor)
    {
        super(viewer);
        this.tableHost = tableHost;
        this.editor = editor;
    }

    @Override
    public void drop(DropTargetEvent event)
    {
        Object target = determineTarget(event);
        if (target instanceof DocumentField)
        {
            DocumentField node = (DocumentField) target;

            // Read here from the event because performDrop only receives the dropped data.
            dropLocation = determineLocation(event);
            dropTarget = node;
        }


        // ViewerDropAdapter.drop calls performDrop with the event's data, which uses the fields
        // set above.
        super.drop(event);
    }

    @Override
    public boolean performDrop(Object data)
    {
        if(dropTarget == null)
        {
            return(false);
        }

        if (data instanceof String)
        {
            String dropData = (String)data;

            // ignore drop without a location
            if(dropLocation == LOCATION_NONE)
            {
                return(false);
            }

            // We're dragging an index field from an existing row to another row
            if(dropData.startsWith("$3T_shuffle$"))
            {
                // get the row idx
                int rowIdx = 0;
                try
                {
                    // The text after the prefix is the source row index, so the prefix followed by
                    // "2" gives row 2; any text that is not a number refuses the drop.
                    int idxTxtLen = "$3T_shuffle$".length();
                    String rowIdxTxt = dropData.substring(idxTxtLen);
                    rowIdx = Integer.parseInt(rowIdxTxt);
                }
                catch(NumberFormatException nfe)
                {
                    return(false);
                }


                // get fields
                List<DocumentField> indexFields;
                indexFields = new ArrayList<>();
                // Rebuilt in current table order from each item's data, so the move works on the
                // order the user sees.
                TableItem[] currFields = tableHost.fieldTable.getItems();
                for(TableItem item : currFields)
                {
                    indexFields.add((DocumentField)item.getData());
                }

                // the selected field
                TableItem selectedItem = tableHost.fieldTable.getItem(rowIdx);
                DocumentField selField = null;

                // The dragged field is matched by the text in the row's first column; when names
                // repeat, the first field with that name is taken.
                Optional<DocumentField> selOpt = indexFields.stream().filter(
                    f -> selectedItem.getText(0).equals(f.getName())).findFirst();
                if(selOpt.isPresent())
                {
                    selField = selOpt.get();
                }


                // get drop target
                DocumentField dropField = null;

                // The target is also matched by name against the rebuilt list, so the list's own
                // instance is the one that gets moved around.
                Optional<DocumentField> dropOpt = indexFields.stream().filter(
                    f -> dropTarget.getName().equals(f.getName())).findFirst();
                if(dropOpt.isPresent())
                {
                    dropField = dropOpt.get();
                }


                if((selField == null) || (dropField == null))
                {
                    return(false);
                }

                // on or after the target
                if((dropLocation == LOCATION_ON) || (dropLocation == LOCATION_AFTER))
                {
                    FieldListOps.moveAfter(indexFields, selField, dropField);
                }
                // before the target
                else if(dropLocation == LOCATION_BEFORE)
                {
                    FieldListOps.moveBefore(indexFields, selField, dropField);
                }


                // re-set
                tableHost.fieldViewer.setInput(indexFields);
                tableHost.fieldViewer.refresh();


                // save
                tableHost.applyChanges(editor.getOwner());
                // Sent with the forced variant after the owner has been updated.
                editor.notifyInfoChangedForced();

                return(true);
            }
            // other document drag-n-drop
            else
            {
                // we don't do anything here because the "document fields" table
                // has its own drag and drop
                return(false);
            }
        }
        return (false);
    }

    @Override
    public boolean validateDrop(Object target, int operation,TransferData transferType)
    {
        // Any non-null target is accepted here; performDrop does the real checks and can still
        // return false.
        if(null != target)
        {
            return(true);
        }
        return(false);
    }
}
