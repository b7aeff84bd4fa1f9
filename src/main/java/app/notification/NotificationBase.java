/*
 * Read-only view over a parsed NotificationEvent. Subclasses add getters for more of its fields
 * through the shared protected event, and fields the JSON lacked read as null.
 */
package app.notification;

import org.bson.types.ObjectId;

public class NotificationBase {
    protected NotificationEvent event;
    public NotificationBase(NotificationEvent event) {
        this.event = event;
    }

    public SharingEvent getType() {
        return event.type;
    }

    public ObjectType getObjectType() {
        return event.objectType;
    }

    public ObjectId getId() {
        return event.id;
    }
}
