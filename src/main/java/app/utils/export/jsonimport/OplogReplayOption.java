/*
 * Oplog replay option whose enablement also depends on the owning tab.
 */
package app.utils.export.jsonimport;

class OplogReplayOption extends ToolOption {
    final AbstractImportTab owner;

    OplogReplayOption(AbstractImportTab owner, String key, String name, String description, boolean selected)
    {
        super(owner, key, name, description, selected);
        this.owner = owner;
    }

    /**
     * Enabled only when the base check passes, the tab allows oplog, and restore-users is
     * unchecked; refreshOptionStates then keeps the two options apart.
     */
    @Override
    public boolean canEnable()
    {
        return super.canEnable() && owner.isOplogAllowed() && !owner.restoreUsersOption.isChecked();
    }
}
