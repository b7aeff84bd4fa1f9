/*
 * Runs on the UI thread and shows the survey notice with a 0 to 10 question under a fresh random
 * id.
 */
package t3.utils.nps;

import java.util.UUID;

import t3.utils.gui.dialogs2.NoticeConfig;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;

class ShowSurveyRunnable implements Runnable {
    final ShowSurveyTask task;

    ShowSurveyRunnable(ShowSurveyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The score callback and the dismiss callback route back to the manager, which records the
        // answer or the refusal and clears the pending flag.
        NoticeManager.instance.showWithAction(
                new NoticeConfig(
                        NoticeType.SURVEY,
                        "NPS Survey",
                        "On a scale from 0 to 10 - with 10 being the best score - how likely are you to recommend ExampleApp to a friend or colleague?",
                        "Send feedback",
                        null,
                        true,
                        score -> this.task.manager.handleSurveyScore(score)),
                UUID.randomUUID(),
                () -> this.task.manager.onSurveyDismissed()
        );
    }
}
