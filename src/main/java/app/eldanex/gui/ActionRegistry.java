/*
 * Collects menu actions into ordered groups. Each add call appends to the current group. Starting
 * a group swaps in a fresh list that history also records, so history lists every group in
 * creation order.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ActionRegistry {

    final List history = new ArrayList<>();

    /**
     * Always the last list in history; adds go here, never to earlier groups.
     */
    private List currentActions = new ArrayList<>();


    public ActionRegistry() {
        history.add(currentActions);
    }

    /**
     * Every other addAction overload funnels here, defaulting omitted arguments to enabled true
     * and style 0.
     */
    public void addAction(String caption, boolean enabled, int style, Runnable task) {
        currentActions.add(new MenuAction(caption, enabled, style, task));
    }

    public void addAction(String caption, Runnable task) {
        addAction(caption, true, 0, task);
    }

    public void addAction(String caption, boolean enabled, Runnable task) {
        addAction(caption, enabled, 0, task);
    }

    public void addAction(String caption, int style, Runnable task) {
        addAction(caption, true, style, task);
    }

    public void addConsumerAction(Consumer consumer) {
        currentActions.add(new MenuCustomizerAdapter(consumer));
    }

    public void startNewGroup() {
        // Calling this twice in a row leaves an empty group in history.
        currentActions = new ArrayList<>();
        history.add(currentActions);
    }

    // Shorter names used by the table menus.

    public void add(String caption, Runnable task) {
        addAction(caption, task);
    }

    public void addCustom(Consumer consumer) {
        addConsumerAction(consumer);
    }

    /** Groups are separated when the menu is built, so a separator starts a new group. */
    public void addSeparator() {
        startNewGroup();
    }
}
