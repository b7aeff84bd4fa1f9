/*
 * Queues telemetry events in memory and posts them in batches to a telemetry server. initialize
 * registers the singleton as a listener and starts a daemon timer whose SendTask calls send; send
 * checks policy and the user setting, drops the queue if sending is not allowed, and otherwise
 * calls doSend. doSend, on a new thread, builds one document from a snapshot of the queue plus
 * general details, clears the queue and posts it as a form parameter over a proxied HTTP
 * connection. The events list and lastSend are shared between the calling thread, the timer thread
 * and these sending threads.
 */
package t3.utils.telemetry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Timer;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags;
import app.utils.HttpConnections;
import t3.utils.features.PolicyReader;
import app.utils.settings.AppProperties;
import t3.utils.settings.OnlineSettingsStore;

public enum TelemetrySender implements TelemetryListener {
    INSTANCE;

    /**
     * The server address is chosen once, at class initialisation, by the feature flag.
     */
    private static final String TELEMETRY_SERVER_URL = FeatureFlags.ROBO.isEnabled() ? "https://telemetry-ce.example" : "https://telemetry.example";
    private static final int HTTP_OK = 200;
    // 30 minutes
    private static final int INTER_SEND_SLEEP_TIME = 30 * 60 * 1000;
    // delay before the first send
    private static final int FIRST_SEND_SLEEP_TIME = 20 * 1000;
    // 5 seconds, if debug option set
    private static final int DEBUG_INTER_SEND_SLEEP_TIME = 5 * 1000;

    private boolean initialized = false;
    // events collected until the next send
    private final List events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Starts at enum creation, so the first batch's timeSpanMs counts from then; volatile because
     * sending threads write it.
     */
    private volatile long lastSend = System.currentTimeMillis();
    /**
     * A daemon timer thread does not keep the JVM alive at shutdown.
     */
    private final Timer timer = new Timer(true); // daemon thread

    public synchronized void initialize() {
        // Guards against registering the listener twice and scheduling a second timer task.
        if (initialized) {
            Logger.error("Attempt to initialize telemetry sender, but it has been initialized already");
            return;
        }

        TelemetryLogger.INSTANCE.addListener(this);
        startSendingSchedule();

        initialized = true;
    }

    private void startSendingSchedule() {
        final int interSendSleepTime;
        final int firstSendSleepTime;
        if (System.getProperties().containsKey("3t.useDebugInterSendSleepTime")) {
            // use sending at a significantly shorter period
            interSendSleepTime = DEBUG_INTER_SEND_SLEEP_TIME;
            firstSendSleepTime = DEBUG_INTER_SEND_SLEEP_TIME;
        } else {
            interSendSleepTime = INTER_SEND_SLEEP_TIME;
            firstSendSleepTime = FIRST_SEND_SLEEP_TIME;
        }

        // Fixed-delay schedule: normally the first send comes after 20 s, then every 30 min after
        // the previous run; with the debug property, 5 s for both.
        timer.schedule(new SendTask(this), firstSendSleepTime, interSendSleepTime);
    }

    @Override
    public void receive(TelemetryEvent event, Document details) {
        if (event == null) {
            return;
        }

        // Each queued document gets a fresh ObjectId and the anonymous app id; putAll lets details
        // overwrite these keys.
        Document document = new Document("_id", new ObjectId()).append("app", AppProperties.getInstance().getAnonymousId()).
                append("event", event.toString());
        if (details != null) {
            document.putAll(details);
        }

        events.add(document);
        Logger.debug(details != null ? "Logged event '" + event + "' with details: " + details.toJson() : "Logged event '" + event + "'.");

        // doSend is called directly here, so the permission check in send does not apply to these
        // two events.
        if ((event == TelemetryEvent.TELEMETRY_ENABLED) || (event == TelemetryEvent.TELEMETRY_DISABLED)) {
            // send immediately
            doSend();
        }
    }

    private Optional<Document> toDocument() {
        try {
            final Document general = TelemetryLogger.INSTANCE.createGeneralDetails();

            // time since the last send
            general.append("timeSpanMs", System.currentTimeMillis() - lastSend);

            final List copy;
            // Copying under the list's own monitor keeps other threads from adding while the
            // snapshot is taken.
            synchronized (events) {
                copy = new ArrayList(events);
            }

            // add general data
            copy.add(general);
            return Optional.of(new Document("events", copy));
        } catch (Exception e) {
            Logger.error(e, "Failed to create telemetry document.");
        }

        return Optional.empty();
    }

    /**
     * Send the data to the server.
     */
    final void send() {
        // directly check if user allowed it
        OnlineSettingsStore settings = new OnlineSettingsStore();
        // If policy disables telemetry, sending is allowed only when it is not disabled by
        // default; otherwise the user's setting decides.
        boolean allowSending = PolicyReader.isTelemetryDisabled() ? !PolicyReader.isTelemetryDisabledByDefault() : settings.isSendAnonymousTelemetryData();

        // drop collected events when sending is not allowed
        if (!allowSending) {
            events.clear();
            return;
        }

        // check if something to send
        if (events.isEmpty()) {
            return;
        }

        doSend();
    }

    private void doSend() {
        // use a thread to send in background
        new Thread(() -> {
            try {
                Optional<Document> doc = toDocument();
                // The queue is cleared even when building the document failed, so those events are
                // dropped.
                events.clear();
                if (doc.isPresent()) {
                    postToServer(doc.get());
                }
            } catch (Exception e) {
                Logger.error(e, "Failed to send telemetry data");
            } finally {
                // Updated even on failure, so the next timeSpanMs counts from this attempt.
                lastSend = System.currentTimeMillis();
            }
        }).start();
    }

    private void postToServer(Document document) throws IOException {
        String json = document.toJson(JsonWriterSettings.builder().indent(true).build());

        // debug
        Logger.debug("Sending: " + json);

        String urlParameters = "td=" + URLEncoder.encode(json, StandardCharsets.UTF_8);

        HttpURLConnection con = (HttpURLConnection) HttpConnections.openProxied(TELEMETRY_SERVER_URL);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The URL-encoded body is pure ASCII, so its char count equals the byte count that
        // writeBytes sends.
        con.setRequestProperty("Content-Length", String.valueOf(urlParameters.length()));
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(7000);
        con.setReadTimeout(7000);

        //Send request
        try (DataOutputStream wr = new DataOutputStream(con.getOutputStream())) {
            wr.writeBytes(urlParameters);
        }

        // get the response
        int responseCode = con.getResponseCode();
        // A non-200 response is only logged; the events were already cleared and are not resent.
        if (responseCode != HTTP_OK) {
            Logger.error("Response not OK: " + responseCode + " " + con.getResponseMessage());
        }
    }
}
