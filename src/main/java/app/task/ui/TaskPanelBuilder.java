/*
 * Fluent builder that collects toolbar options; each setter returns the same builder. build passes
 * every option to a new TaskToolBar under the given parent, style and controller. Unset options
 * keep their defaults: cancel shown, run label "Run", no help link, empty item lists, no extra
 * button and no traversal.
 */
package app.task.ui;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TaskPanelBuilder {
    private boolean hideCancel = false;
    private String runLabel = "Run";
    private boolean showHelpLink = false;
    private String helpText;
    private List leftItems = Collections.emptyList();
    private List rightItems = Collections.emptyList();
    private boolean extraButton = false;
    private boolean traversal = false;

    public TaskPanelBuilder enableTraversal() {
        traversal = true;
        return this;
    }

    public TaskPanelBuilder hideCancel() {
        hideCancel = true;
        return this;
    }

    public TaskPanelBuilder setRunLabel(String label) {
        this.runLabel = label;
        return this;
    }

    /**
     * Adds the "run selected" button with this label.
     */
    public TaskPanelBuilder setRunSelectedLabel(String helpText) {
        // Turns on showHelpLink and stores the text as helpText; both reach the toolbar only when
        // build is called.
        this.showHelpLink = true;
        this.helpText = helpText;
        return this;
    }

    /**
     * The list is stored as given, so changes made to it before build are seen by the toolbar.
     */
    public TaskPanelBuilder setLeftItems(List leftItems) {
        this.leftItems = leftItems;
        return this;
    }

    public TaskPanelBuilder setRightItems(List rightItems) {
        this.rightItems = rightItems;
        return this;
    }

    public TaskPanelBuilder enableExtraButton() {
        this.extraButton = true;
        return this;
    }

    public TaskToolBar build(Composite parent, int style, TaskEditorController context) {
        // Each call creates a new toolbar from the same options.
        return new TaskToolBar(parent, style, context, hideCancel, runLabel, showHelpLink, helpText, leftItems, rightItems, extraButton, traversal);
    }
}
