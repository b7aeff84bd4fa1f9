/*
 * Fires on the timer thread and hands the survey display to the default SWT display thread
 * asynchronously.
 */
package t3.utils.nps;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class ShowSurveyTask extends TimerTask {
    final NpsSurveyManager manager;

    ShowSurveyTask(NpsSurveyManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Display.getDefault().asyncExec(new ShowSurveyRunnable(this));
    }
}
