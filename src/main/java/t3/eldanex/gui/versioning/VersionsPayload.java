/*
 * Holds a JSON release message for Jackson: its id, text, edition names and version constraint
 * strings, which ReleaseRule.fromPayload later converts. The no-argument constructor and the
 * setters let Jackson fill the fields, and any property missing from the JSON stays null.
 */
package t3.eldanex.gui.versioning;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Extra JSON fields are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionsPayload {
    @JsonProperty("messageId")
    private String messageId;

    @JsonProperty("message")
    private String message;

    /**
     * These are matched against edition display strings, ignoring case, and must be present for
     * fromPayload to succeed.
     */
    @JsonProperty("editions")
    private List<String> editions;

    /**
     * Each entry uses ConstraintParser syntax; if the list is missing, the rule has no version
     * restriction.
     */
    @JsonProperty("versions")
    private List<String> versions;

    public VersionsPayload() {
    }

    public VersionsPayload(String messageId, String message, List<String> editions, List<String> versions) {
        this.messageId = messageId;
        this.message = message;
        this.editions = editions;
        this.versions = versions;
    }

    public List<String> getEditions() {
        return editions;
    }

    public void setEditions(List<String> editions) {
        this.editions = editions;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getVersions() {
        return versions;
    }

    public void setVersions(List<String> versions) {
        this.versions = versions;
    }
}
