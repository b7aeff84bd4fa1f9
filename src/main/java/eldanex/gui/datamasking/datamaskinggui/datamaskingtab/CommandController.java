package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.task2.DataMaskingUtils;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.UndoableAction;

/**
 * Maps command ids to commands, records successful executions in a history of size 10 for undo and
 * redo, and tells listeners after every change.
 */
public class CommandController {

    private final CommandHistory<UndoableAction> history;
    private final Map<UUID, UndoableAction> commands;
    private final List<Consumer<CommandController>> listeners;

    public CommandController() {
        history = new CommandHistory<>(10);
        commands = new HashMap<>();
        listeners = new ArrayList<>();
    }

    /**
     * Adds a command to the {@code CommandController}. The command can be executed using {@link #execute(UUID)}
     *
     * @param cmd Cmd to be registered
     * @param cmdId Cmd's identifier, use to execute the command
     */
    public synchronized void register(UndoableAction cmd, UUID cmdId) {
        Objects.requireNonNull(cmd, "Command to be registered cannot be null");
        Objects.requireNonNull(cmdId, "Command's identifier cannot be null");
        // Registering an id again replaces the earlier command.
        commands.put(cmdId, cmd);
    }

    /**
     * Removes the command associated with the specified {@code cmdId}
     *
     * @param cmdId id of the command to be removed
     * @throws IllegalArgumentException If the command associated with the specified {@code cmdId} cannot be found
     */
    public void unregister(UUID cmdId) {
        // The command is removed before the check, so an unknown id throws without changing
        // anything.
        checkRegistered(cmdId, commands.remove(cmdId));
    }

    public synchronized boolean isRegistered(UUID cmdId) {
        Objects.requireNonNull(cmdId);
        return commands.containsKey(cmdId);
    }

    /**
     * Executes the command associated with the specified {@code cmdId}
     *
     * @param cmdId Command identifier
     * @throws IllegalArgumentException If no command associated with the specified {@code cmdId} can be found
     */
    public void execute(UUID cmdId) {
        UndoableAction cmd = commands.get(cmdId);
        checkRegistered(cmdId, cmd);

        try {
            // Only a command whose execute returns true enters the history; a false result still
            // notifies listeners.
            if (cmd.execute()) {
                history.push(cmd);
            }
        } catch (Exception ex) {
            Logger.error(ex, "Failed to execute command " + DataMaskingUtils.translateCommand(cmd));
            return;
        }

        notifyListeners();
    }

    /**
     * Undoes the previous command
     */
    public synchronized void undo() {
        Optional<UndoableAction> previousCMD = history.undo();
        // With nothing to undo this is a no-op and listeners are not notified.
        if (previousCMD.isEmpty()) { return; }

        previousCMD.get().undo();
        notifyListeners();
    }

    /**
     * Redoes the previous 'undone' command
     */
    public synchronized void redo() {
        Optional<UndoableAction> previousCMD = history.redo();
        // With nothing to redo this is a no-op and listeners are not notified.
        if (previousCMD.isEmpty()) { return; }

        previousCMD.get().redo();
        notifyListeners();
    }

    public synchronized boolean canUndo() {
        return history.canUndo();
    }

    public synchronized boolean canRedo() {
        return history.canRedo();
    }

    public synchronized void addListener(Consumer<CommandController> listener) {
        listeners.add(listener);
    }

    /**
     * Notifies the listeners after an execution, redo or undo operation
     */
    private void notifyListeners() {
        for (Consumer<CommandController> listener : listeners) {
            listener.accept(this);
        }
    }

    private void checkRegistered(UUID cmdId, UndoableAction cmd) {
        if (cmd == null) {
            throw new IllegalArgumentException(
                    String.format("The command with 'cmdID': %s is not registered to this DMController", cmdId));
        }
    }

}
