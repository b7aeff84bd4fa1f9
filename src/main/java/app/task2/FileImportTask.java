package app.task2;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager;
import app.utils.export.ImportJob;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;

/**
 * Task that imports the data of one file format through an ImportJob. The target connection is
 * taken from the first import unit only.
 */
public abstract class FileImportTask extends Task {

	/**
	 * The version toMap always writes; the map constructor also accepts version 1.
	 */
	private static final int CURRENT_VERSION = 2;

	private final ImportJob importJob;

	// the format's name as the unit type and the description give it, e.g. "CSV"
	private final String formatName;

	/**
	 * formatName is used upper-cased in the description, and for version 1 maps as the prefix of
	 * the unit type name.
	 */
	protected FileImportTask(final String name, final ImportJob importJob, final String formatName) {
		super(name);
		this.importJob = importJob;
		this.formatName = formatName;
	}

	/**
	 * Rebuilds a persisted task. Version 1 stored a bare list of units, and version 2 stores a
	 * whole ImportJob map. Any other version throws IllegalArgumentException.
	 */
	protected FileImportTask(final Map map, final String formatName) {
		super(map);
		this.formatName = formatName;
		// The cast unboxes, so a map without "version" throws NullPointerException here.
		final int version = (int) map.get("version"); //$NON-NLS-1$
		if (version == 1) {
			// A map without "importUnits" gives null here, and the loop below then throws
			// NullPointerException.
			final List list = (List) map.get("importUnits"); //$NON-NLS-1$
			final List<ImportUnit> importUnits = new ArrayList<>();
			// Each version 1 unit is rebuilt as a formatName + "ImportUnit" and wrapped in a new ImportJob.
			for (final Map unitMap : (List<Map>) list) {
				importUnits.add(ImportUnit.create(formatName + "ImportUnit", unitMap)); //$NON-NLS-1$
			}
			this.importJob = new ImportJob(importUnits);
		} else if (version == CURRENT_VERSION) {
			this.importJob = new ImportJob((Map) map.get("importJob")); //$NON-NLS-1$
		} else {
			throw new IllegalArgumentException("Version " + version + " is not supported."); //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	@Override
	public List<UUID> getReferencedIds() {
		// An empty job gives an empty list rather than a list holding null.
		if (getConnectionId() == null) {
			return ImmutableList.of();
		}
		return ImmutableList.of(getConnectionId());
	}

	@Override
	public boolean canExecute(final Shell shell) {
		return ConfirmDialogs.confirmImport(shell, importJob.getImportUnits().size(), JobMode.JOB_EXECUTION);
	}

	@Override
	public boolean canSchedule(final Shell shell) {
		return ConfirmDialogs.confirmImport(shell, importJob.getImportUnits().size(), JobMode.JOB_SCHEDULING);
	}

	@Override
	public void execute(final boolean confirm) {
		if (canRun()) {
			// Tasks that were never persisted are dropped on close without saving the job.
			AppWindow.getInstance().runImportJob(importJob, confirm);
		}
	}

	@Override
	protected Map toMap() {
		final Map map = super.toMap();
		// Always writes CURRENT_VERSION, so a version 1 task is saved back in the version 2
		// layout.
		map.put("version", CURRENT_VERSION); //$NON-NLS-1$
		map.put("importJob", importJob.toMap()); //$NON-NLS-1$
		return map;
	}

	@Override
	public void showLimitNotice(final Shell shell) {
		DataMaskingUtils.showImportLimitDialog(shell, importJob.getImportUnits());
	}

	/**
	 * Returns the task's own job, not a copy, so changes made through it affect this task.
	 */
	public ImportJob getImportJob() {
		return importJob;
	}

	@Override
	public String getDescription() {
		final StringBuilder sb = new StringBuilder();
		// Locale.ROOT keeps the upper-casing independent of the user's locale, e.g. "Sql" becomes
		// "SQL".
		sb.append("Import from " + formatName.toUpperCase(Locale.ROOT)).append("\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Target Connection: "); //$NON-NLS-1$
		final ConnectionManager connectionManager = ConnectionManager.getInstance();
		// With no units the id is null and an error has been logged; the lookup is then passed
		// null.
		final Connection4 connection = (Connection4) connectionManager.findConnection(getConnectionId());
		sb.append(connection == null ? "<Connection not found>" : connection.getName()); //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$
		// At most 10 units are listed. With 25 units, 10 are shown and then "total 25 sources".
		final List<ImportUnit> subList = importJob.getImportUnits()
				.subList(0, Math.min(10, importJob.getImportUnits().size()));
		for (final ImportUnit importUnit : subList) {
			sb.append("\n").append(importUnit.describe()); //$NON-NLS-1$
		}
		// Only true when the list above was cut to 10 units.
		if (importJob.getImportUnits().size() > subList.size()) {
			sb.append("\n").append("And more (total " + importJob.getImportUnits().size() + " sources)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return sb.toString();
	}

	/**
	 * Returns null and logs an error when there are no units, and callers must allow for null.
	 */
	private UUID getConnectionId() {
		if (importJob.getImportUnits().isEmpty()) {
			Logger.error("No import units in " + getClass().getSimpleName()); //$NON-NLS-1$
			return null;
		}
		return importJob.getImportUnits().get(0).getTarget().getConnectionId();
	}

	@Override
	public boolean usesDataMasking() {
		// Import tasks always report that they use data masking; whether any data is actually
		// masked is hasMaskedData.
		return true;
	}

	/**
	 * Returns true only when at least one unit's target has a masking unit, as judged by
	 * hasAnyMaskedUnit.
	 */
	@Override
	public boolean hasMaskedData() {
		return DataMaskingUtils.hasAnyMaskedUnit(
				importJob.getImportUnits().stream().map(ImportUnit::getTarget).map(ImportTarget::getMaskingUnit)
						.collect(Collectors.toList()));
	}

}
