package app.utils;

/** Common interface for classes that can be validated specifying appropriate error codes and messages.*/
public interface Validatable {
    /**
    Checks whether the data are valid, and if they are not, specifies the error code
     and message.
     @param si The object containing the error messages.
     */
    void validate(StartupSettings si);

    /**
     * The result depends only on the useSsl flag that validate left in a new settings object.
     */
    default boolean isValid2() {
        StartupSettings si = new StartupSettings();
        validate(si);
        return !si.useSsl;
    }
}
