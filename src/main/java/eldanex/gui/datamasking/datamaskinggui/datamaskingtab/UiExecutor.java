/*
 * Declares one operation that receives a Runnable action to run.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public interface UiExecutor {

    void runThenRefresh(Runnable action);

}
