package app.utils.export.jsonimport;

/**
 * The restore users option is not available when the oplog replay is enabled
 */
class RestoreUsersOption extends ToolOption {

  final AbstractImportTab owner;

  RestoreUsersOption(AbstractImportTab parent, String toolTipText, String text, String hotKey,
          boolean checked) {
    super(parent, toolTipText, text, hotKey, checked);
    this.owner = parent;
  }

  @Override
  public boolean canEnable() {
    // Enabled only when the base rules allow it, the tab is in archive mode and oplog replay is
    // unchecked.
    return super.canEnable() && owner.isArchiveMode() && !owner.oplogReplayOption.isChecked();
  }
}
