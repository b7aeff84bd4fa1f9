package t3.eldanex.gui.versioning.release.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The error the release-notes service answers with instead of data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiError {

    @JsonProperty("code")
    private String code;

    @JsonProperty("message")
    private String message;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the
     * annotated private fields.
     */
    public ApiError() {
    }

    public ApiError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
