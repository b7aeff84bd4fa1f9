package app.eldanex.gui;

import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import t3.eldanex.gui.collections.ValidationSettings;
import t3.eldanex.gui.query.MongoQueries;
import eldanex.mongodb.app.AppController;
import app.utils.ExceptionMessages;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.docsview.DocsViewEvent;
import app.utils.export.ConflictPolicy;
import app.utils.export.CopyMode;
import app.utils.export.CopyModePreset;
import app.utils.export.CollectionCopyDialog;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.ops.ProgressStyle;
import t3.utils.operations.ui.OperationTreeView;
import t3.utils.widgets.SwtUtils;
import t3.utils.importexport.ImportExportService;
import t3.utils.transfer.PausableJob;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseNode;

/** 
 * Copies one or several collections into the database of a target collection. A copy dialog
 * is shown for each source collection, unless its settings were applied to all remaining
 * collections, and an operation is added to the operations view for each copied collection.
 ********************************************************************************************/
public class CollectionCopier 
{
	// -------------------------- INSTANCE VARIABLES --------------------------

	@NotNull private final Shell shell;
	@NotNull private final AppController mongoApp;
	@NotNull private final OperationController taskFactory;
	@NotNull private final OperationTreeView progressTracker;
	@NotNull private final ConnectionTreeView viewContext;
	@NotNull private final ImportExportService copyHandler;
	
	
	// --------------------------- CONSTRUCTOR ---------------------------
	
	/*****************************************************************************************
	 * Stores application objects for later use by the copy operations that will be created.
	 * <br><br>
	 * @param taskFactory The object that is used to create the progress-tracking operations.
	 * @param connTreeView The tree-view of the open connections and databases.
	 * @param appWindow The application controller.
	 * @param shell The shell that is the parent of the copy dialogs.
	 * @param progressTracker The view in which the copy operations are shown.
	 *****************************************************************************************/
	public CollectionCopier(@NotNull final OperationController taskFactory,
			@NotNull final ConnectionTreeView connTreeView, @NotNull final AppController appWindow,
			@NotNull final Shell shell, @NotNull final OperationTreeView progressTracker) 
	{
		this.shell = shell;
		this.taskFactory = taskFactory;
		this.progressTracker = progressTracker;
		this.viewContext = connTreeView;
		this.mongoApp = appWindow;
		
		// The shell is supplied lazily, so the service always uses this copier's shell when it
		// needs one.
		this.copyHandler = new ImportExportService(this.taskFactory, ConnectionManager2.getInstance(), 
																		() -> CollectionCopier.this.shell);
	}

	
	// ---------------------- PUBLIC INSTANCE METHODS -----------------------
	
	/********************************************************************************************* 
	 * Copies the given collections into the database of the target collection. A copy dialog
	 * is shown for each source collection before any copy operation is started.
	 * <br><br>
	 * @param sourceCollations The collections to copy.
	 * @param targetCollation The target collection.
	 * <br><br>
	 * @return true if the copy operations were started, false if there was nothing to copy
	 * or the user canceled a dialog.
	 ********************************************************************************************/
	public boolean copyCollections(final List sourceCollations, 
				final CollectionNode3 targetCollation) 
	{
		boolean successful = true;
		
		// A null or empty source list, or no target, returns false without showing a dialog.
		if (sourceCollations != null && !sourceCollations.isEmpty() && targetCollation != null)
		{
			// Build a list of settings objects with one object per copy-procedure.
			List<SettingsState> copyTasks = buildCopyTasks(sourceCollations, targetCollation);

			// A null list means the user canceled a dialog, so no copy is started.
			if (copyTasks != null && !copyTasks.isEmpty())
			{
				// Split the tasks into those that need the results of the other tasks (true)
				// and the others (false).
				Map<Boolean, List<SettingsState>> taskGroups = copyTasks.stream()
								.collect(Collectors.groupingBy(p -> isCopyBlocked(p)));
	
				// True groups the tasks that must wait for the results of the others; when there
				// are none, all tasks start at once.
				boolean needLoop = ! taskGroups.getOrDefault(true, new ArrayList<>()).isEmpty();
	
				// If no task depends on others, all of them are started directly.
				if (needLoop == false)
				{
					for (SettingsState task : copyTasks)
					{
						final ElapsedTimer tracker = createCopyProgress(task, false);
						// The child operation receives the callbacks; both it and its parent get
						// the same result event.
						final ElapsedTimer tracker2 = attachProgressCallbacks(tracker, task);
	
						DocsViewEvent resultEvent = copyHandler.copyCollectionDirect(tracker2, task);
	
						tracker2.setEvent(resultEvent);
						
						tracker.setEvent(resultEvent);
						
						progressTracker.revealOperation(tracker);
					}
				}
				else
				{
					// The results of the first tasks, needed when executing the dependent tasks.
					List results = new ArrayList<>();

					// Start the independent tasks first.
					for (SettingsState task : taskGroups.getOrDefault(false, new ArrayList<>()))
					{
						// Independent tasks are marked as prerequisites because the dependent
						// tasks below consume their results.
						final ElapsedTimer tracker = createCopyProgress(task, true);
						final ElapsedTimer tracker2 = attachProgressCallbacks(tracker, task);
	
						final PausableJob copyResult = copyHandler.copyCollection(tracker2, task);
	
						tracker2.setEvent(copyResult.getEvent());
						tracker.setEvent(copyResult.getEvent());
						
						progressTracker.revealOperation(tracker);
						
						// Every independent result is collected before any dependent task starts;
						// the dependent copies receive the full list.
						results.add(copyResult);
					}
						
					// Then start the dependent tasks, passing them the results of the first ones. 
					for (SettingsState task : taskGroups.getOrDefault(true, new ArrayList<>()))
					{
						final ElapsedTimer tracker = createCopyProgress(task, false);
						final ElapsedTimer tracker2 = attachProgressCallbacks(tracker, task);
	
						final DocsViewEvent resultEvent = copyHandler.startDependentCopy(tracker2, task, results);
	
						tracker2.setEvent(resultEvent);
						
						tracker.setEvent(resultEvent);
						
						progressTracker.revealOperation(tracker);
					}
				}
				
			}
			else 				// the operation was canceled (before it started).
				successful = false;
		}
		else
			successful = false;
		
		return successful;
	}

	
	/********************************************************************************************* 
	 * Creates the operation that shows the progress of copying one collection.
	 * 
	 * @param task The settings of the copy task.
	 * @param notBlocking true if the task belongs to the tasks whose results other tasks need.
	 * <br><br>
	 * @return the created operation.
	 ********************************************************************************************/
	private ElapsedTimer createCopyProgress(final SettingsState task, final boolean notBlocking)
	{
		final ElapsedTimer progressTracker = taskFactory.createTaskBuilder()
					.named("Copy Collection - ")
					.withStyle(ProgressStyle.PROGRESS_IN_TITLE, ProgressStyle.NO_DONE_MESSAGE_IN_DESCRIPTION,
							ProgressStyle.NO_PROGRESS_MESSAGE_IN_DESCRIPTION)
					.setDescription(
						new StyledString("Source DB: ").append(
							 task.getConnA().getStyledName())
									.append(" @ ")
									.append(task.getConnmanA().getConfig().getName()),
						new StyledString("Target DB: ").append(
									task.getConnB().getStyledName()).append(" @ ")
									.append(task.getConnmanB().getConfig().getName())
					)
					.build();

		// Marking the operation as a prerequisite distinguishes the tasks whose results others
		// need.
		if (notBlocking)
			progressTracker.markPrerequisite();
		
		return progressTracker;
	}
	
	
	/********************************************************************************************* 
	 * Creates a child operation of the given operation that updates the progress and refreshes
	 * the target database in the tree-view when the copy is done or has failed.
	 * 
	 * @param progressTracker The operation that shows the progress of the copy.
	 * @param task The settings of the copy task.
	 * <br><br>
	 * @return the created child operation.
	 ********************************************************************************************/
	private ElapsedTimer attachProgressCallbacks(
			final ElapsedTimer progressTracker, final SettingsState task) 
	{
		// The number of finished steps and the total number of steps.
		final int[] progress = new int[2];
		progress[0] = 0;
		progress[1] = 1;
   
		progressTracker.setProgress(progress[0], progress[1]);

		final Function doneAction = (Function<String, Void>) (msg) ->
		{
			// The callback can arrive on a worker thread; progress and tree refresh run on the UI
			// thread.
			SwtUtils.runInUiThread(() -> 
			{
				progress[0]++;
				
				if (progress[0] >= progress[1])
					progressTracker.complete();
				else
					progressTracker.setProgress(progress[0], progress[1]);
				
				this.viewContext.refreshNodeData(task.getConnB());
			});
			
			return null;
		};
   
		// A failure finishes the step as well, with the error text as message.
		final Consumer errorAction = (Consumer<Throwable>) (e) -> doneAction.apply(ExceptionMessages.withCause("", e));
		
		return taskFactory.createTaskBuilder()
				.child(progressTracker)
				.onSuccess(doneAction)
				.onError(errorAction)
				.withTitle(task.getCollationA().getStyledName().append(" \u2192 ").append(task.label))
				.withStyle(ProgressStyle.ADD_PROGRESS_AT_END)
				.build();
	}
	
	
	/********************************************************************************************* 
	 * Shows a copy dialog for each source collection, until the user applies the settings to
	 * all remaining collections, and builds one settings object per copy task.
	 * <br><br>
	 * @param sourceCollations The collections to copy.
	 * @param targetCollation The target collection.
	 * <br><br>
	 * @return the settings of the copy tasks, or null if the user canceled a dialog.
	 ********************************************************************************************/
	private List buildCopyTasks(
			final List sourceCollations, final CollectionNode3 targetCollation)
	{
		DatabaseNode connB = targetCollation.getDatabase();		
		Connection3 connmanB = targetCollation.getConnection();
		// Names already in the target database, used to choose a free target name for each source.
		List targetCollections = connmanB.getCollectionNames(connB.getName(), true);

		SettingsState mainSettings = new SettingsState(this);
		List importTasks = new ArrayList<>();
		
		for (Object sourceVar : sourceCollations)
		{
			final CollectionNode3 sourceCollation = (CollectionNode3) sourceVar;

			DatabaseNode connA = sourceCollation.getDatabase();
			Connection3 connmanA = connA.getConnection();

			// After the user picks "apply to all" (flagW), no more dialogs are shown; the
			// remaining sources reuse the last settings.
			if (!mainSettings.flagW)
			{
				String targetName = targetCollation.getName();
				String label = uniqueTargetName(targetCollections, sourceCollation);
				CopyModePreset specialMode = chooseCopyMode(sourceCollations, targetCollation, connmanB, sourceCollation);

				boolean canOverwriteTarget = false;
				
				// If the existence query fails, callSafely returns false and overwriting is not
				// offered.
				if (ValidationSettings.getOrFallback(() -> MongoQueries.collectionExists(connmanB, connB.getName(),
						targetCollation.getName()), false))
				{
					canOverwriteTarget = true;
					// The flag is then replaced by whether the source collection itself exists,
					// looked up on the source's connection.
					canOverwriteTarget = targetExists(sourceCollation);					
				}

				CollectionCopyDialog importSettings = new CollectionCopyDialog(this.shell,
										label, 
										sourceCollations.size() > 1,
										sourceCollations.size() == 1,
										canOverwriteTarget,
										specialMode);

				importSettings.setApplyAllLabel("Apply to all remaining collections");	
				importSettings.setSourceAndTarget(connmanA, connA.getName(), sourceCollation.getName(), 
						connmanB, connB.getName(), targetCollation.getName());

				// Canceling any dialog discards every task built so far, including earlier
				// confirmed ones.
				if (importSettings.open() != Window.OK) 
					return null;
				else
				{
					// Collect the settings chosen in the dialog.
					mainSettings.setFlagX(importSettings.isCopyValidator());
					mainSettings.setExportA(importSettings.getCopyMode());
					mainSettings.setExportB(importSettings.getDocumentCopyMode());
					mainSettings.setLabel(importSettings.getTargetName());
					mainSettings.setFlagV(importSettings.isCopyIndexes());
					mainSettings.setFlagW(importSettings.isApplyToAll());
					
					// Source and target of this task.
					mainSettings.setCollationA(sourceCollation);
					
					mainSettings.setConnA(connA);
					mainSettings.setConnmanA(connmanA);
					
					mainSettings.setConnB(connB);
					mainSettings.setConnmanB(connmanB);

					// Appending and replacing use the target collection's name; creating a new
					// target inserts documents with new ids on clashes.
					if (mainSettings.getExportA() == CopyMode.APPEND) 
						mainSettings.setLabel(targetName);
					else if (mainSettings.getExportA() == CopyMode.CREATE_NEW_TARGET)
						mainSettings.setExportB(ConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH);
					else if (mainSettings.getExportA() == CopyMode.REPLACE_TARGET)
					{
						mainSettings.setExportB(ConflictPolicy.OVERWRITE_EXISTING);
						mainSettings.setLabel(targetCollation.getName());
					}
					
					// A copy is stored because mainSettings is reused and changed for the next
					// source.
					importTasks.add(mainSettings.copySettings());
				}
			}
			else
			{
				SettingsState task = mainSettings.copySettings();
				task.setCollationA(sourceCollation);
				task.setConnA(connA);
				task.setConnmanA(connmanA);
				
				// For new targets each reused task gets its own free name; other modes keep the
				// label from the last dialog.
				if (mainSettings.getExportA() == CopyMode.CREATE_NEW_TARGET)
					task.setLabel(uniqueTargetName(targetCollections, sourceCollation));
				
				importTasks.add(task);
			}
		}
		
		return importTasks;
	}


	/********************************************************************************************* 
	 * Chooses the preset of the copy dialog: copying into itself if the source is the target
	 * collection or several collections are copied, the default otherwise.
	 * 
	 * @param sourceCollations The collections to copy.
	 * @param targetCollation The target collection.
	 * @param connmanB The connection of the target collection.
	 * @param sourceCollation The current source collection.
	 * <br><br>
	 * @return the preset of the copy dialog.
	 ********************************************************************************************/
	private CopyModePreset chooseCopyMode(
			@NotNull final List sourceCollations, 
			@NotNull final CollectionNode3 targetCollation, 
			@NotNull final Connection3 connmanB, 
			@NotNull final CollectionNode3 sourceCollation) 
	{
		// With one source the default preset is used, with several the copy-into-self preset.
		final CopyModePreset specialCopyMode = 
			sourceCollations.size() == 1 ? 
						CopyModePreset.DEFAULT : 
						CopyModePreset.COPY_INTO_SELF;

		// A source equal to the target by database, collection name and server always gets the
		// copy-into-self preset.
		if (sourceCollation.getDatabaseName().equals(targetCollation.getDatabaseName()) && 
			sourceCollation.getName().equals(targetCollation.getName()) && 
				connmanB.isSameServer(sourceCollation.getConnection()))
		{
			return CopyModePreset.COPY_INTO_SELF;
		}

		return specialCopyMode;
	}
	
	
	/********************************************************************************************* 
	 * Returns the name of the source collection if no target collection has it, otherwise the
	 * first free name of the form "Copy_of_name" or "Copy(n)_of_name".
	 * 
	 * @param targetCollations The names of the collections in the target database.
	 * @param sourceCollation The source collection.
	 * <br><br>
	 * @return the name of the target collection.
	 ********************************************************************************************/
	private String uniqueTargetName(
			@NotNull final List targetCollations, 
			@NotNull CollectionNode3 sourceCollation) 
	{
		String newLabel = "";
		if (targetCollations.contains(sourceCollation.getName()))
		{
			// Example: with "a" and "Copy_of_a" present, the result is "Copy(1)_of_a". If every
			// name up to the loop limit is taken, the last one tried is returned.
			for (int i = 0; i < Integer.MAX_VALUE; i++)
			{
				if (i == 0)
					newLabel = "Copy_of_" + sourceCollation.getName();
				else
					newLabel = String.format("Copy(%d)_of_%s", i, sourceCollation.getName());

				if (!targetCollations.contains(newLabel))
					break;
			}
		}
		else
			newLabel = sourceCollation.getName();
		return newLabel;
	}
	

	/********************************************************************************************* 
	 * Checks whether the task can use a temporary copy and does not replace its target. Such
	 * tasks are started after the others and get their results.
	 * <br><br>
	 * @param task The settings of the copy task.
	 * 
	 * @return true if the task has to wait for the results of the other tasks.
	 ********************************************************************************************/
	private boolean isCopyBlocked(final SettingsState task)
	{
		// Tasks that can use a temporary copy wait for the others, unless they replace their
		// target.
		return (ImportExportService.canUseTempCopy(task.getConnmanA(), 
					task.getConnA().getName(), task.getCollationA().getName(), 
					task.getConnmanB(), task.getConnB().getName(), task.getLabel(), task.getExportB()) &&
				task.getExportA() != CopyMode.REPLACE_TARGET);
	}
	

	/********************************************************************************************* 
	 * Checks whether the given collection exists in its database.
	 * <br><br>
	 * @param sourceCollation The collection to look for.
	 * 
	 * @return true if the collection exists and false otherwise.
	 ********************************************************************************************/
	private boolean targetExists(final CollectionNode3 sourceCollation)
	{
		MongoDatabase db = sourceCollation.getConnection().getDatabase(sourceCollation.getDatabaseName());
		String collationName = sourceCollation.getName();
		
		// A failed lookup yields an empty Optional, so the collection counts as absent.
		Optional collectionOpt = (Optional) ValidationSettings.getOrFallback(() -> MongoQueries.findCollection(db, collationName),
				Optional.empty());

		return collectionOpt.isPresent();
	}
}
