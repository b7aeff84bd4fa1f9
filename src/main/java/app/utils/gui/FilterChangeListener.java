package app.utils.gui;

/**
 * An interface that is used to notify about a change in the text filter field. This notification
 * does not contain the contents of the filter, but serves as a notification as such.
 */
@FunctionalInterface
public interface FilterChangeListener
{
    /**
     * The text in the filter has changed. Inspection of this text is up to the listener.
     */
    void textChanged();
}
