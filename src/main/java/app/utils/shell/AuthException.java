package app.utils.shell;

/**
* An exception signalling a failed authentication.
*/
public class AuthException extends Exception {


    /**
    * Construct an AuthException.
    * @param message The detail message.
    */
    public AuthException( String message ) {

        super( message );
    }
}
