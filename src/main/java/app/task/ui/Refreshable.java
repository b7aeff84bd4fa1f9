package app.task.ui;

/**
 * A task editor tab that reloads its content when the task it shows was changed elsewhere
 * (renamed, moved or deleted in the task tree).
 */
public interface Refreshable {

    /**
     * Called to reload the tab's content after such a change.
     */
    void execute();
}
