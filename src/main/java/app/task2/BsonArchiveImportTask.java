/*
 * Wraps one mongodump archive import as a task whose ImportJob sits in the inherited exportData
 * field. The public constructor builds a single BsonImportUnit aimed at a connection, database and
 * collection. The Map constructor rebuilds the job from a saved map of version 1 or 2, and toMap
 * writes version 2. run opens the archive import tab, and execute hands exportData to the
 * application window's import runner when canRun allows it. getDatabase, getCollection and
 * getDescription read the first unit, so they need a job that has at least one unit.
 */
package app.task2;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.model.Displayable;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import app.utils.FileLocation;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.export.ConflictPolicy;
import app.utils.export.ImportJob;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

/**
 * A task that imports a mongodump BSON archive through a single-unit ImportJob; the job is held in
 * the inherited exportData field.
 */
public final class BsonArchiveImportTask extends BaseTask
{
	/**
	 * Written by toMap; the Map constructor accepts versions 1 and 2.
	 */
	private final static int VERSION = 2;
	private static final String ARCHIVE_TASK_TYPE = "BSONArchiveImportTask";

	public BsonArchiveImportTask(String name, ImportJob exportData)
	{
		super(name, exportData);
	}

	public BsonArchiveImportTask(String name,
		Connection3 connection,
		String targetDatabase,
		String targetCollection)
	{
		// Delegates with an empty job, and the end of this constructor replaces exportData with
		// the one-unit job.
		this(name, new ImportJob(Collections.emptyList()));
		BsonImportUnit bsonImportUnit = new BsonImportUnit();
		// A null connection gives a target with a null connection id; the conflict policy is
		// ALWAYS_INSERT_WITH_NEW_ID.
		bsonImportUnit.setTarget(new ImportTarget(
			connection != null ? connection.getId() : null,
			targetDatabase,
			targetCollection,
			ConflictPolicy.ALWAYS_INSERT_WITH_NEW_ID));
		// Null and empty names both add no option. For example, database "sales" adds a "--db"
		// option holding "sales", while null adds nothing.
		String targetDatabase1 = Strings.nullToEmpty(targetDatabase);
		if (!targetDatabase1.isEmpty())
			bsonImportUnit.getFormatOptions().addOption(new FileLocation("--db", targetDatabase1));
		String targetCollection1 = Strings.nullToEmpty(targetCollection);
		if (!targetCollection1.isEmpty())
			bsonImportUnit.getFormatOptions().addOption(new FileLocation("--collection", targetCollection1));
		// Replaces the empty job set by the delegated constructor.
		exportData = new ImportJob(Collections.singletonList(bsonImportUnit));
	}

	protected BsonArchiveImportTask(Map map)
	{
		super(map);
		// The cast unboxes an Integer, so a map without "version" throws NullPointerException
		// here.
		int version = (int) map.get("version");
		switch (version)
		{
			case 1:
			{
				// Version 1 stored the connection and target names beside the unit, and they are
				// merged into one ImportTarget below. UUID.fromString fails when the stored
				// connection id is missing or malformed.
				String connectionUuid = (String) map.get("connectionUUID");
				Map bsonImportUnit = (Map) map.get("importUnit");
				// A version 1 map with no "importUnit" keeps any job set by the superclass, or
				// gets an empty job when there is none.
				if (bsonImportUnit != null)
				{
					ImportUnit unit = ImportUnit.create("BSONImportUnit", bsonImportUnit);
					unit.setTarget(new ImportTarget(
						UUID.fromString(connectionUuid),
						TextUtils2.toStringOrEmpty(map.get("targetDatabase")),
						TextUtils2.toStringOrEmpty(map.get("targetCollection")),
						ConflictPolicy.ALWAYS_INSERT_WITH_NEW_ID));
					setJob(new ImportJob(Collections.singletonList(unit)));
				}
				else if (exportData == null)
				{
					setJob(new ImportJob(Collections.emptyList()));
				}
				break;
			}
			case 2:
				// Version 2 stores the whole job, targets included, under "importJob".
				setJob(new ImportJob((Map) map.get("importJob")));
				break;
			default:
				throw new IllegalArgumentException("Version " + version + " is not supported.");
		}
	}

	@Override
	public TaskType getTaskType()
	{
		return TaskType.BSON_ARCHIVE_IMPORT;
	}

	@Override
	public void run(ExecutionContext executionContext)
	{
		OpenTabManager.getInstance().openBsonArchiveImport(executionContext, this);
	}

	@Override
	public boolean canExecute(Shell shell)
	{
		// Always asks to confirm one unit, the single unit this task builds.
		return ConfirmDialogs.confirmImport(shell, 1, JobMode.JOB_EXECUTION);
	}

	@Override
	public boolean canSchedule(Shell shell)
	{
		return ConfirmDialogs.confirmImport(shell, 1, JobMode.JOB_SCHEDULING);
	}

	@Override
	public void execute(boolean isScheduled)
	{
		// canRun is inherited; when it returns false, nothing is started.
		if (canRun())
		{
			// Passes isScheduled on unchanged.
			AppWindow.getInstance().runImportJob(exportData, isScheduled);
		}
	}

	@Override
	public String getDescription()
	{
		// Casts the first BSON unit, so a job without one throws IndexOutOfBoundsException from
		// get(0).
		return "Import from BSON mongodump archive\n\n" + ((BsonImportUnit) getItems().get(0)).describe();
	}

	public void setJob(ImportJob job)
	{
		this.exportData = job;
	}

	public ImportJob getJob()
	{
		return exportData;
	}

	public String getDatabase()
	{
		// Reads the target of the job's first unit, whatever its type; getCollection below does
		// the same.
		return exportData.getImportUnits().get(0).getTarget().getDatabase();
	}

	public String getCollection()
	{
		return exportData.getImportUnits().get(0).getTarget().getCollection();
	}


	public BsonArchiveImportTask getRootTask()
	{
		// Uses the inherited copy and casts the result back to this type.
		return (BsonArchiveImportTask) super.copy();
	}

	@Override
	public Task copyTask()
	{
		// Builds the copy around copyWithNewJobId, so the copy's job carries a new job id.
		return new BsonArchiveImportTask(getName(), exportData.copyWithNewJobId());
	}

	@Override
	public boolean isReady()
	{
		// True once any BSON unit restores from an archive; units of other types are ignored.
		for (ImportUnit importUnit : exportData.getImportUnits())
		{
			if (importUnit instanceof BsonImportUnit
				&& ((BsonImportUnit) importUnit).getFormatOptions().isArchive())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String getStatus()
	{
		return "Import mongodump archive";
	}

	@Override
	public List getItems()
	{
		// Fills a new list with the BsonImportUnit entries, in job order; units of other types are
		// left out.
		List bsonImportUnits = new ArrayList();
		for (ImportUnit importUnit : exportData.getImportUnits())
		{
			if (importUnit instanceof BsonImportUnit)
			{
				bsonImportUnits.add((BsonImportUnit) importUnit);
			}
		}
		return bsonImportUnits;
	}

	@Override
	public Map toMap()
	{
		Map map = super.toMap();
		map.put("version", VERSION);
		// getFirstItemId is inherited. The connection UUID is written only when present, and the
		// version 2 loader does not read it back.
		if (getFirstItemId() != null)
			map.put("connectionUUID", getFirstItemId().toString());
		map.put("importJob", exportData.toMap());
		return map;
	}

	@Override
	public AppState captureState()
	{
		// Saved application state is a BsonArchiveImportTaskType wrapping this task.
		return new BsonArchiveImportTaskType(this);
	}

	@Override
	public Task copy()
	{
		// Returns the same kind of copy as getRootTask.
		return getRootTask();
	}

	@Override
	public Displayable getTypeInfo()
	{
		return getTaskType();
	}
}
