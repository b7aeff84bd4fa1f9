package app.utils.state;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;

/**
 * The state manager is responsible for restoring and saving application state.
 *
 */
public class StateManager {
    /**
     * Set only by initialize or initializeAt; getInstance returns null until one of them has run,
     * and a second call replaces the previous manager.
     */
    private static StateManager instance = null;
    /**
     * Flag whether state is persisted between runs.
     */
    private final boolean persistent;
    /**
     * The back end for persisting state.
     * <p>
     * There are three options:
     * <ol>
     * <li>File-system based storage in a locked directory</li>
     * <li>Storage using an encrypted file</li>
     * <li>Non-persistent storage in memory, used if no path is given.</li>
     * </ol>
     */
    private final StateStore storage;
    /**
     * All {@link AppState} wrappers currently known. The contents of this structure is
     * leading.
     */
    private final Map<String, AppState> states;
    /**
     * Flag whether the collection was empty when {@link #states} initially was
     * instantiated.
     * This can be used as an indicator the first time the program is in use.
     */
    private final boolean initiallyEmpty;
    /**
     * IDs saved or removed since the last drainChanges; an ID whose state is absent from states at
     * drain time is reported as a removal.
     */
    private final Set<String> pendingIds = new HashSet<>();

    /**
     * Initializes the singleton of this class with non-persistent in-memory storage.
     */
    public static void initialize() {
        instance = new StateManager(null);
    }

    /**
     * Initializes the singleton of this class with storage at a directory or an
     * encrypted file.
     *
     * @param stateDirectory Path to directory where state files are stored or to the
     *                       encrypted state file.
     */
    public static void initializeAt(Path stateDirectory) {
        instance = new StateManager(stateDirectory);
    }

    public static StateManager getInstance() {
        return instance;
    }

    /**
     * Instantiates the manager and loads the existing states from its storage.
     *
     * @param path Directory where to store state files or file where the encrypted state
     *             container resides; if the state is to be non-persistent it must be
     *             {@code null}.
     */
    private StateManager(Path path) {
        // A null path is the only way to get the in-memory store; any non-null path persists.
        persistent = path != null;

        if (persistent) {
            // Without file locking the encrypted single-file store is used at the same path.
            if (AppInfo.isFileLockingSupported()) {
                storage = new LockedFileStateStore(path, this);
            } else {
                storage = new EncryptedStateStore(path, this);
            }
        } else {
            storage = new MemoryStateStore(this);
        }

        // Loading happens in the constructor, so pruned IDs are queued in pendingIds before start
        // is called.
        states = prune(storage.loadAll());
        // Computed after pruning, so a store holding only unreferenced states also counts as
        // empty.
        initiallyEmpty = states.isEmpty();
    }

    /**
     * Initiates the persisted state storage so that state changes can result in
     * that being saved to it.
     */
    public void start() {
        storage.start();
    }

    /**
     * Synchronously attempts to flush the state of this instance of the state manager.
     * It should not be initialized after this has been called and must not be used
     * afterwards.
     */
    public void stop() {
        storage.flush();
        storage.stop();
    }

    /**
     * Removes all state records as well as persisted state.
     */
    public void clear() {
        states.clear();
        storage.deleteAll();
    }

    /**
     * Removes states not referenced from another state or not having references to
     * existing states.
     *
     * @param existingStates Potentially non-viable states.
     * @return States which are viable for further processing.
     */
    private Map<String, AppState> prune(Map<String, AppState> existingStates) {
        // remaining begins as every loaded ID and shrinks as states are dropped; referenced is the
        // union of all reference lists, including self-references.
        Set<String> remaining = new HashSet<>();
        Set<String> referenced = new HashSet<>();
        for (AppState value : existingStates.values()) {
            remaining.add(value.getId());
            referenced.addAll(value.getReferences());
        }

        Map<String, AppState> deleted = new HashMap<>(existingStates);
        deleted.entrySet().removeIf(e -> {
            String key = e.getKey();
            AppState value = e.getValue();
            // A state is kept only if some state, possibly itself, lists its ID; shouldPersistId
            // adds a self-reference so that such a root survives this test.
            boolean remove = !referenced.contains(key);

            if (remove) {
                Logger.debug("state {0} / {1} is marked for removal as not being " +
                        "referenced any more", key, value.getType());
                remaining.remove(key);
                pendingIds.add(key);
            }

            return remove;
        });

        // removal of pojo with references to pojos not in existence
        while (deleted.entrySet().removeIf(e -> {
            String key = e.getKey();
            AppState value = e.getValue();
            boolean removed = !remaining.containsAll(value.getReferences());

            if (removed) {
                Logger.debug("state {0} / {1} is marked for removal as " +
                        "referencing a missing state", key, value.getType());
                remaining.remove(key);
                pendingIds.add(key);
            }

            return removed;
        })) {}

        if (!pendingIds.isEmpty()) {
            // Persists the pruning right away instead of waiting for the next change.
            storage.scheduleFlush();
        }

        return deleted;
    }

    /**
     * Obtains the state associated with an id.
     *
     * @param id ID, non {@code null}.
     * @return State; {@code null} if nonexistent.
     */
    public synchronized AppState getState(String id) {
        return id != null ? states.get(id) : null;
    }

    /**
     * Registers an existing state wrapper as deleted.
     *
     * @param id ID of state to delete.
     */
    synchronized void remove(String id) {
        // Marking cascades through references before the single flush is scheduled.
        markRemoved(id);
        storage.scheduleFlush();
    }

    private void markRemoved(String id) {
        // Returning on an absent state also ends recursion on cycles, since each state is removed
        // from the map before its references are visited.
        AppState state = states.remove(id);
        if (state == null) {
            return;
        }

        Logger.debug("state {0} is marked for removal", id);
        pendingIds.add(id);

        for (String reference : state.getReferences()) {
            // Skips the self-reference added by shouldPersistId.
            if (!reference.equals(id)) {
                markRemoved(reference);
            }
        }
    }

    /**
     * Determines whether a state wrapper exists for an identifier.
     * Having such a state does not indicate it has ever been instantiated.
     *
     * @param id ID of state.
     * @return Whether there is a state data wrapper for the class.
     */
    public synchronized boolean hasState(String id) {
        return states.containsKey(id);
    }

    /**
     * Registers a state wrapper as to be saved.
     *
     * @param id    ID of state to save.
     * @param state Data wrapper to save; may not reference other states by {@code id}
     *              if they are not already saved in this state manager.
     */
    synchronized void saveState(String id, AppState state) {
        // Replaces any earlier state with the same ID; no flush is scheduled here, unlike remove.
        states.put(id, state);

        Logger.debug("state {0} is marked for saving", state);

        pendingIds.add(id);
    }

    /**
     * Retrieves all states of a type.
     *
     * @param type Type of {@link AppState} object.
     * @return Type-matching active state.
     */
    public synchronized List<AppState> getStatesByType(String type) {

        return states.values().stream().filter(t -> t.getType().equals(type)).map(c -> {
            Logger.debug("enumerated state {0}", c);
            return c;
        }).collect(Collectors.toList());
    }

    /**
     * Retrieves which states have changed since the last call to this method.
     * A state that has been removed is delivered as {@code null}.
     *
     * @return State changes since this method was last called.
     */
    public synchronized List<Pair<String, AppState>> drainChanges() {
        // Copies then clears under the lock so changes made during the caller's write land in the
        // next drain; duplicates collapse to one entry per ID.
        Set<String> appStates = new HashSet<>(pendingIds);
        pendingIds.clear();

        return appStates.stream()
                .map(id -> Pair.create(id, states.get(id)))
                .map(c -> {
                    Logger.debug("state {0} must be {1}",
                            c.getSecond() != null ? c.getSecond().toString() :
                                    c.getFirst(),
                            c.getSecond() != null ? "saved" : "removed");
                    return c;
                })
                .collect(Collectors.toList());
    }

    /**
     * Instantiates a copy of a state.
     *
     * @param state Wrapper representing class state which can be instantiated; member
     *              classes are eventually not referenced by this wrapper class and are
     *              therefore independent of the representing state after this function
     *              returns.
     * @return State which represents the same class state as {@code state} in a state
     * independent of it.
     */
    public AppState cloneState(AppState state) {
        // Fresh maps per call so ID replacements from one clone never leak into another.
        return cloneRecursively(state, new HashMap<>(), new HashSet<>());
    }

    /**
     * Replaces the state by a copy and ensures that any referenced states are cloned.
     *
     * @param state         State to replace.
     * @param replacements  Map of replaced IDs, cleared for every call to this method.
     * @param visitedStates Set of IDs of state which were retrieved, cleared for every
     *                      call to this method.
     * @return Replaced state, this is retained in the state manager (and should not
     * have been there before).
     */
    private AppState cloneRecursively(AppState state, Map<String, String> replacements,
            Set<String> visitedStates) {
        String originalId = state.getId();
        AppState replaced = state.replaceIds(replacements);
        String newId = replaced.getId();
        Logger.debug("cloned state {0} -> {1}", originalId, newId);
        saveState(newId, replaced);

        // visit all states by depth first search
        visitedStates.add(originalId);
        // Copied because the recursive calls add to replacements while it is iterated. The loop
        // also walks IDs replaced by earlier calls, and visitedStates prevents cloning any state
        // twice.
        Set<String> existingStates = new HashSet<>(replacements.keySet());
        for (String id : existingStates) {
            if (!visitedStates.contains(id)) {
                // getState may return null for an ID no longer in the manager; such an ID is
                // skipped.
                AppState child = getState(id);
                if (child != null) {
                    cloneRecursively(child, replacements, visitedStates);
                }
            }
        }

        return replaced;
    }

    /**
     * Flag whether reading the backing state storage failed at start.
     *
     * @return Flag whether the saved states could not be loaded.
     */
    public boolean hasReadFailed() {
        if (storage == null) {
            return false;
        }

        return storage.isLoadFailed();
    }
}
