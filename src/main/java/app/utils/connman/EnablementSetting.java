package app.utils.connman;

/**
 * The collection history setting of one connection: follow the global default, always enabled, or
 * never enabled; with "always enabled", whether document deletions and updates are recorded.
 */
public class EnablementSetting {

	HistorySetting setting;
	private boolean deleteEnabled;
	private boolean updateEnabled;

	public EnablementSetting(HistorySetting setting) {
		this(setting, false, false);
	}

	public EnablementSetting(HistorySetting setting, boolean deleteEnabled, boolean updateEnabled) {
		// A null setting becomes GLOBAL_DEFAULT, so getSetting never returns null.
		this.setting = setting == null ? HistorySetting.GLOBAL_DEFAULT : setting;
		this.deleteEnabled = deleteEnabled;
		this.updateEnabled = updateEnabled;
	}

	public HistorySetting getSetting() {
		return setting;
	}

	public boolean isDefault() {
		return setting == HistorySetting.GLOBAL_DEFAULT;
	}

	public boolean isUseGlobal() {
		return isDefault();
	}

	public boolean isEnabled() {
		return setting == HistorySetting.ALWAYS_ENABLED;
	}

	public boolean isDisabled() {
		return setting == HistorySetting.NEVER_ENABLED;
	}

	/**
	 * Keeps the deletion and update options, unlike setDisabled.
	 */
	public void setDefault() {
		setting = HistorySetting.GLOBAL_DEFAULT;
	}

	/**
	 * Switches to "always enabled".
	 * @return whether it was enabled already
	 */
	public boolean enable() {
		boolean wasEnabled = isEnabled();
		// The deletion and update options are kept as they were.
		setting = HistorySetting.ALWAYS_ENABLED;
		return wasEnabled;
	}

	public void setDisabled() {
		setting = HistorySetting.NEVER_ENABLED;
		resetOptions();
	}

	/**
	 * Clears the deletion and update options.
	 */
	public void resetOptions() {
		deleteEnabled = false;
		updateEnabled = false;
	}

	public void reset() {
		// Only the options are cleared; the setting stays.
		resetOptions();
	}

	public boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	public boolean getDeleteOption() {
		return deleteEnabled;
	}

	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
	}

	public boolean isUpdateEnabled() {
		return updateEnabled;
	}

	public boolean getUpdateOption() {
		return updateEnabled;
	}

	public void setUpdateEnabled(boolean updateEnabled) {
		this.updateEnabled = updateEnabled;
	}

	public HistoryAlwaysEnabledSetting getAlwaysEnabledSetting() {
		// fromBooleans takes the update flag first, then the deletion flag.
		return HistoryAlwaysEnabledSetting.fromBooleans(updateEnabled, deleteEnabled);
	}

	public void setAlwaysEnabledSetting(HistoryAlwaysEnabledSetting extension) {
		// Any other value, null included, clears both options.
		deleteEnabled = extension == HistoryAlwaysEnabledSetting.ALWAYS_ENABLED_FOR_DELETION
				|| extension == HistoryAlwaysEnabledSetting.ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION;
		updateEnabled = extension == HistoryAlwaysEnabledSetting.ALWAYS_ENABLED_FOR_UPDATE
				|| extension == HistoryAlwaysEnabledSetting.ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof EnablementSetting)) return false;
		EnablementSetting that = (EnablementSetting) o;
		// Options count even when the setting is not "always enabled", so two defaults with
		// different leftover options are not equal.
		return setting == that.setting && deleteEnabled == that.deleteEnabled && updateEnabled == that.updateEnabled;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(setting, deleteEnabled, updateEnabled);
	}

	@Override
	public String toString() {
		return setting + "/" + getAlwaysEnabledSetting();
	}
}
