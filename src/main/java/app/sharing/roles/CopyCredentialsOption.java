package app.sharing.roles;

import java.util.Arrays;

import t3.veltavio.connection.SqlConnection;
import app.task2.Task;
import app.model.Resource2;
import app.model.ResourceType;
import app.utils.FeatureFlags;
import app.utils.connman.Connection2;

/**
 * Policies that are available to determine how to handle the credentials of a copied connections or a mapped task
 */
public enum CopyCredentialsOption {
    /**
     * The username and password is copied with the connection, or is mapped with a task
     */
    COPY_USERNAME_AND_PASSWORD("Copy all credentials", "Automatically map connection"),
    /**
     * Only the username is copied with the connection
     */
    COPY_USERNAME("Copy username only", ""),
    /**
     * No credentials are copied with the selected resource
     */
    DO_NOT_COPY(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? "Don't copy credentials" : "Don't copy username", "Don't map connection"),
    /**
     * Username is copied where applicable
     */
    COPY_USERNAME_IF_APPLICABLE("Copy username where applicable", ""),
    /**
     * Neutral selection
     */
    NONE("", "");

    private final String connectionDisplayString;
    private final String taskDisplayString;

    /**
     * DO_NOT_COPY's label reads the feature flag once, when the enum is initialized. Later flag
     * changes do not alter it.
     */
    CopyCredentialsOption(String connectionDisplayString, String taskDisplayString) {
        this.connectionDisplayString = connectionDisplayString;
        this.taskDisplayString = taskDisplayString;
    }

    /**
     * Tasks use the task string. Every other type uses the connection string.
     */
    public String getDisplayString(ResourceType type) {
        if (type == ResourceType.TASK) {
            return taskDisplayString;
        }
        return connectionDisplayString;
    }

    public String getConnectionDisplayString() {
        return connectionDisplayString;
    }

    public String getTaskDisplayString() {
        return taskDisplayString;
    }

    /**
     * Only DO_NOT_COPY and COPY_USERNAME change a connection. Other constants and task resources
     * leave the resource as it is.
     */
    public void apply(Resource2 resource) {
        if (resource instanceof Connection2) {
            Connection2 conn = (Connection2) resource;
            switch (this) {
                case DO_NOT_COPY:
                    conn.clearCredentials();
                    break;
                case COPY_USERNAME:
                    conn.clearPasswords();
                    // Username and password are set again to the values current after
                    // clearPassword.
                    conn.setUsername(conn.getUsername());
                    conn.setPassword(conn.getPassword());
                    if (conn instanceof SqlConnection) {
                        SqlConnection sqlConnection = (SqlConnection) conn;
                        sqlConnection.setDatabase(sqlConnection.resolveDatabase());
                    }
                    break;
            }
        } else if (resource instanceof Task) {
            Task task = (Task) resource;
        }
    }


    /**
     * Get an array of copy options that can be applied to a connection
     *
     * @param includeIfApplicable whether to offer COPY_USERNAME_IF_APPLICABLE; without password copying this also drops COPY_USERNAME
     * @return an array of policies
     */
    public static CopyCredentialsOption[] getValues(boolean includeIfApplicable) {
        // With password copying on, every option is offered and COPY_USERNAME_IF_APPLICABLE only
        // on request. Without it, COPY_USERNAME_AND_PASSWORD is dropped, and
        // COPY_USERNAME_IF_APPLICABLE replaces COPY_USERNAME. So true gives DO_NOT_COPY,
        // COPY_USERNAME_IF_APPLICABLE, NONE, and false gives COPY_USERNAME, DO_NOT_COPY, NONE.
        if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
            return Arrays.stream(values()).filter(e -> e != COPY_USERNAME_IF_APPLICABLE || includeIfApplicable).toArray(CopyCredentialsOption[]::new);
        }
        return Arrays.stream(values())
                .filter(e -> e != COPY_USERNAME_AND_PASSWORD && (!(e == COPY_USERNAME_IF_APPLICABLE && !includeIfApplicable))
                        && (!(e == COPY_USERNAME && includeIfApplicable)))
                .toArray(CopyCredentialsOption[]::new);
    }
}
