/*
 * Actions a page control can trigger on its wizard: refresh the buttons, advance, or cancel.
 */
package t3.eldanex.gui.wizard2;

public interface WizardActions {
    
    void refresh();
    void goNext();
    void cancel();
    
}
