/*
 * Holds the set of docs-view actions a view should offer, and filters that set by a read-only
 * check. Each setter adds or removes one DocsViewAction in a private EnumSet. The has-methods
 * answer through getFeatures, which strips fifteen editing actions whenever isWritable() is false.
 * Read-only status comes either from a ReadOnlyAware that is asked on each check or from a boolean
 * fixed at construction. selectEmbeddedFeature keeps the two embedded-field actions mutually
 * exclusive, and two plain booleans carry selection state beside the feature set.
 */
package app.utils.docsview;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

/**
 * Implements ReadOnlyAware itself, so an instance can be passed as the source of another
 * ColumnFlags, which then follows this instance's read-only status.
 */
public class ColumnFlags implements ReadOnlyAware
{
    /**
     * The show and hide embedded-fields actions; selectEmbeddedFeature keeps at most one of them
     * in features, and firstEmbeddedFeature reports which one.
     */
    public static final EnumSet EMBEDDED_FIELD_FEATURES = EnumSet.of(DocsViewAction.COLLECTION_SHOW_EMBEDDED_FIELDS, DocsViewAction.COLLECTION_HIDE_EMBEDDED_FIELDS);
    /**
     * Decides read-only status; it is never null after construction, because a null source is
     * replaced.
     */
    private ReadOnlyAware readOnlySource;
    /**
     * Raw set exactly as the setters left it, before any read-only filtering; it starts with
     * import, update-remove dialog, paste document and add document.
     */
    private EnumSet features;

    /**
     * When writable, returns a copy that callers can change without touching this object; when
     * read-only, returns Guava's difference view, which stays backed by features and cannot be
     * modified. Example: fresh flags hold only the four defaults, and all four are on the list
     * below, so a read-only instance returns an empty set.
     */
    public Set getFeatures()
    {
        // Actions not on this list, such as view, copy, sync, refresh, step, expand and the column
        // entries, pass through unchanged in read-only mode.
        if(isWritable())
            return EnumSet.copyOf(features);
        else
            return Sets.difference(features, EnumSet.of(DocsViewAction.COLLECTION_EDIT_JSON,
                DocsViewAction.COLLECTION_ADD_DOC, DocsViewAction.COLLECTION_DELETE_DOC, DocsViewAction.COLLECTION_ADD_KEY, DocsViewAction.COLLECTION_ADD_COLUMN, DocsViewAction.COLLECTION_ADD_ELEMENT, DocsViewAction.COLLECTION_REMOVE_FIELD, 
                DocsViewAction.COLLECTION_REMOVE_ELEMENT, DocsViewAction.COLLECTION_REMOVE_MULTIPLE, DocsViewAction.COLLECTION_RENAME_KEY, DocsViewAction.COLLECTION_EDIT_VALUE, DocsViewAction.COLLECTION_ADD_NEW_VALUE, DocsViewAction.COLLECTION_IMPORT, DocsViewAction.UPDATE_REMOVE_DIALOG, 
                DocsViewAction.PASTE_DOCUMENT
            ));
    }

    /**
     * Unlike the other has-methods, this reads features directly; refresh is not on the read-only
     * list, so the answer is the same and no copy is built.
     */
    public boolean hasRefresh()
    {
        return features.contains(DocsViewAction.COLLECTION_REFRESH);
    }

    /**
     * The source is asked on each check, so read-only status can change after construction; a null
     * source makes the flags permanently read-only.
     */
    public ColumnFlags(ReadOnlyAware source)
    {
        features = EnumSet.of(
            DocsViewAction.COLLECTION_IMPORT, DocsViewAction.UPDATE_REMOVE_DIALOG, DocsViewAction.PASTE_DOCUMENT, DocsViewAction.COLLECTION_ADD_DOC
        );
        readOnlySource = source != null ? source : () -> true;
    }

    /**
     * The lambda captures readOnly once, so read-only status never changes for flags built this
     * way.
     */
    public ColumnFlags(boolean readOnly)
    {
        features = EnumSet.of(
            DocsViewAction.COLLECTION_IMPORT, DocsViewAction.UPDATE_REMOVE_DIALOG, DocsViewAction.PASTE_DOCUMENT, DocsViewAction.COLLECTION_ADD_DOC
        );
        readOnlySource = () -> readOnly;
    }
    
    /**
     * Delegates to whichever source the constructor chose.
     */
    @Override
    public boolean isReadOnly() {
        return readOnlySource.isReadOnly();
    }

    /**
     * Refresh is not filtered in read-only mode, so this setting takes effect in both states.
     */
    public void setRefresh(boolean refresh)
    {
        setFeature(DocsViewAction.COLLECTION_REFRESH, refresh);
    }

    /**
     * Intersects features with the two embedded actions and takes the first in enum order. Because
     * at most one of them is ever present, the result is the current choice, or empty when neither
     * is set.
     */
    public Optional firstEmbeddedFeature()
    {
        return Sets.intersection(features, EMBEDDED_FIELD_FEATURES).stream().findFirst();
    }

    public void selectEmbeddedFeature(DocsViewAction feature)
    {
        // Removing both actions first is what enforces the one-at-a-time rule; a null argument
        // therefore just deselects both.
        features.removeAll(EMBEDDED_FIELD_FEATURES);
        if(feature == null)
            return;
        // Any other action throws, but only after both embedded actions were already removed, so
        // the previous choice is lost in that case too.
        if(!EMBEDDED_FIELD_FEATURES.contains(feature))
            throw new IllegalArgumentException();
        else
            features.add(feature);
    }

    /**
     * Add document is a default feature but is on the read-only list, so this returns true for new
     * writable flags and false for read-only ones.
     */
    public boolean hasAddDoc()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_ADD_DOC);
    }

    /**
     * Setters change the raw set even while read-only; with a ReadOnlyAware source, the change
     * shows up once the source reports writable again.
     */
    public void setAddDoc(boolean add)
    {
        setFeature(DocsViewAction.COLLECTION_ADD_DOC, add);
    }

    /**
     * Refresh-doc is not on the read-only list, so this reports the raw setting in both states.
     */
    public boolean hasRefreshDoc()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_REFRESH_DOC);
    }

    public void setRefreshDoc(boolean refreshDoc)
    {
        setFeature(DocsViewAction.COLLECTION_REFRESH_DOC, refreshDoc);
    }

    /**
     * Edit JSON is removed in read-only mode while view JSON is not, so hasViewJson can be true
     * while this returns false.
     */
    public boolean hasEditJson()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_EDIT_JSON);
    }

    public void setEditJson(boolean editJson)
    {
        setFeature(DocsViewAction.COLLECTION_EDIT_JSON, editJson);
    }

    public boolean hasViewJson()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_VIEW_JSON);
    }

    public void setViewJson(boolean viewJson)
    {
        setFeature(DocsViewAction.COLLECTION_VIEW_JSON, viewJson);
    }

    /**
     * Each has-method builds a fresh set through getFeatures (a full copy when writable) before
     * its contains check, so many calls in a row repeat that work.
     */
    public boolean hasDeleteDoc()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_DELETE_DOC);
    }

    public void setDeleteDoc(boolean delete)
    {
        setFeature(DocsViewAction.COLLECTION_DELETE_DOC, delete);
    }

    public boolean hasAddKey()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_ADD_KEY);
    }

    public void setAddKey(boolean addKey)
    {
        setFeature(DocsViewAction.COLLECTION_ADD_KEY, addKey);
    }

    /**
     * Add column is filtered in read-only mode, unlike the column-menu entries set further down.
     */
    public boolean hasAddColumn()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_ADD_COLUMN);
    }

    public void setAddColumn(boolean addColumn)
    {
        setFeature(DocsViewAction.COLLECTION_ADD_COLUMN, addColumn);
    }

    public boolean hasAddElement()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_ADD_ELEMENT);
    }

    public void setAddElement(boolean addElement)
    {
        setFeature(DocsViewAction.COLLECTION_ADD_ELEMENT, addElement);
    }

    public boolean hasRemoveField()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_REMOVE_FIELD);
    }

    public void setRemoveField(boolean removeField)
    {
        setFeature(DocsViewAction.COLLECTION_REMOVE_FIELD, removeField);
    }

    public boolean hasRemoveElement()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_REMOVE_ELEMENT);
    }

    public void setRemoveElement(boolean removeElement)
    {
        setFeature(DocsViewAction.COLLECTION_REMOVE_ELEMENT, removeElement);
    }

    /**
     * Remove field, remove element and remove multiple are all on the read-only list.
     */
    public boolean hasRemoveMultiple()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_REMOVE_MULTIPLE);
    }

    public void setRemoveMultiple(boolean removeMultiple)
    {
        setFeature(DocsViewAction.COLLECTION_REMOVE_MULTIPLE, removeMultiple);
    }

    /**
     * No sync action is on the read-only list, so each sync has-method reports the raw setting
     * whatever the read-only status.
     */
    public boolean hasSyncAdditionalElementsToTarget()
    {
        return getFeatures().contains(DocsViewAction.SYNC_ADDITIONAL_ELEMENTS_TO_TARGET);
    }

    public void setSyncAdditionalElementsToTarget(boolean syncAdditionalElementsToTarget)
    {
        setFeature(DocsViewAction.SYNC_ADDITIONAL_ELEMENTS_TO_TARGET, syncAdditionalElementsToTarget);
    }

    public boolean hasRenameKey()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_RENAME_KEY);
    }

    /**
     * Rename key, edit value and add new value are all filtered in read-only mode.
     */
    public void setRenameKey(boolean renameKey)
    {
        setFeature(DocsViewAction.COLLECTION_RENAME_KEY, renameKey);
    }

    public boolean hasEditValue()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_EDIT_VALUE);
    }

    public void setEditValue(boolean editValue)
    {
        setFeature(DocsViewAction.COLLECTION_EDIT_VALUE, editValue);
    }

    public boolean hasAddNewValue()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_ADD_NEW_VALUE);
    }

    public void setAddNewValue(boolean addNewValue)
    {
        setFeature(DocsViewAction.COLLECTION_ADD_NEW_VALUE, addNewValue);
    }

    /**
     * Step-into, step-out, expand and collapse actions are not on the read-only list.
     */
    public boolean hasStepInto()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_STEP_INTO);
    }

    public void setStepInto(boolean stepInto)
    {
        setFeature(DocsViewAction.COLLECTION_STEP_INTO, stepInto);
    }

    public boolean hasStepIntoIndividually()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_STEP_INTO_INDIVIDUALLY);
    }

    public void setStepIntoIndividually(boolean stepIntoIndividually)
    {
        setFeature(DocsViewAction.COLLECTION_STEP_INTO_INDIVIDUALLY, stepIntoIndividually);
    }

    public boolean hasStepOut()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_STEP_OUT);
    }

    public void setStepOut(boolean stepOut)
    {
        setFeature(DocsViewAction.COLLECTION_STEP_OUT, stepOut);
    }

    /**
     * Copy actions, including the CSV and multi-document ones, pass the read-only filter
     * unchanged.
     */
    public boolean hasCopyDoc()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_COPY_DOC);
    }

    public void setCopyDoc(boolean copyDoc)
    {
        setFeature(DocsViewAction.COLLECTION_COPY_DOC, copyDoc);
    }

    public boolean hasCopyDocCsv()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_COPY_DOC_CSV);
    }

    public void setCopyDocCsv(boolean copyDocCsv)
    {
        setFeature(DocsViewAction.COLLECTION_COPY_DOC_CSV, copyDocCsv);
    }

    public boolean hasCopyMultipleDocs()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_COPY_MULTIPLE_DOCS);
    }

    public void setCopyMultipleDocs(boolean copyMultipleDocs)
    {
        setFeature(DocsViewAction.COLLECTION_COPY_MULTIPLE_DOCS, copyMultipleDocs);
    }

    public boolean hasCopyMultipleDocsCsv()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_COPY_MULTIPLE_DOCS_CSV);
    }

    public void setCopyMultipleDocsCsv(boolean copyMultipleDocsCsv)
    {
        setFeature(DocsViewAction.COLLECTION_COPY_MULTIPLE_DOCS_CSV, copyMultipleDocsCsv);
    }

    public boolean hasCopyValue()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_COPY_VALUE);
    }

    public void setCopyValue(boolean copyValue)
    {
        setFeature(DocsViewAction.COLLECTION_COPY_VALUE, copyValue);
    }

    public boolean hasCopyMultipleValues()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_COPY_MULTIPLE_VALUES);
    }

    public void setCopyMultipleValues(boolean copyMultipleValues)
    {
        setFeature(DocsViewAction.COLLECTION_COPY_MULTIPLE_VALUES, copyMultipleValues);
    }

    public boolean hasFind()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_FIND);
    }

    public void setFind(boolean find)
    {
        setFeature(DocsViewAction.COLLECTION_FIND, find);
    }

    public boolean hasExportDocs()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_EXPORT_DOCS);
    }

    public void setExportDocs(boolean exportDocs)
    {
        setFeature(DocsViewAction.COLLECTION_EXPORT_DOCS, exportDocs);
    }

    /**
     * Import is on by default and is filtered in read-only mode.
     */
    public boolean hasImport()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_IMPORT);
    }

    public void setImport(boolean addImport)
    {
        setFeature(DocsViewAction.COLLECTION_IMPORT, addImport);
    }

    public boolean hasFollowId()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_FOLLOW_ID);
    }

    public void setFollowId(boolean followId)
    {
        setFeature(DocsViewAction.COLLECTION_FOLLOW_ID, followId);
    }

    public boolean hasBinaryField()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_BINARY_FIELD);
    }

    public void setBinaryField(boolean binaryField)
    {
        setFeature(DocsViewAction.COLLECTION_BINARY_FIELD, binaryField);
    }

    public boolean hasExpand()
    {
        return getFeatures().contains(DocsViewAction.EXPAND);
    }

    public void setExpand(boolean expand)
    {
        setFeature(DocsViewAction.EXPAND, expand);
    }

    public boolean hasExpandRecursive()
    {
        return getFeatures().contains(DocsViewAction.EXPAND_RECURSIVE);
    }

    public void setExpandRecursive(boolean expandRecursive)
    {
        setFeature(DocsViewAction.EXPAND_RECURSIVE, expandRecursive);
    }

    public boolean hasCollapse()
    {
        return getFeatures().contains(DocsViewAction.COLLAPSE);
    }

    public void setCollapse(boolean collapse)
    {
        setFeature(DocsViewAction.COLLAPSE, collapse);
    }

    public boolean hasSyncDocumentToTarget()
    {
        return getFeatures().contains(DocsViewAction.SYNC_DOCUMENT_TO_TARGET);
    }

    public void setSyncDocumentToTarget(boolean syncDocumentToTarget)
    {
        setFeature(DocsViewAction.SYNC_DOCUMENT_TO_TARGET, syncDocumentToTarget);
    }

    public boolean hasSyncDocumentFromTarget()
    {
        return getFeatures().contains(DocsViewAction.SYNC_DOCUMENT_FROM_TARGET);
    }

    public void setSyncDocumentFromTarget(boolean syncDocumentFromTarget)
    {
        setFeature(DocsViewAction.SYNC_DOCUMENT_FROM_TARGET, syncDocumentFromTarget);
    }

    public boolean hasSyncDocumentToSource()
    {
        return getFeatures().contains(DocsViewAction.SYNC_DOCUMENT_TO_SOURCE);
    }

    public void setSyncDocumentToSource(boolean syncDocumentToSource)
    {
        setFeature(DocsViewAction.SYNC_DOCUMENT_TO_SOURCE, syncDocumentToSource);
    }

    public boolean hasSyncDocumentFromSource()
    {
        return getFeatures().contains(DocsViewAction.SYNC_DOCUMENT_FROM_SOURCE);
    }

    public void setSyncDocumentFromSource(boolean syncDocumentFromSource)
    {
        setFeature(DocsViewAction.SYNC_DOCUMENT_FROM_SOURCE, syncDocumentFromSource);
    }

    public boolean hasSyncFieldToTarget()
    {
        return getFeatures().contains(DocsViewAction.SYNC_FIELD_TO_TARGET);
    }

    public void setSyncFieldToTarget(boolean syncFieldToTarget)
    {
        setFeature(DocsViewAction.SYNC_FIELD_TO_TARGET, syncFieldToTarget);
    }

    public boolean hasSyncFieldFromTarget()
    {
        return getFeatures().contains(DocsViewAction.SYNC_FIELD_FROM_TARGET);
    }

    public void setSyncFieldFromTarget(boolean syncFieldFromTarget)
    {
        setFeature(DocsViewAction.SYNC_FIELD_FROM_TARGET, syncFieldFromTarget);
    }

    public boolean hasSyncFieldToSource()
    {
        return getFeatures().contains(DocsViewAction.SYNC_FIELD_TO_SOURCE);
    }

    public void setSyncFieldToSource(boolean syncFieldToSource)
    {
        setFeature(DocsViewAction.SYNC_FIELD_TO_SOURCE, syncFieldToSource);
    }

    public boolean hasSyncFieldFromSource()
    {
        return getFeatures().contains(DocsViewAction.SYNC_FIELD_FROM_SOURCE);
    }

    public void setSyncFieldFromSource(boolean syncFieldFromSource)
    {
        setFeature(DocsViewAction.SYNC_FIELD_FROM_SOURCE, syncFieldFromSource);
    }

    public boolean hasSyncAdditionalElementsFromTarget()
    {
        return getFeatures().contains(DocsViewAction.SYNC_ADDITIONAL_ELEMENTS_FROM_TARGET);
    }

    public void setSyncAdditionalElementsFromTarget(boolean syncAdditionalElementsFromTarget)
    {
        setFeature(DocsViewAction.SYNC_ADDITIONAL_ELEMENTS_FROM_TARGET, syncAdditionalElementsFromTarget);
    }

    public boolean hasSyncAdditionalElementsToSource()
    {
        return getFeatures().contains(DocsViewAction.SYNC_ADDITIONAL_ELEMENTS_TO_SOURCE);
    }

    public void setSyncAdditionalElementsToSource(boolean syncAdditionalElementsToSource)
    {
        setFeature(DocsViewAction.SYNC_ADDITIONAL_ELEMENTS_TO_SOURCE, syncAdditionalElementsToSource);
    }

    public boolean hasSyncAdditionalElementsFromSource()
    {
        return getFeatures().contains(DocsViewAction.SYNC_ADDITIONAL_ELEMENTS_FROM_SOURCE);
    }

    public void setSyncAdditionalElementsFromSource(boolean syncAdditionalElementsFromSource)
    {
        setFeature(DocsViewAction.SYNC_ADDITIONAL_ELEMENTS_FROM_SOURCE, syncAdditionalElementsFromSource);
    }

    public boolean hasSyncSelectedToTarget()
    {
        return getFeatures().contains(DocsViewAction.SYNC_SELECTED_TO_TARGET);
    }

    public void setSyncSelectedToTarget(boolean syncSelectedToTarget)
    {
        setFeature(DocsViewAction.SYNC_SELECTED_TO_TARGET, syncSelectedToTarget);
    }

    public boolean hasSyncSelectedToSource()
    {
        return getFeatures().contains(DocsViewAction.SYNC_SELECTED_TO_SOURCE);
    }

    public void setSyncSelectedToSource(boolean syncSelectedToSource)
    {
        setFeature(DocsViewAction.SYNC_SELECTED_TO_SOURCE, syncSelectedToSource);
    }

    /**
     * Like import, both update-remove dialog and paste document start enabled and disappear in
     * read-only mode.
     */
    public boolean hasUpdateRemoveDialog()
    {
        return getFeatures().contains(DocsViewAction.UPDATE_REMOVE_DIALOG);
    }

    public void setUpdateRemoveDialog(boolean updateRemoveDialog)
    {
        setFeature(DocsViewAction.UPDATE_REMOVE_DIALOG, updateRemoveDialog);
    }

    public boolean hasPasteDocument()
    {
        return getFeatures().contains(DocsViewAction.PASTE_DOCUMENT);
    }

    public void setPasteDocument(boolean pasteDocument)
    {
        setFeature(DocsViewAction.PASTE_DOCUMENT, pasteDocument);
    }

    /**
     * Apart from selectEmbeddedFeature, this is the only place that changes features; adding an
     * action already present or removing one that is absent leaves the set as it was, so repeated
     * setter calls do no harm.
     */
    private void setFeature(DocsViewAction feature, boolean add)
    {
        if(add)
            features.add(feature);
        else
            features.remove(feature);
    }

    public boolean hasCopyField()
    {
        return getFeatures().contains(DocsViewAction.COLLECTION_COPY_FIELD);
    }

    public void setCopyField(boolean copyField)
    {
        setFeature(DocsViewAction.COLLECTION_COPY_FIELD, copyField);
    }

    // Entries of the table's column menu and of the tree's field menu that no other view offers.

    public void setSortEnabled(boolean sort)
    {
        // These column entries have no has-methods here, so they can only be read back through
        // getFeatures, and none of them is removed in read-only mode.
        setFeature(DocsViewAction.COLUMN_SORT, sort);
    }

    public void setFilterEnabled(boolean filter)
    {
        setFeature(DocsViewAction.COLUMN_FILTER, filter);
    }

    public void setHideEnabled(boolean hide)
    {
        setFeature(DocsViewAction.COLUMN_HIDE, hide);
    }

    public void setShowEnabled(boolean show)
    {
        setFeature(DocsViewAction.COLUMN_SHOW, show);
    }

    public void setColumnTypeEnabled(boolean columnType)
    {
        setFeature(DocsViewAction.COLUMN_TYPE, columnType);
    }

    public void setWidthEnabled(boolean width)
    {
        setFeature(DocsViewAction.COLUMN_WIDTH, width);
    }

    public void setSetMenuEnabled(boolean setMenu)
    {
        setFeature(DocsViewAction.COLUMN_SET_VALUE, setMenu);
    }

    public void setSelectAllEnabled(boolean selectAll)
    {
        setFeature(DocsViewAction.COLUMN_SELECT_ALL, selectAll);
    }

    public void setCollectionEnabled(boolean collection)
    {
        setFeature(DocsViewAction.COLUMN_COLLECTION, collection);
    }

    public void setUnlinkEnabled(boolean unlink)
    {
        setFeature(DocsViewAction.COLUMN_UNLINK, unlink);
    }

    /**
     * The selection lies within a document: that document can be viewed, edited and refreshed.
     */
    public void setDocumentActions(boolean documentActions)
    {
        // All three are toggled together, but read-only mode then removes edit JSON only, leaving
        // view JSON and refresh-doc in getFeatures.
        setViewJson(documentActions);
        setEditJson(documentActions);
        setRefreshDoc(documentActions);
    }

    /**
     * Move-down is not read-only filtered either.
     */
    public void setCanMoveDown(boolean moveDown)
    {
        setFeature(DocsViewAction.FIELD_MOVE_DOWN, moveDown);
    }

    // Selection state reported by the view that built these flags.

    private boolean multiSelection = false;
    /**
     * Both selection flags are kept apart from features, so neither one is affected by read-only
     * filtering or shows up in getFeatures.
     */
    private boolean arraySelected = false;

    public boolean isMultiSelection()
    {
        return multiSelection;
    }

    public void setMultiSelection(boolean multiSelection)
    {
        this.multiSelection = multiSelection;
    }

    public boolean isArraySelected()
    {
        return arraySelected;
    }

    /**
     * Writes the field that isArraySelected returns; nothing here resets either selection flag, so
     * each one keeps the last value set.
     */
    public void setArrayContext(boolean arraySelected)
    {
        this.arraySelected = arraySelected;
    }
}
