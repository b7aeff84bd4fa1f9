/*
 * Contract for controls that can show their input and output, with default labels for those two
 * actions.
 */
package t3.eldanex.gui.mapreduce;

public interface Displayable {
    
    void showInput();
    void showOutput();
    
    default String getInputLabel() {
        return "Show input...";
    }
    
    default String getOutputLabel() {
        return "Show output...";
    }

}
