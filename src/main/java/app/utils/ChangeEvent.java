package app.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listener told that a model object changed; the argument is the object that changed.
 * <p>
 * Implementations override one of {@link #onChange(Object)}, {@link #onEvent(Object)} or
 * {@link #accept(Object)} (the names differ between the models that fire). Whichever of the three
 * a model calls, the call reaches the method the listener overrides; a listener overriding none
 * ignores the change.
 */
public interface ChangeEvent {

    default void onChange(Object source) {
        Dispatch.forward(this, "onChange", source);
    }

    default void onEvent(Object source) {
        Dispatch.forward(this, "onEvent", source);
    }

    default void accept(Object source) {
        Dispatch.forward(this, "accept", source);
    }

    /** Finds the callback method a listener class overrides and forwards calls to it. */
    final class Dispatch {
        private static final String[] NAMES = {"onChange", "onEvent", "accept"};
        private static final Map<Class<?>, Method> TARGETS = new ConcurrentHashMap<>();
        private static final Method NONE;

        static {
            try {
                NONE = Object.class.getMethod("hashCode");
            } catch (NoSuchMethodException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        private Dispatch() {
        }

        static void forward(ChangeEvent listener, String calledName, Object source) {
            Method target = TARGETS.computeIfAbsent(listener.getClass(), Dispatch::findTarget);
            if (target == NONE || target.getName().equals(calledName)) {
                return; // nothing overridden, or the overriding method is the one called
            }
            try {
                target.invoke(listener, source);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Method findTarget(Class<?> type) {
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (String name : NAMES) {
                    try {
                        Method m = c.getDeclaredMethod(name, Object.class);
                        if (!m.getDeclaringClass().isInterface()) {
                            m.setAccessible(true);
                            return m;
                        }
                    } catch (NoSuchMethodException | RuntimeException e) {
                        // not declared here
                    }
                }
            }
            return NONE;
        }
    }
}
