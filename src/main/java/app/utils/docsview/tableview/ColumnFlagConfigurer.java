package app.utils.docsview.tableview;

import java.util.List;

import app.utils.docsview.ColumnFlags;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsViewAction;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * Decides which column menu entries are enabled for the current selection in a docs table view, by
 * layering flag sets and then revoking entries in a fixed order.
 */
final class ColumnFlagConfigurer {

    /**
     * Shared base for every single-row case; the caller resets select-all and set-menu afterwards,
     * so those two are recomputed in createColumnFlags rather than kept as set here.
     */
    private void applyBaseFlags(ColumnFlags flags) {

        // default flags
        flags.setSortEnabled(true);
        flags.setFilterEnabled(true);
        flags.setHideEnabled(true);
        flags.setCopyField(true);
        flags.setCopyField(true);

        flags.setSetMenuEnabled(true);
        flags.setColumnTypeEnabled(true);
        flags.setWidthEnabled(true);

        flags.setSelectAllEnabled(true);
        flags.setRefreshDoc(true);
    }

    private void applyNullLinkFlags(ColumnFlags flags) {
        applyBaseFlags(flags);

        // add menu
        flags.setAddColumn(true);
        flags.setAddNewValue(true);
    }

    private void applyNullArrayFlags(ColumnFlags flags) {
        applyBaseFlags(flags);

        // add menu
        flags.setAddElement(true);
    }

    private void applyLinkedValueFlags(ColumnFlags flags) {
        applyBaseFlags(flags);

        // add action
        flags.setAddColumn(true);
        flags.setAddKey(true);
        flags.setEditValue(true);

        // dive action
        flags.setStepInto(true);
        flags.setStepIntoIndividually(true);
    }

    private void applyLinkedArrayFlags(ColumnFlags flags) {
        applyBaseFlags(flags);

        flags.setAddKey(true);

        flags.setUnlinkEnabled(true);

        flags.setAddElement(true);
        flags.setStepInto(true);
    }

    private void applyCollectionFlag(ColumnFlags flags) {
        flags.setCollectionEnabled(true);
    }

    private void applyEmbeddedFlags(ColumnFlags flags) {
        flags.setExpand(true);
        flags.setCollapse(true);
    }

    private void applyReferenceFlag(ColumnFlags flags) {
        flags.setFollowId(true);
    }

    private void applyBinaryFlag(ColumnFlags flags) {
        flags.setBinaryField(true);
    }


    /**
     * Order matters: the per-cell flag sets come first, then internal, virtual, hidden and
     * array-value overrides, each of which only switches entries off (except array options), so
     * moving an override earlier lets a later apply method re-enable what it removed.
     */
    ColumnFlags createColumnFlags(
            DrillDownLevel tc,
            Column column,
            List<TableCell> allRow,
            DocsTableViewState tableState,
            ArrayField arrayValue
    ) {

        ColumnFlags columnFlags = new ColumnFlags(tc.getSettings().isReadOnly());

        // all will only be active if we have data in the table
        columnFlags.setSelectAllEnabled(!allRow.isEmpty());

        // set menu is ALWAYS active
        columnFlags.setSetMenuEnabled(true);

        // With several rows only bulk actions are offered; the per-value menus below need one
        // concrete cell, and an empty selection gets neither.
        if (allRow.size() > 1) {

            columnFlags.setUpdateRemoveDialog(true);
            columnFlags.setCopyMultipleValues(true);
            columnFlags.setRemoveField(true);
            columnFlags.setExportDocs(true);

        } else if (allRow.size() == 1) {

            columnFlags.setCopyValue(true);
            columnFlags.setRemoveField(true);

            // the row's document commands, as the tree view offers them for one selected field
            columnFlags.setRenameKey(true);
            columnFlags.setDeleteDoc(true);
            columnFlags.setCopyDoc(true);
            columnFlags.setDocumentActions(true);

            TableCell cell = allRow.get(0);

            // this is the DocumentField based on the TableCell itself
            final DocumentField cellField = cell.getField();

            // find the underlying doc field if this is a linked document
            final DocumentField effField;

            if (column != null) {
                effField = column.getMatchingColumn(cell).orElse(null);

            } else {
                effField = null;
            }

            ///////////////////////////////////////////////
            // Array Cell
            ///////////////////////////////////////////////
            boolean arrayLink = false;

            boolean liveArray;

            // A data column with a resolved field is judged by the field itself; otherwise the
            // template type is the baseline and later checks may override it.
            if (effField != null && column != null && column.getSortType().isDataColumn()) {
                liveArray = effField.isArray();
            } else {
                // array by data type of the column is a good baseline when we have no value to read
                liveArray = (tc.getFieldType() == FieldType.ARRAY);

                // array by value
                if (cellField != null &&
                        column != null &&
                        column.getSourceValue(cell).orElse(null) != null) {

                    // A child field named by an integer, such as "0" or "3", marks an element
                    // inside an array, so the cell counts as an array link.
                    try {
                        Integer.parseInt(column.getPath().getName());

                        // the field name of this cell is an integer, meaning we are at an
                        // array value level
                        arrayLink = true;
                        liveArray = arrayLink;
                    } catch (NumberFormatException nfe) {
                        // so possibly this is not an array
                    }
                }

                if (!arrayLink) {

                    if (tc.isArrayValue()) {
                        // In array view, a missing column or a non-data column is treated as an
                        // array too, not just array-value columns.
                        liveArray = column == null || !column.getSortType().isDataColumn() || column.getSortType().isArrayValueColumn();
                    } else if (column != null && column.getSortType().isDataColumn() && column.getSortType().isArrayValueColumn()) {
                        liveArray = true;
                    }

                }
            }

            ///////////////////////////////////////////////
            // Array/non-array setup
            ///////////////////////////////////////////////
            if (!liveArray) {

                // basic functions available to normal tcs
                if (effField == null) {
                    applyNullLinkFlags(columnFlags);

                } else {
                    applyLinkedValueFlags(columnFlags);

                    if (tc.isContainer(effField)) {
                        applyEmbeddedFlags(columnFlags);
                    }
                }

                // if this TC declares a type other than OBJECT then restrict the menu
                boolean flag = tc.getArrayType()
                        .map(fieldType -> (fieldType != FieldType.OBJECT))
                        .orElse(false);

                if (flag) {
                    clearValueFlags(columnFlags);
                }
            } else {

                // this is an ARRAY field
                if (effField == null) {
                    applyNullArrayFlags(columnFlags);

                } else {
                    applyLinkedArrayFlags(columnFlags);

                    if (tc.isContainer(effField)) {
                        applyEmbeddedFlags(columnFlags);
                    }
                }


                // if this TC declares a type other than ARRAY then restrict the menu
                boolean flag = tc.getArrayType()
                        .map(fieldType -> (fieldType != FieldType.ARRAY))
                        .orElse(false);

                if (flag) {
                    clearValueFlags(columnFlags);
                }
            }

            if (effField != null) {

                switch (effField.getFieldType()) {
                    case OBJECT_ID:

                        // An object id is only offered for reference resolving in a data column,
                        // while a DBREF always is.
                        if (column != null && column.getSortType().isDataColumn()) {
                            applyReferenceFlag(columnFlags);
                        }

                        break;
                    case DBREF:
                        applyReferenceFlag(columnFlags);
                        break;
                    case BINARY:
                        applyBinaryFlag(columnFlags);
                        break;
                    // no default - string
                }
            }
        }
        
        if(column!=null) {
	        if(tableState.isExpanded(tc, column)) {
	        	columnFlags.selectEmbeddedFeature(DocsViewAction.COLLECTION_HIDE_EMBEDDED_FIELDS);
	        } else {
	        	columnFlags.selectEmbeddedFeature(DocsViewAction.COLLECTION_SHOW_EMBEDDED_FIELDS);
	        }
        }
        
        if (tc.isCollectionColumn()) {
            applyCollectionFlag(columnFlags);
        }

        // below the top level the table can step out to its parent
        columnFlags.setStepOut(tc.hasParent());

        // if this is an internal column then the flags have to be adjusted to
        // handle that fact and "not show" items that create havoc
        if (column != null && column.isComputed()) {

            columnFlags.setAddKey(false);
            columnFlags.setEditValue(false);

            columnFlags.setStepIntoIndividually(false);
            columnFlags.setUnlinkEnabled(false);

            columnFlags.setAddNewValue(false);

            // Array options are re-enabled here for internal columns, but the check at the end
            // still clears them when arrayValue is null.
            if (arrayValue != null) {
                columnFlags.setAddElement(true);
            }

            if (column.getPath().hasParent()) {
                columnFlags.setExpand(false);
                columnFlags.setCollapse(false);

                if (!column.getSortType().isDataColumn()) {
                    columnFlags.selectEmbeddedFeature(null);
                }

            } else if (column.getSortType().isDataColumn()){

                // A non-virtual internal column nested under a parent column cannot expand or
                // collapse embedded fields.
                if (column.getTable().hasParent()) {
                    columnFlags.setExpand(false);
                    columnFlags.setCollapse(false);
                }
            }
        }

        if (column != null && !column.getSortType().isDataColumn()) {
            columnFlags.setShowEnabled(false); // show
            columnFlags.setAddColumn(false); // insert
        }

        // if the column has been hidden then force kill all possible
        // accesses to it
        if (column != null && tableState.isHidden(column)) {
            // Hiding runs after all other setup so none of the earlier branches can leave an
            // action reachable on a hidden column.
            applyHiddenFlags(columnFlags);
        }

        // Final guard: without an array value no array option survives, whatever earlier branches
        // set.
        if (arrayValue == null) {
            // force remove array options
            columnFlags.setAddElement(false);
        }

        return columnFlags;
    }

    private void applyHiddenFlags(ColumnFlags columnFlags) {
        columnFlags.setStepInto(false); // dive
        columnFlags.setUnlinkEnabled(false); // unlink

        columnFlags.setBinaryField(false); // binary
        columnFlags.setFollowId(false); // ref resolving


        clearValueFlags(columnFlags);
        clearEmbeddedFlags(columnFlags);
    }

    private void clearEmbeddedFlags(ColumnFlags columnFlags) {
        columnFlags.setExpand(false);
        columnFlags.setCollapse(false);
        columnFlags.selectEmbeddedFeature(null);
    }

    /**
     * Bulk edit is cleared here too, so a restricted declared type or a hidden column also removes
     * the multi-row edit entry.
     */
    private void clearValueFlags(ColumnFlags columnFlags) {

        columnFlags.setAddKey(false);
        columnFlags.setEditValue(false);

        columnFlags.setStepIntoIndividually(false);
        columnFlags.setUnlinkEnabled(false);
        columnFlags.setUpdateRemoveDialog(false);

        columnFlags.setAddNewValue(false);
    }

}
