/*
 * Runs the task editor's commands through callbacks that the editor supplies, and keeps the task's
 * id, name, type and stored folder id. Run, run-selection and save each pass validate first, then
 * the matching can-supplier, before the supplied action runs. save either replaces a stored task
 * that matches this name or delegates to saveTask, whose success callback updates the kept id,
 * name and folder id. load and scheduleExecution build on save: they save first when
 * confirmBeforeLoad reports unsaved changes. scheduleExecution also saves first when the task has
 * no name.
 */
package app.task.ui;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.task2.Task;
import app.task2.TaskManager;
import app.task2.TaskScheduler;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.export.gui.wizard.LoadTaskDialog;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * TaskEditorController provides de-coupling between TaskEditor presentation (UI form) and its presenter (Controller).
 *
 */
public final class TaskEditorController
{
	private UUID taskId;
	/**
	 * Passed to findMatchingTask as the first key. After saveTask succeeds, it holds the saved
	 * task's folder id.
	 */
	private UUID savedTaskId;
	private String taskName;
	private TaskType taskType;
	private Shell shell;
	/**
	 * When this yields false, validate returns false, so run, runSelection and save all stop
	 * without running anything.
	 */
	private final Supplier validationEnabled;
	private final Supplier saveIssues;
	private final Supplier runIssues;
	private final Supplier selectionIssues;
	/**
	 * Called with a name and false to build a Task in save, and also handed to
	 * createTaskWithDialog.
	 */
	private final BiFunction taskFactory;
	private final Function loadHandler;
	private final Supplier canSave;
	private final Supplier canRun;
	private final Supplier canRunSelection;
	private final Consumer onTaskSaved;
	private final Runnable runAction;
	private final Runnable runSelectionAction;
	private final Runnable openFileAction;
	private final Runnable saveFileAction;
	/**
	 * True triggers the unsaved-changes prompt in load and the save-first prompt in
	 * scheduleExecution.
	 */
	private final Supplier confirmBeforeLoad;
	private final TabHolder tabController;
	/**
	 * Applied with true after an unsaved-changes choice and with false when no prompt was needed.
	 * It always runs before the loaded task is opened.
	 */
	private final Function closeHandler;
	private final Runnable connectAction;

	TaskEditorController( UUID taskId, UUID savedTaskId, String taskName, TaskType taskType,
		Supplier validationEnabled,
		Supplier saveIssues, Supplier canSave,
		Supplier runIssues, Supplier selectionIssues, Supplier canRun, Supplier canRunSelection,
		Shell shell, BiFunction taskFactory, Function loadHandler, Consumer onTaskSaved, Runnable runAction,
		Runnable runSelectionAction, Supplier confirmBeforeLoad, TabHolder tabController, Function closeHandler,
		Runnable openFileAction, Runnable saveFileAction, Runnable connectAction )
	{
		this.taskId = taskId;
		this.savedTaskId = savedTaskId;
		this.taskName = taskName;
		this.taskType = taskType;
		this.validationEnabled = validationEnabled;
		this.saveIssues = saveIssues;
		this.canSave = canSave;
		this.runIssues = runIssues;
		this.selectionIssues = selectionIssues;
		this.canRun = canRun;
		this.canRunSelection = canRunSelection;
		this.shell = shell;
		this.taskFactory = taskFactory;
		this.loadHandler = loadHandler;
		this.onTaskSaved = onTaskSaved;
		this.runAction = runAction;
		this.runSelectionAction = runSelectionAction;
		this.openFileAction = openFileAction;
		this.saveFileAction = saveFileAction;
		this.confirmBeforeLoad = confirmBeforeLoad;
		this.tabController = tabController;
		this.closeHandler = closeHandler;
		this.connectAction = connectAction;
	}

	public TaskType getTaskType()
	{
		return taskType;
	}

	public boolean validate( ActionKind kind )
	{
		if ( !((boolean)validationEnabled.get()) )
		{
			return false;
		}

		List lAllIssues = new ArrayList();
		// Any kind other than SAVE or RUN, such as RUN_SELECTION, uses the selection issues.
		if ( kind.equals( ActionKind.SAVE ) )
		{
			lAllIssues.addAll((Collection)saveIssues.get());
		}
		else if ( kind.equals( ActionKind.RUN ) )
		{
			lAllIssues.addAll((Collection)runIssues.get());
		}
		else
		{
			lAllIssues.addAll((Collection)selectionIssues.get());
		}

		if ( !lAllIssues.isEmpty() )
		{
			// show issues and prevent save/run
			String sTaskActionLabel = "Failed to " + kind.string;
			// Each issue goes on its own line. For example, issues "A" and "B" give the header, a
			// blank line, then "A" and "B".
			String sMessage = "You must correct the following issues before proceeding:\n\n" +
				String.join( "\n", lAllIssues );

			MessageDialogs.showError( shell, sTaskActionLabel, sMessage );
			return false;
		}

		return true;
	}

	public void run()
	{
		// validate ...
		if ( !validate( ActionKind.RUN )  )
		{
			return;
		}

		// canRun is consulted only after validation passes, so the issue dialog always comes
		// first.
		if ( !((boolean)canRun.get()) )
		{
			return;
		}

		runAction.run();
	}

	public void runSelection()
	{
		// validate ...
		if ( !validate( ActionKind.RUN_SELECTION )  )
		{
			return;
		}

		if ( !((boolean)canRunSelection.get()) )
		{
			return;
		}

		runSelectionAction.run();
	}

	public void saveFile()
	{
		saveFileAction.run();
	}

	public void openFile()
	{
		openFileAction.run();
	}

	public void connect()
	{
		connectAction.run();
	}

	/**
	 * Opens the load dialog over the dock manager's shell. The chosen task reopens in this tab's
	 * folder position unless it is already open in a different tab.
	 */
	public void load()
	{
		TabItem2 tabItem = tabController.getTabItem();
		ExecutionContext dockManager = tabItem.getFolder().getDockManager();
		Shell parentShell = dockManager.getShell();
		TabItem2 invoker = tabItem;
		invoker.getContent().setFocus();

		LoadTaskDialog dialog = new LoadTaskDialog( parentShell, taskType );
		int modalResult = dialog.open();
		
		// Only a dialog result of 0 continues. The shell is checked again because it may have been
		// disposed while the modal dialog was open.
		if ( modalResult == 0 )
		{
			if ( parentShell.isDisposed() ) return;
			OpenTabManager tabManager = OpenTabManager.getInstance();
			Task task = dialog.getLoadedTask();
			
			// Stays -1 when the invoking tab has been disposed, and that value is passed to
			// openItem as is.
			int invokerPosition = -1;
			if ( !SwtUtils.isWidgetDisposedOrNull( invoker ) ) invokerPosition = invoker.getFolder().indexOf( invoker );

			// A task open elsewhere is refused. Reloading the task this editor already holds, with
			// the same local id, is allowed.
			if ( tabManager.isOpen( task ) && (!task.getLocalId().equals( taskId )) )
			{
				MessageDialogs.showError( parentShell, "Failed to Load Task",
					"The selected task is already open." );
			}
			else
			{
				// Returns without a message when the task fails the license check.
				if ( !task.canUseCurrentLicense() ) return;
				if ( (boolean)confirmBeforeLoad.get() )
				{
					UnsavedChangesDialog savedDialog = new UnsavedChangesDialog( parentShell );
					if ( savedDialog.open() == 0 )
					{
						UnsavedChangesChoice returnAction =
							savedDialog.getReturnAction();

						// SaveAndContinue closes and reopens only if save succeeds. If save fails,
						// the current tab stays open.
						switch( returnAction )
						{
							case SaveAndContinue:
								if ( save( false ) )
								{
									closeHandler.apply( true );
									OpenTabManager.getInstance().openItem( dockManager, invokerPosition, task );
								}
								break;
							case DiscardAndContinue:
								closeHandler.apply( true );
								OpenTabManager.getInstance().openItem( dockManager, invokerPosition, task );
								break;
						}
					}
				}
				else
				{
					closeHandler.apply( false );
					OpenTabManager.getInstance().openItem( dockManager, invokerPosition, task );
				}
			}
		}
	}

	/**
	 * Saves the task, replacing the stored task with the same name if one exists.
	 *
	 * @param showSavedDialog
	 */
	public boolean save( boolean showSavedDialog )
	{
		// Validation and canSave run here. saveTask validates again on its own path.
		if ( !validate( ActionKind.SAVE ) )
		{
			return false;
		}

		if ( !((boolean)canSave.get()) )
		{
			return false;
		}

		AppWindow.getInstance().applyLightFlags( shell );

		// A task with no name skips the stored-task lookup and goes to saveTask with no
		// pre-validated name.
		if ( Strings.isNullOrEmpty( taskName ) )
		{
			return saveTask( showSavedDialog, false, null ) != null;
		}

		Task referencedTask = TaskManager.getInstance().findMatchingTask( savedTaskId, taskName, taskType, null );
		if ( referencedTask == null )
		{
			return saveTask( showSavedDialog, false, taskName ) != null;
		}
		else
		{
			// override the referenced task with the contents of the task displayed in the tab
			UUID previousId = this.taskId;
			Task newTask = (Task)taskFactory.apply( taskName, false );
			// The id is switched before the storage calls. If any of them throws, it is put back
			// and save returns false.
			this.taskId = newTask.getLocalId();
			try
			{
				newTask.setSchedule( referencedTask.getSchedule() );
				TaskManager.getInstance().moveTask( referencedTask.getFolderId(), newTask, referencedTask.getPosition() );
				TaskManager.getInstance().deleteTask( referencedTask );
				TaskManager.getInstance().saveTask( newTask );
				onTaskSaved.accept( newTask );
				return true;
			}
			catch ( Exception e )
			{
				MessageDialogs.showError( shell, "Failed to save task",
					"The task was not saved. Please try saving it using the \"Save task as\" button.", e );
				this.taskId = previousId;
				return false;
			}
		}
	}

	/**
	 * Saves the task as a new task after validation.
	 *
	 * @param showSavedDialog
	 */
	public Task saveTask( boolean showSavedDialog, boolean forceOverwrite, String nameAlreadyValidated )
	{
		if ( !validate( ActionKind.SAVE ) )
		{
			return null;
		}

		AppWindow.getInstance().applyLightFlags( shell );

		// Runs only after createTaskWithDialog stores the task. It records the new name, id and
		// folder id that later save calls use to find the stored task.
		Consumer<Task> onSaved = ( newTask ) ->
		{
			taskName = newTask.getName();
			taskId = newTask.getLocalId();
			savedTaskId = newTask.getFolderId();
			onTaskSaved.accept( newTask );

			if ( showSavedDialog )
			{

				SavedTaskDialog dialog = new SavedTaskDialog( shell );
				// Any result other than 0 skips opening the tasks tab. The save itself has already
				// happened.
				if ( dialog.open() != 0 )
				{
					// do not open tasks tab
					return;
				}

				TabContainer tabManager = tabController.getTabItem().getFolder();
				TasksTab tasksTab = AppWindow.getInstance().openTasksTab( tabManager );
				if ( tasksTab != null )
				{
					tasksTab.selectItem( newTask );
				} // if tasks tab opened

			} // if show-saved-task dialog box
		};
		Consumer<Exception> onError = ( x ) ->
		{
			MessageDialogs.showError( shell, "Failed to Save Task", "The task was not saved.", x );
		};
		// Returns the created task, or null when validation fails at the top.
		return TaskManager.getInstance().createTaskWithDialog( shell, taskFactory, taskType, forceOverwrite, nameAlreadyValidated, onSaved, onError );
	}

	public UUID getTaskId()
	{
		return taskId;
	}

	public String getTaskName()
	{
		return taskName;
	}

	public void setTaskName( String taskName )
	{
		this.taskName = taskName;
	}

	public void setShell( Shell shell )
	{
		this.shell = shell;
	}

	public void scheduleExecution()
	{
		// Asks to save first when the task has no name or when confirmBeforeLoad reports pending
		// changes. Answering anything other than "Yes", index 0, aborts.
		if ( Strings.isNullOrEmpty( taskName ) || (boolean)confirmBeforeLoad.get() )
		{
			String message = "In order to schedule the task's execution it must first be saved. Do you want to continue?";
			int modalResult = MessageDialogs.showMessage( shell, "", message, 5,
				new String[] { "Yes", "No" }, 0 );
			if ( modalResult != 0 )
			{
				// user opted not to proceed
				return;
			}
			// The save result is not checked. The lookup by name below decides whether scheduling
			// happens.
			save( false );
		}

		// Tasks are matched by name only. Zero or several matches mean nothing is scheduled.
		List tasks = TaskManager.getInstance().getTasks().stream()
			.filter( t -> t.getName().equals( taskName ) )
		.toList();
		if ( tasks.size() == 1 )
		{
			Task task = (Task)tasks.get( 0 );
			TaskScheduler.INSTANCE.scheduleTask( task, shell );
		}
	}
}
