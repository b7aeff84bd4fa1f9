/*
 * Exception built by Gson from a JSON error body, exposing the parsed message and fields.
 */
package app.notification;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import t3.utils.json.JsonCodec;

/**
 * General exception class, parsed from a JSON error response
 * */
public class ServiceException extends Exception {
    private static final Gson GSON = JsonCodec.getGson();

    /**
     * serialize = false keeps these fields out of written JSON wherever Expose annotations are
     * honoured.
     */
    @SerializedName("type")
    @Expose(serialize = false)
    private String type;

    @SerializedName("message")
    @Expose(serialize = false)
    private String message;

    @SerializedName("errorClass")
    @Expose(serialize = false)
    private String errorClass;

    @SerializedName("errorProperties")
    @Expose(serialize = false)
    Map errorProperties;

    @SerializedName("retryable")
    @Expose(serialize = false)
    private boolean retryable;

    /**
     * Returns the parsed JSON message, which is null when the body has none.
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * No validation is done: missing keys leave fields null or false, and Gson returns null for
     * null input.
     */
    public static ServiceException parse(String json) {
        return GSON.fromJson(json, ServiceException.class);
    }
}
