/*
 * Decides when to show a net promoter score survey, sends the answer through the licensing API
 * client and remembers a refusal in a key-value store file. A single instance is created lazily,
 * while its cached answers (whether a score exists, whether the user refused, whether a survey is
 * pending, the retry count) are static fields loaded on first read. scheduleSurveyIfNeeded arms a
 * ten-second timer whose task shows the survey on the UI thread; the notice then calls
 * handleSurveyScore or onSurveyDismissed. Failed submissions are retried on a second timer.
 */
package t3.utils.nps;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.TestOnly;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.settings.KeyValueStore;
import t3.common.license.License;
import t3.common.licensing.client.LicenseApiClient;
import t3.common.licensing.client.NotLoggedInException;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;

public class NpsSurveyManager {
    private static NpsSurveyManager instance;
    private TimerTask surveyTask;
    /**
     * Both timers run daemon threads, so pending survey or retry tasks do not keep the JVM alive.
     */
    private Timer showTimer = new Timer("NPSSurveyManager - show NPS timer", true);
    private Timer rescheduleTimer = new Timer("NPSSurveyManager - reschedule timer", true);
    private final LicenseApiClient npsRepository;
    private final KeyValueStore store;

    /**
     * True means a score is already recorded; null means it has not been read yet or reading
     * failed.
     */
    private static Boolean lastScore = null;
    private static boolean surveyPending = false;
    private static Boolean surveyRefused = null;
    private static int retryCount = 0;

    private License preferences;

    private NpsSurveyManager(License preferences, KeyValueStore store) {
        this.preferences = preferences;
        this.npsRepository = new LicenseApiClient();
        this.store = store;
    }

    private static KeyValueStore createStore(File file) {
        return KeyValueStore.openFileWithCache(1024, file);
    }

    public static NpsSurveyManager getInstance() {
        if (instance == null) {
            instance = new NpsSurveyManager(AppInfo.getLicense(), createStore(AppPaths.getAppRoamingFile("nps.settings").toFile()));
        }

        return instance;
    }

    @TestOnly
    public static NpsSurveyManager initForTest(License preferences, KeyValueStore store) {
        // With an instance already present, only the license is swapped; the store and the cached
        // static state stay as they were.
        if(instance == null) {
            instance = new NpsSurveyManager(preferences, store);
        } else {
            instance.preferences = preferences;
        }

        return instance;
    }

    public void scheduleSurveyIfNeeded() {
        if(!preferences.isTrialOnly()) return;
        if(hasRefusedSurvey()) return;

        Boolean lastScore = getLastScore();
        // The survey is armed only when the server reports no score (false); null, caused by a
        // failed read, also stops scheduling.
        if(lastScore == null || lastScore || surveyPending) return;

        surveyPending = true;
        // A cancelled Timer accepts no new tasks, so after cancelling it to drop an earlier task a
        // fresh one must be created.
        if(surveyTask != null) {
            showTimer.cancel();
            showTimer.purge();
            showTimer = new Timer("NPSSurveyManager - show NPS timer", true);
        }
        surveyTask = new ShowSurveyTask(this);
        showTimer.schedule(surveyTask, 10000);
    }

    public void onSurveyDismissed() {
        surveyPending = false;
        // Closing the survey without a recorded score counts as a permanent refusal; after a
        // submitted score lastScore is already true.
        if((lastScore == null) || !lastScore) {
            markSurveyRefused();
        }
    }

    public void markSurveyRefused() {
        store.setBoolean("userRefusedToAnswerSurvey", true);
        store.save();
        surveyRefused = true;
    }

    public Boolean isSurveyPending() {
        return surveyPending;
    }

    final void handleSurveyScore(int score) {
            this.surveyPending = false;
            this.submitScore(score);

            String message;
            String feedbackLink = "";
            feedbackLink = "<a href=\"" + "https://vendor.example/feedback/" + "\">" +
                    "feedback form " +
                    "</a>";

            // Scores 0 to 6 get the apology, 7 and 8 the thanks, 9 and up the positive reply; for
            // example 7 picks the middle message.
            if (score <= 6) {
                message = "We're sorry to hear that. Please let us know how we can improve your experience on our " + feedbackLink;
            } else if (score <= 8) {
                message = "Thank you for your feedback! You can let us know about anything we can improve on our " + feedbackLink;
            } else {
                message = "We're glad you're having a positive experience. If there's anything we can improve, please let us know on our " + feedbackLink;
            }
            NoticeManager.instance.showNotice(AppWindow.getShell(), NoticeType.INFO, message);
    }

    /**
     * Saves only when the flag is actually set, so an unchanged store is not rewritten.
     */
    public void clearRefusal() {
        if (store.getBoolean("userRefusedToAnswerSurvey", false)) {
            store.remove("userRefusedToAnswerSurvey");
            store.save();
        }
    }

    public void reset() {
        clearRefusal();
        lastScore = null;
        surveyRefused = null;
        if (surveyTask != null) {
            showTimer.cancel();
            showTimer.purge();
        }
        // Retries exist only when retryCount is positive; cancelling drops them and a new Timer is
        // needed for later retries.
        if (retryCount > 0) {
            retryCount = 0;
            rescheduleTimer.cancel();
            rescheduleTimer.purge();
            rescheduleTimer = new Timer("NPSSurveyManager - reschedule timer", true);
        }
    }

    public Boolean getLastScore() {
        if (lastScore == null) {
            try {
                // On failure lastScore stays null, so the next call asks the server again.
                lastScore = npsRepository.isNpsKongSet();
            } catch (Exception ex) {
                Logger.error("Exception while reading NPS score: " + ex.getMessage());
            }
        }
        return lastScore;
    }

    public Boolean hasRefusedSurvey() {
        if (surveyRefused == null) {
            surveyRefused = store.getBoolean("userRefusedToAnswerSurvey", false);
        }
        return surveyRefused;
    }

    final void submitScore(int score) {
        try {
            // Set before the call, so the survey is not offered again even if the submission
            // fails.
            lastScore = true;
            npsRepository.setNpsKong(score);
        } catch (NotLoggedInException ex) {
            Logger.error("User is not logged in while submitting NPS survey");
        } catch (Exception ex) {
            Logger.error("Exception while submitting NPS score: " + ex.getMessage());
            retryCount++;
            // Attempts 1 to 20 each schedule a retry five minutes later; the 21st failure
            // schedules nothing. The count is shared across all scores.
            if (retryCount <= 20) { // five minutes * 20 attempts = 100 minutes
                rescheduleTimer.schedule(new RetrySubmitTask(this, score), 5 * 60 * 1000L);
            }
        }
    }
}
