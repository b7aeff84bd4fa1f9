package app.utils.state;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.NestedMap;
import app.utils.TextUtils2;
import org.apache.commons.math3.util.Pair;

/**
 * Implementations are serialized and deserialized to automatically persist ongoing
 * tasks and allow continuing them from a performed state.
 *
 * This interface contains a selection of static operations intended to be called from
 * overriders of {@link #captureState()}.
 */
public interface StatefulObject {
    /**
     * Collects and saves state information necessary to instantiate this object.
     * The implementation shall use {@link #saveOwnState()}, {@link #saveSubState(AppState, String)}
     * to persist state of other objects and {@link #bindControl(Control, String)} to persist
     * UI state.
     *
     * @return Information gathered from the object to persist, {@code null} if the object
     * is not currently in a state where it allows capturing its state. If this object
     * is of a subordinate class, then the subordinated superclass shall have a static method
     * {@code getSubordinateStateKey()} returning the key set where this {@link StatefulObject}
     * method returns.
     */
    AppState captureState();

    /**
     * Flag whether the state of this object must reference its own ID.
     * This requires {@link #newStateId()} to be properly implemented.
     * The implementer is advised to defer returning {@code true} until fully initialized.
     *
     * @return Flag whether {@link #captureState()} returned objects must reference
     * their own ID. Defaults to {@code false}.
     */
    default boolean shouldPersistId() {
        return false;
    }

    /**
     * Generates an ID to be assigned to an object.
     * Default implementation generates an UUID.
     *
     * @return New locally and globally unique ID assigned to an object.
     */
    default String newStateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Connects an instance to the state in an existing context if it can be found,
     * creates a new context if it cannot be found.
     */
    default void activate() {
        // getContext creates a handle with a fresh ID if this object has none yet.
        attachContext(getContext());
    }

    /**
     * Releases the context and, once it is no longer referenced, either executes code
     * after restoration {@link #onRestored()} if a state has been restored, or
     * captures its state {@link #saveOwnState()}.
     *
     * @param handle Context to initialize this class with.
     */
    default void attachContext(StateHandle handle) {
        // release the thread lock
        handle.release();

        if (handle.isUnreferenced()) {
            Logger.debug("{0} is fully initialized", this);

            // A state set by instantiate means this object was rebuilt from storage, so it
            // restores instead of saving.
            if (handle.getState() != null) {
                onRestored();
            } else {
                saveOwnState();
            }
        }
    }

    /**
     * Checks whether the instance has already been initialized or is currently under
     * initialization. This does not check whether a state has already been stored.
     *
     * @return Whether initial instantiation of the instance is complete.
     */
    default boolean isInitialized() {
        return getContext().isUnreferenced();
    }

    /**
     * Executes code to restart a task after a previous session.
     */
    default void onRestored() {
    }

    /**
     * Tells that this object changed: its state is captured and stored again (nothing happens
     * while it is not fully initialized or already removed, see {@link #saveOwnState()}).
     */
    default void markChanged() {
        saveOwnState();
    }

    /**
     * Stores the current state if possible.
     *
     * @return Newly created state wrapper; null if state could not be captured.
     */
    default AppState saveOwnState() {
        StateHandle ctx = getContext();

        // An unreferenced context means no initialization or tracked task still holds it.
        if (!ctx.isUnreferenced()) {
            Logger.debug("{0} is not yet fully initialized, cannot have its state captured", this);
            return null;
        } else if (ctx.isDisposed()) {
            Logger.debug("{0} is already removed, cannot have its state captured", this);
            return null;
        }

        // capture the state
        AppState state;
        try {
            // Exceptions from implementations are logged and treated like a null state, so a
            // broken object does not stop the caller.
            state = captureState();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }

        if (state == null) {
            Logger.debug("{0} returned null for its state", this);
            return null;
        }

        String id = ctx.getId();
        // Same name rule as the state file filter in LockedFileStateStore; an ID failing it could
        // not be reloaded from disk.
        if (!TextUtils2.isPascalCaseOrUuid(id)) {
            Logger.error("{0} returned invalid state id: {1}", this, id);
            return null;
        }

        state.setId(id);
        if (shouldPersistId()) {
            // A self-reference keeps this state alive when prune runs on the next load.
            state.addReference(id);
        }
        // Copies the metadata into the data map so it is stored with the state.
        state.put2("references", state.getReferences());
        state.put2("type", state.getType());
        state.put2("version", state.getVersion());

        // save state wrapper to state manager and remember it as the object's state
        StateManager.getInstance().saveState(id, state);
        ctx.setState(state);

        return state;
    }

    /**
     * Removes the state of this object from the state manager and marks its context
     * as disposed.
     */
    default void discardState() {
        StateHandle ctx = getContext();

        // remove the state from the manager
        StateManager.getInstance().remove(ctx.getId());

        // forget possible last state
        ctx.dispose();
        // Cleared after dispose so that getParentState then returns null.
        ctx.setState(null);
    }

    /**
     * @return Current state from the perspective of the current thread; null if state is
     * not in the process of being restored.
     */
    static AppState currentState() {
        // threadStack is per thread, so nested instantiations on other threads do not see this
        // state.
        Stack<AppState> stack = StateHandle.threadStack.get();

        return stack.empty() ? null : stack.peek();
    }

    /**
     * Obtains the state wrapper the object is based on.
     *
     * @return State wrapper used to instantiate the object; {@code null} if object is not
     * based on a {@link AppState}.
     */
    default AppState getParentState() {
        return getContext().getState();
    }

    /**
     * Instantiates a class based on a persisted state.
     *
     * @param klass    Class to instantiate; this is used for type safety, it may
     *                 instantiate a subclass.
     * @param state    State wrapper to use in instantiation and as the "current" state
     *                 while executing in this method.
     * @param isolated Passed on to {@link AppState#createAction}.
     * @return Instantiated class.
     */
    static StatefulObject instantiate(Class<?> klass, AppState state, KeyValues isolated) {
        // handle missing state
        if (state == null) {
            return null;
        }

        AppFeature feature = state.getAppFeature();
        if (feature != null && (!AppInfo.hasFeature(feature))) {
            Logger.error("cannot instantiate {0}, this feature requires {1}", state,
                    TextUtils2.joinOr(feature.getEnablingEditions(), e -> ((Edition) e).getFullAppDisplayString()));
            return null;
        }

        // add state object as the current state of the thread (this is used to
        // reinstantiate superclass and member object to instantiate the expected object)
        Stack<AppState> stack = StateHandle.threadStack.get();

        StatefulObject result;
        try {
            // The push happens before createAction so constructors can reach their state through
            // currentState and instantiateFromSlot; the finally pop keeps the stack balanced on
            // exceptions.
            stack.push(state);

            try {
                result = state.createAction(isolated);
            } finally {
                // remove state from thread
                stack.pop();
            }
        } catch (Exception e) {
            // The error is recorded on the state before the null result is logged.
            state.setError(e);
            Logger.error(e);
            result = null;
        }

        // handle unexpected classes
        if (result == null) {
            Logger.error("instantiated {0} -> null", state);
            return null;
        } else if (!klass.isInstance(result)) {
            Logger.error("instantiated {0} -> {1}, expected {2}", state, result, klass.getSimpleName());
            return null;
        }

        // register state object as the instantiation
        StateHandle ctx = result.getContext();
        // ID and state are set before activate so attachContext sees the restored state and calls
        // onRestored, not saveOwnState.
        ctx.setId(state.getId());
        ctx.setState(state);

        Logger.debug("instantiated {0} -> {1}", state, result);

        // activate instance
        result.activate();

        return result;
    }

    /**
     * Saves state of a subclass object into a parent object state under a given key.
     *
     * @param parent This object's state.
     * @param key    Key of the slot in {@code parent} where the subordinate state shall
     *               be saved;
     *               the subordinate class shall have a static method
     *               {@code getSubordinateStateKey()} that delivers this key which is used
     *               to restore the object when a certain object is restored in this
     *               state.
     */
    default void saveSubState(AppState parent, String key) {
        // retrieve old copy of sub state
        Map<String, Object> subState = (Map<String, Object>) parent.get(key);
        Map<String, Object> newState = createSubState(parent);
        if (subState == null) {
            subState = newState;
        } else {
            // Keeps the other entries of an existing slot map and only refreshes its ID.
            subState.put("id", newState.get("id"));
        }
        parent.put2(key, subState);
    }

    /**
     * Retrieves a state referencing a subordinate object.
     *
     * @param parent Parent state, used to save state of a superclass.
     * @return Map with data referencing a state of a subordinate object; this can be
     * filtered and returned as state in the parent but must always have an {@code id}
     * key.
     */
    default Map<String, Object> createSubState(AppState parent) {
        String subId = ensureSaved();
        // Recording the reference keeps the child alive when prune runs and makes parent removal
        // cascade to it.
        parent.addReference(subId);

        Map<String, Object> newState = new HashMap<>();
        newState.put("id", subId);
        return newState;
    }

    /**
     * Instantiates a object based at a given slot of the current operating context.
     *
     * @param klass    Class of object to instantiate.
     * @param key      Name of the slot of the current parent object (or
     *                 most recent object) to instantiate this object from.
     * @param isolated Passed on to {@link AppState#createAction}.
     * @return Instantiated object.
     */
    static StatefulObject instantiateFromSlot(Class<?> klass, String key, KeyValues isolated) {
        AppState parent = currentState();
        if (parent == null) {
            return null;
        }

        Object subState = parent.get(key);
        if (subState == null) {
            return null;
        }

        return instantiateFromMap(klass, (Map<String, Object>) subState, isolated);
    }

    /**
     * Instantiates a object slot determined by the class.
     *
     * @param klass    Class to instantiate state as; this must have a static method
     *                 {@code getSubordinateStateKey()} that returns the slot to look for.
     * @param isolated Passed on to {@link AppState#createAction}.
     * @return Instantiated object.
     */
    static StatefulObject instantiateByKey(Class<?> klass, KeyValues isolated) {
        String key = subordinateKeyOf(klass);
        if (key == null) {
            return null;
        }

        return instantiateFromSlot(klass, key, isolated);
    }

    static StatefulObject instantiateFromMap(Class<?> klass, Map<String, Object> subState, KeyValues isolated) {
        // A missing or null id gives null; a non-String value would throw here.
        String id = subState.get("id") != null ? (String) subState.get("id") : null;
        if (id == null) {
            return null;
        }

        AppState state = StateManager.getInstance().getState(id);
        return instantiate(klass, state, isolated);
    }

    /**
     * Ensures that this object is persisted in the state store.
     *
     * @return ID assigned to the object.
     */
    default String ensureSaved() {
        String id = getContext().getId();

        // Only saves when no state exists yet, so an already stored object is not captured again.
        if (!StateManager.getInstance().hasState(id)) {
            if (saveOwnState() == null) {
                // The ID is still returned, so the parent may reference a state that was never
                // stored; prune then drops the parent on the next load.
                Logger.warn("{} was not saved", this);
            }
        }

        return id;
    }

    static Object invokeStaticMethod(Class<?> klass, String methodName) {
        Method method;
        try {
            // getDeclaredMethod finds only methods declared on this class itself, not inherited
            // ones; failures give null.
            method = klass.getDeclaredMethod(methodName);
        } catch (NoSuchMethodException e) {
            Logger.error(e);
            return null;
        }

        Object key;
        try {
            key = method.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Logger.error(e);
            return null;
        }

        return key;
    }

    /**
     * Obtains the subordinate state key from the implementing class of this object.
     *
     * @return Subordinate state ID.
     */
    default String getSubordinateKey() {
        Class<?> klass = getClass();
        while (klass.getSuperclass() != null) {
            try {
                klass.getDeclaredMethod("getSubordinateStateKey");
                break;
            } catch (NoSuchMethodException e) {
                klass = klass.getSuperclass();
            }
        }
        return subordinateKeyOf(klass);
    }

    /**
     * Obtains the subordinate state key from a class.
     *
     * @param klass A {@link StatefulObject} superclass type.
     * @return Subordinate state ID.
     */
    static String subordinateKeyOf(Class<?> klass) {
        return (String) invokeStaticMethod(klass, "getSubordinateStateKey");
    }

    /**
     * Executes a task asynchronously in the UI task queue. The context is retained
     * while the task runs and attached again afterwards.
     *
     * @param runnable Task to execute in the UI-thread and which optionally should
     *                 restore the state.
     */
    default void runTracked(Runnable runnable) {
        runTrackedWithCleanup(runnable, null);
    }

    /**
     * Same as {@link #runTracked(Runnable)} but additionally executes cleanup code
     * when the task has completed.
     *
     * @param runnable Code to execute to carry out the operation.
     * @param cleanup  Code to execute after the task if the context is no longer
     *                 referenced; may be {@code null}.
     */
    default void runTrackedWithCleanup(Runnable runnable, Runnable cleanup) {
        StateHandle ctx = getContext();

        // during execution the instance shall not be removed by another thread
        ctx.retain();

        UiTaskQueue.instance.post(() -> {
            try {
                try {
                    runnable.run();
                } finally {
                    attachContext(ctx);    // releases the dispose lock
                }
            } finally {
                // run cleanup if the state task is completed
                if (cleanup != null && ctx.isUnreferenced()) {
                    cleanup.run();
                }
            }
        });
    }

    /**
     * Associates a control with a key providing its ID in the state of a control and
     * registers the control with this object so that {@link #restoreControls(AppState)}
     * will restore its state and {@link #captureControls()} looks for it.
     *
     * @param control Control to associate a key to and record the state from;
     *                content should be set by {@link #restoreControls(AppState)} after,
     *                not before this call.
     * @param key     Key to identify the control.
     */
    default void bindControl(Control control, String key) {
        StateHandle ctx = getContext();

        NestedMap data = new NestedMap();
        data.set("stateKey", key);
        // The control's data under "state" is the only link back to its key; restoreControls and
        // controlStateOf cast it to NestedMap.
        control.setData("state", data);
        ctx.addControl(control);
    }

    /**
     * For every control bound to this object passes its {@link ControlBinding} under
     * its state key to the given state.
     *
     * @param supplier State receiving the bindings of the controls.
     */
    default void restoreControls(AppState supplier) {
        getContext().forEachControl(c -> {
            String key = (String) ((NestedMap) c.getData("state")).get("stateKey");
            ControlBinding appState = controlStateOf(c);
            supplier.accept(key, appState);
        });
    }

    /**
     * For every control in this object creates its data structure at the time of capture.
     */
    default void captureControls() {
        getContext().forEachControl(c -> {
            controlStateOf(c);
        });
    }

    /**
     * Retrieves or creates the {@link ControlBinding} of a control.
     *
     * @param control Control to provide the {@link ControlBinding} for.
     * @return {@link ControlBinding} saved in the {@link NestedMap} of the control's data.
     */
    default ControlBinding controlStateOf(Control control) {
        NestedMap data = (NestedMap) control.getData("state");

        ControlBinding appState = (ControlBinding) data.get("controlState");
        if (appState == null) {
            // Created lazily and cached in the control data, so later calls return the same
            // binding.
            appState = ControlBinding.forControl(control, (String) data.get("stateKey"));
            data.set("controlState", appState);
        }

        return appState;
    }

    /**
     * Shared across all implementers and keyed by hashCode; weak references let objects be
     * collected, and purgeContexts drops cleared entries. Access is under synchronized(contexts).
     */
    Map<Integer, List<Pair<WeakReference<StatefulObject>, StateHandle>>> contexts = new HashMap<>();
    /**
     * A one-element array because interface fields are final but this timestamp must change.
     */
    LocalDateTime[] lastPurge = { LocalDateTime.now() };

    /**
     * Retrieves the context data of the object.
     *
     * @return Context data object.
     */
    default StateHandle getContext() {
        synchronized (contexts) {
            // Purges at most once per 60 seconds, on the next getContext call after that.
            if (LocalDateTime.now().isAfter(lastPurge[0].plus(Duration.ofSeconds(60)))) {
                purgeContexts();

                lastPurge[0] = LocalDateTime.now();
            }

            Integer ownKey = hashCode();
            List<Pair<WeakReference<StatefulObject>, StateHandle>> list = contexts.get(ownKey);
            if (list != null) {
                // retrieve the context of an object already registered there first
                for (Pair<WeakReference<StatefulObject>, StateHandle> c : list) {
                    if (c.getFirst().get() == this) {
                        return c.getSecond();
                    }
                }
            } else {
                list = new LinkedList<>();

                contexts.put(ownKey, list);
            }

            // look for this object registered under another hash code
            for (List<Pair<WeakReference<StatefulObject>, StateHandle>> byTypeList : contexts.values()) {
                for (Pair<WeakReference<StatefulObject>, StateHandle> c : byTypeList) {
                    if (c.getFirst().get() == this) {
                        // move it to the list of the current hash code
                        byTypeList.remove(c);
                        list.add(c);

                        return c.getSecond();
                    }
                }
            }

            StateHandle ctx = new StateHandle();
            ctx.setId(newStateId());
            list.add(Pair.create(new WeakReference<>(this), ctx));
            return ctx;
        }
    }

    /**
     * Called with the contexts lock held from getContext; empty keys are collected first and
     * removed afterwards so the map is not changed while it is iterated.
     */
    default void purgeContexts() {
        List<Integer> empty = new ArrayList<>();

        contexts.entrySet().forEach(e-> {
            e.getValue().removeIf(c -> c.getFirst().get() == null);
            if (e.getValue().isEmpty()) {
                empty.add(e.getKey());
            }
        });

        empty.forEach(k -> contexts.remove(k));
    }
}
