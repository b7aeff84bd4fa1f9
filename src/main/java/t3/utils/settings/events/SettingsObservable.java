/*
 * Gives settings classes listener registration and change firing on top of one
 * PropertyChangeSupport. Listeners are kept and reached only if getChangeSupport returns the same
 * object on every call.
 */
package t3.utils.settings.events;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Settings object that publishes property changes to listeners through its own PropertyChangeSupport.
 */

public interface SettingsObservable {

    PropertyChangeSupport getChangeSupport();

    default void addListener(PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }

    default void addListener(String propertyName, PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(propertyName, listener);
    }

    default void addPropertyListener(String propertyName, PropertyChangeListener listener) {
        addListener(propertyName, listener);
    }

    /**
     * Removes only a listener that was added without a property name, so one added with a name
     * stays registered.
     */
    default void removeListener(PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(listener);
    }

    /**
     * No event is sent when old and new are equal and non-null.
     */
    default void fireChange(String propertyName, Object oldValue, Object newValue) {
        getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }
}
