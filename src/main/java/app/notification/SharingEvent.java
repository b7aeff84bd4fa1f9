/*
 * Kinds of sharing events, each mapped by Gson's SerializedName to the same upper-case string, so
 * matching JSON values deserialize into these constants.
 */
package app.notification;

import com.google.gson.annotations.SerializedName;

public enum SharingEvent {
    @SerializedName("CONNECTED")
    CONNECTED,

    @SerializedName("DISCONNECTED")
    DISCONNECTED,

    @SerializedName("HEARTBEAT")
    HEARTBEAT,

    @SerializedName("NEW")
    NEW,

    @SerializedName("CHANGED")
    CHANGED,

    @SerializedName("DELETED")
    DELETED,

    @SerializedName("ACCEPTED")
    ACCEPTED,

    @SerializedName("EXPIRED")
    EXPIRED,

    @SerializedName("INVITATION")
    INVITATION
}
