/*
 * Timer task that submits a stored score again, letting submitScore schedule a further retry if it
 * fails.
 */
package t3.utils.nps;

import java.util.TimerTask;

class RetrySubmitTask extends TimerTask {
    final NpsSurveyManager manager;
    final int score;

    RetrySubmitTask(NpsSurveyManager manager, int score) {
        this.manager = manager;
        this.score = score;
    }

    @Override
    public void run() {
        manager.submitScore(score);
    }
}
