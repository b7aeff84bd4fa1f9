package app.utils;

import org.apache.commons.lang3.StringUtils;

import app.task.ui.TaskEditorController;

/**
 * Every default method does nothing when getModel returns null.
 */
public interface TaskEditorHost {
	
	/**
	 * Each default method calls this anew, so the editor may change between calls.
	 */
	TaskEditorController getModel();
	
	/**
	 * loadTask, saveTask and saveTaskAs delegate to these three methods, so overriding one also
	 * changes its menu item.
	 */
	default void loadModel() {
		TaskEditorController editor = getModel();

		if (editor == null) {
			return;
		}
		editor.load();
	}
	
	default void setActive() {
		TaskEditorController editor = getModel();

		if (editor == null) {
			return;
		}
		// Used by the "Save task" menu item through saveTask.
		editor.save(true);
	}
	
	default void applyModel() {
		TaskEditorController editor = getModel();

		if (editor == null) {
			return;
		}
		// The second argument is true only when the task name is non-empty.
		editor.saveTask(true, StringUtils.isNotEmpty(editor.getTaskName()), null);

	}
	

	/** "Load task" menu item: opens the load dialog for this tab's task type. */
	default void loadTask() {
		loadModel();
	}

	/** "Save task" menu item: saves over the task this tab was loaded from (or asks for a name). */
	default void saveTask() {
		setActive();
	}

	/** "Save task as" menu item: saves the tab's content as a new task. */
	default void saveTaskAs() {
		applyModel();
	}
}
