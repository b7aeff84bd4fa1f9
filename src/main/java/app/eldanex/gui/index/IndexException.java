/*
 * Unchecked argument error that carries a numeric code with its message; getMessage returns the
 * message stored by the constructor.
 */
package app.eldanex.gui.index;

public class IndexException extends IllegalArgumentException {

    private String message;
    private int code;
    
    public IndexException(String message, int code) {
        super(message);
        
        this.message = message;
        this.code = code;
    }
    
    @Override
    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
