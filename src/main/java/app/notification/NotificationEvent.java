/*
 * Plain data holder that Gson fills from one event's JSON, with each field bound to the key named
 * in its annotation. Keys missing from the JSON leave their fields null, so which fields are
 * filled depends on the event and object type. The fields are package-private, so the notification
 * wrappers in this package read them directly instead of through accessors.
 */
package app.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.bson.types.ObjectId;

import app.model.ShareUser;

public class NotificationEvent {
    @Expose @SerializedName("id") ObjectId id;
    @Expose @SerializedName("type") SharingEvent type;
    @Expose @SerializedName("objectType") ObjectType objectType;
    @Expose @SerializedName("folderId") String folderId;
    @Expose @SerializedName("folderName") String folderName;
    @Expose @SerializedName("invited") ShareUser invited;
    @Expose @SerializedName("inviter") ShareUser inviter;
    @Expose @SerializedName("invitationId") String invitationId;
    @Expose @SerializedName("resourceId") String resourceId;
    @Expose @SerializedName("resourceName") String resourceName;
    @Expose @SerializedName("resourceType") String resourceType;
    @Expose @SerializedName("sender") ShareUser sender;
    @Expose @SerializedName("user") ShareUser user;
    @SerializedName("lockedBy") @Expose ShareUser lockedBy; 

    /**
     * The service uses this to build synthetic CONNECTED and DISCONNECTED events that carry only a
     * type and no id, folder or user data.
     */
    public NotificationEvent(SharingEvent type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TeamSharingNotification{" +
                "type=" + type +
                ", objectType=" + objectType +
                ", folderId='" + folderId + '\'' +
                ", folderName='" + folderName + '\'' +
                ", invited='" + invited + '\'' +
                ", inviter='" + inviter + '\'' +
                ", invitationId='" + invitationId + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", resourceName='" + resourceName + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", sender='" + sender + '\'' +
                ", user='" + user + '\'' +
                ", lockedBy='" + lockedBy + '\'' +
                '}';
    }
}
