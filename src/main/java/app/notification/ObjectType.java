/*
 * Object kinds named in events; SERVICE has no dispatch branch, so such events only log a warning.
 */
package app.notification;

import com.google.gson.annotations.SerializedName;

public enum ObjectType {
    @SerializedName("FOLDER") FOLDER,
    @SerializedName("INVITATION") INVITATION,
    @SerializedName("RESOURCE") RESOURCE,
    @SerializedName("QUICKSHARE") QUICKSHARE,
    @SerializedName("SERVICE") SERVICE
}
