package app.utils;

import org.apache.commons.lang3.StringUtils;

import app.task.ui.TaskEditorController;

/**
 * Every default method does nothing when getModel returns null.
 */
public interface Closeable2 {
	
	TaskEditorController getModel();
	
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
	
}
