package app.utils.connman;

import com.google.common.base.Strings;

import app.utils.ExceptionMessages;

/**
 * An exception class which provides additional information on a failed connection
 *
 */
public class ConnectionException extends Exception {
    /**
     * Instantiates a new connection exception object
     * 
     * @param message The exception message
     */
    public ConnectionException( final String message ) {
        super( message );
    }

    /**
     * Instantiates a new connection exception object
     *
     * @param message
     *      The exception message
     * @param cause
     *      The cause of the exception
     */
    public ConnectionException( final String message, final Throwable cause ) {
        super( message, cause );
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // This never returns null or empty. It tries the given message, then the cause chain, then
        // a fixed text.
        String msg = super.getMessage();

        if ( Strings.isNullOrEmpty( msg ) ) {
            // This is used when the exception was built with a null or empty message.
            msg = ExceptionMessages.getCauseChain( this.getCause() );
        }

        if ( Strings.isNullOrEmpty( msg ) ) {
            msg = "Unknown error";
        }

        return msg;
    }


}
