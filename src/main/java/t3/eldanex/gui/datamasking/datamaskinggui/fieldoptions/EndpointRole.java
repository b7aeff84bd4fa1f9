/*
 * Two endpoint roles whose toString gives a lowercase word, "source" or "target", ready for
 * display.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

public enum EndpointRole {
    
    SOURCE ("source"),
    TARGET ("target");
    
    private final String description;
    
    EndpointRole(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
