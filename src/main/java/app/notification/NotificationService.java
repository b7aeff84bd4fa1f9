/*
 * Keeps one long-lived server-sent event subscription to the sharing notification endpoint and
 * fans each event out to registered handlers as typed notification objects. start builds a Jetty
 * HttpClient with the application's proxy and proxy credentials, wraps it in a WebClient and
 * subscribes. handleEvent parses each event's JSON into a NotificationEvent, and
 * mapNotificationAndHandle picks the handler method from its type and object type. When the stream
 * ends without a requested stop, restart tears everything down, and a timer task calls start again
 * after a back-off delay; a CONNECTED event resets that back-off. The stopRequested and
 * applicationShuttingDown flags and the subscriber identifier decide whether a finished stream
 * restarts and whether late events are still delivered, while the synchronized methods guard the
 * handler set and the client state.
 */
package app.notification;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.client.AuthenticationStore;
import org.eclipse.jetty.client.BasicAuthentication;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.HttpProxy;
import org.eclipse.jetty.client.ProxyConfiguration;
import org.eclipse.jetty.client.Socks4Proxy;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.client.reactive.JettyClientHttpConnector;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;

import reactor.core.Disposable;
import reactor.core.publisher.Flux;
import reactor.core.publisher.SignalType;

import t3.common.account.AccountManager;
import t3.common.licensing.client.NotLoggedInException;
import t3.common.certificates.UsageTokenStore;
import app.utils.FeatureFlags;
import app.utils.BackoffSchedule;
import app.utils.UriUtil;
import t3.utils.json.JsonCodec;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.settings.ProxySettings;

/*
 * Receives Team Sharing notifications over a server-sent event stream
 * and passes them on to the registered notification handlers.
 */
public enum NotificationService {
    /**
     * Single shared instance; its constructor runs once on first use, registering the proxy
     * listener and starting the watchdog.
     */
    INSTANCE;

    private final AccountManager accountManager = AccountManager.INSTANCE;

    /**
     * Insertion-ordered, so handlers are called in registration order, and a handler added twice
     * is held once. It is read and changed only inside synchronized methods.
     */
    private final Set<NotificationHandler> notificationHandlers = new LinkedHashSet<>();

    /**
     * Live stream subscription, or null once stopped; start subscribes again only when this is
     * null or disposed.
     */
    private Disposable streamSubscriber;

    /**
     * Identifies the current subscription; consumers of older subscriptions compare against it and
     * drop their events.
     */
    private volatile UUID subscriberIdentifier;

    /**
     * Set by a CONNECTED event and cleared by every stop, so a handler added later gets a replayed
     * connected call only while a stream is live.
     */
    volatile boolean connectedEventReceived = false;

    /**
     * Set by every teardown before the client stops, so the doFinally callback of the ending
     * stream schedules no restart. Only start clears it.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Once set, start refuses to open a stream again.
     */
    private final AtomicBoolean applicationShuttingDown = new AtomicBoolean(false);
    private HttpClient httpClient;

    /**
     * Daemon timer, so it never keeps the JVM alive; the watchdog and the restart tasks share its
     * single thread.
     */
    private final Timer restartTimer = new Timer("TSNotifierTimer", true);

    /**
     * Non-null while a restart is pending. restart ignores calls until RestartTask.run clears this
     * after calling start.
     */
    volatile TimerTask restartTask = null;
    /**
     * backOff is called before each restart that follows an unrequested stream end, and reset is
     * called on each CONNECTED event. getCurrentDelay supplies the restart delay.
     */
    private final BackoffSchedule restartTimeout = new BackoffSchedule("TSNotifier",
            5L, 5L, 5L, 10L, 10L, 10L, 20L, 20L, 20L, 30L);

    NotificationService() {
        // reconnect if proxy has changed
        ProxySettings.getInstance().getChangeSupport().addPropertyChangeListener(observation -> restart(0));
        // Because java.util.Timer runs its tasks one at a time on one thread, watchdog runs never
        // overlap a pending restart task.
        restartTimer.schedule(new NotificationWatchdog(this), 20_000, 20_000);
    }

    /**
     * Called for each event of the current subscription on the stream's receiving thread. Blank
     * data is skipped, and JSON that Gson maps to null is dropped before any handler sees it.
     * Holding the service lock makes event delivery wait for handler registration, stop and
     * restart, and the reverse.
     */
    public synchronized void handleEvent(ServerSentEvent<String> event) {
        Logger.debug("Received: {}", event);

        final String eventData = event.data();
        if (StringUtils.isBlank(eventData)) {
            Logger.warn("Event data is empty.");
            return;
        }

        // Malformed JSON makes Gson throw rather than return null; the consumer in
        // subscribeToEvent catches and logs that exception.
        NotificationEvent e = JsonCodec.getGson().fromJson(eventData, NotificationEvent.class);
        if (e == null) {
            Logger.warn("Could not parse event");
            return;
        }

        // Log selected notification types
        switch (e.type) {
            case CHANGED -> Logger.info("Resource "+ e.resourceName + " changed");
            case INVITATION -> Logger.info(e.inviter);
            case DELETED -> Logger.info("Resource "+ e.resourceName + " deleted");
            // A CONNECTED event marks the stream live and resets the back-off schedule, so later
            // restarts start from a reset delay.
            case CONNECTED -> {
                Logger.info("Connection established");
                connectedEventReceived = true;
                restartTimeout.reset();
            }
        }

        // Every parsed event is dispatched, including the ones only logged above.
        mapNotificationAndHandle(e);
    }

    /**
     * Maps notifications to typed notifications and passes them onwards
     *
     * @param e Notification
     */
    public synchronized void mapNotificationAndHandle(NotificationEvent e) {
        switch (e.type) {
            // New, changed and deleted objects share one route, so handlers tell them apart
            // through getType.
            case CHANGED, DELETED, NEW -> {
                switch (e.objectType) {
                    case INVITATION -> notificationHandlers.forEach(notificationHandler -> notificationHandler.onInvitation(new SharingConfig(e)));
                    case QUICKSHARE -> notificationHandlers.forEach(notificationHandler -> notificationHandler.onQuickShare(new QuickShareNotification(e)));
                    case FOLDER -> notificationHandlers.forEach(notificationHandler -> notificationHandler.onFolder(new FolderNotification(e)));
                    case RESOURCE -> notificationHandlers.forEach(notificationHandler -> notificationHandler.onResource(new ResourceNotification(e)));
                    default -> Logger.warn("Unhandled notification: " + e);
                }
            }

            // Only handleEvent sets connectedEventReceived. Calling this method directly with a
            // CONNECTED event notifies handlers without marking the service connected.
            case CONNECTED -> notificationHandlers.forEach(notificationHandler -> notificationHandler.onConnected(new ConnectedNotification(e)));
            case HEARTBEAT -> notificationHandlers.forEach(notificationHandler -> notificationHandler.onHeartbeat(new HeartbeatNotification(e)));

            case ACCEPTED -> {
                switch (e.objectType) {
                    case INVITATION -> notificationHandlers.forEach(notificationHandler -> notificationHandler.onInvitationAccepted(new InvitationAcceptedNotification(e)));
                    case QUICKSHARE -> notificationHandlers.forEach(notificationHandler -> notificationHandler.onQuickShareAccepted(new QuickShareAcceptedNotification(e)));
                    default -> Logger.warn("Unhandled notification: " + e);
                }
            }
            case EXPIRED -> {
                switch (e.objectType) {
                    // Expiry reuses onQuickShare, so handlers check getType to tell an expiry from
                    // a new or changed share.
                    case QUICKSHARE -> notificationHandlers.forEach(notificationHandler -> notificationHandler.onQuickShare(new QuickShareNotification(e)));
                    default -> Logger.warn("Unhandled notification: " + e);
                }
            }

            // Other event types, such as DISCONNECTED, reach no handler here; handlers hear of a
            // disconnection only from stop.
            default -> Logger.warn("Unhandled notification: " + e);
        }
    }

    /**
     * Registers a handler and, if a CONNECTED event has already arrived on the current stream,
     * calls its onConnected at once with a freshly built event. The handler then need not wait for
     * the next event. A handler already registered stays once in the set but still gets this
     * replayed call.
     */
    public synchronized void addEventHandler(NotificationHandler notificationHandler) {
        notificationHandlers.add(notificationHandler);
        if (connectedEventReceived) {
            notificationHandler.onConnected(new ConnectedNotification(new NotificationEvent(SharingEvent.CONNECTED)));
        }
    }

    /**
     * Synchronized, like the methods that iterate the set.
     */
    public synchronized void removeNotificationHandler(NotificationHandler notificationHandler) {
        notificationHandlers.remove(notificationHandler);
    }

    /**
     * generates ProxySelector from the application proxy settings
     */
    private static ProxySelector proxySelectorFromAppProperties() {
        ProxySettings appProperties = ProxySettings.getInstance();

        // When a separate license-manager proxy is configured, its selector decides. Otherwise the
        // application's single proxy address is wrapped in a selector that answers with that
        // address.
        if(appProperties.isUseDifferentProxyConfigForLicenseManager()) {
            return appProperties.getProxyConfigForLicenseManager().getProxySelector();
        } else {
            SocketAddress address = appProperties.toProxy().address();
            // A null or non-inet address means no usable proxy; the null result then makes
            // setHttpClientAuthAndProxy connect directly.
            if (address instanceof InetSocketAddress) {
                return ProxySelector.of((InetSocketAddress) address);
            }
            return null;
        }
    }



    /**
     * Does nothing during application shutdown or while a live subscription exists, so repeated
     * calls open at most one stream. Clearing stopRequested before subscribing lets a later
     * unrequested end of this stream trigger a restart.
     */
    public synchronized void start() {
        if (applicationShuttingDown.get()) {
            Logger.debug("Application is shutting down, not starting up again.");
            return;
        }
        if (streamSubscriber == null || streamSubscriber.isDisposed()) {
            stopRequested.set(false);
            waitForEvents();
        }
    }

    /**
     * Tears down the client and subscription, then tells every handler it is disconnected.
     * stopRequested stays set afterwards, so the ending stream does not restart itself.
     */
    public synchronized void stop() {
        Logger.debug("Stopping notification service.");

        connectedEventReceived = false;
        stopHttpClient();

        notificationHandlers.forEach(notificationHandler -> notificationHandler.onDisconnected(new DisconnectedNotification(new NotificationEvent(SharingEvent.DISCONNECTED))));
    }

    /**
     * Unlike stop, this does not tell handlers of a disconnection. Setting the flag first means a
     * restart task that fires afterwards finds start refusing.
     */
    public void onApplicationShutdown() {
        Logger.debug("Application is shutting down.");

        applicationShuttingDown.set(true);
        stopHttpClient();
    }

    /**
     * The order matters: stopRequested is set before the client stops and the subscription is
     * disposed, because either can end the stream and run its doFinally callback, which reads the
     * flag to decide on a restart.
     */
    private synchronized void stopHttpClient() {
        stopRequested.set(true);
        if (httpClient != null && !httpClient.isStopped()) {
            try {
                httpClient.stop();
            } catch (Exception e) {
                Logger.error(e, "Could not stop HTTP client");
            }
        }
        if (streamSubscriber != null &&  !streamSubscriber.isDisposed()) {
            try {
                streamSubscriber.dispose();
            } catch (Exception e) {
                Logger.error(e, "Could not dispose of stream subscriber");
            }
        }

        // These are cleared even if stopping failed, so start sees no subscriber and builds a new
        // client.
        httpClient = null;
        streamSubscriber = null;
        connectedEventReceived = false;
    }

    /**
     * Stops at once and schedules start after delayMillis on the timer thread. A proxy change
     * passes 0, and an unrequested stream end passes the back-off delay. While a task is pending,
     * further calls return without stopping, so a burst of calls yields one reconnect.
     */
    public synchronized void restart(long delayMillis) {
        if (restartTask != null) {
            return; // Already scheduled
        }

        Logger.debug("Restarting notification service.");
        stop();
        restartTask = new RestartTask(this);
        restartTimer.schedule(restartTask, delayMillis);
    }

    /**
     * Runs under start's lock. It builds and subscribes a new stream only when the feature flag is
     * on, the usage token is verified, the named system property is absent and an access token is
     * available. In every other case it returns without a stream and schedules no retry itself.
     */
    private void waitForEvents() {
        if (!FeatureFlags.TEAM_SHARING.isEnabled() || !UsageTokenStore.getInstance().isVerified()) {
            Logger.debug("Team Sharing is disabled or license edition does not have the Team Sharing feature, exiting");
            return;
        }

        Logger.debug("Setting up event listener.");
        // The mere presence of this system property, whatever its value, stops the connection
        // here.
        if (System.getProperties().containsKey("3t.fakeTsNotificationTrouble")) {
            Logger.debug("Returning early, notification trouble was requested.");
            return;
        }

        String accessToken;
        try {
            accessToken = accountManager.getAccessToken();
        } catch (NotLoggedInException | IOException e) {
            Logger.info(e, "Could not retrieve the access token");
            return;
        }

        // The client gets its own daemon thread pool, named after the client, so connection
        // threads never hold the JVM open.
        httpClient = new HttpClient();
        QueuedThreadPool threadPool = new QueuedThreadPool();
        threadPool.setName(httpClient.getName());
        threadPool.setDaemon(true);
        httpClient.setExecutor(threadPool);

        // Must run after httpClient is assigned and before the connector is built, because it adds
        // the proxy and its credentials to this client.
        setHttpClientAuthAndProxy();

        // WebClient backed by the Jetty client so the proxy configuration above applies
        WebClient client = WebClient.builder().clientConnector(
                new JettyClientHttpConnector(httpClient)
                ).baseUrl(ServiceUrls.INSTANCE.getTeamSharingNotificationUrl()).build();

        // The bearer token is sent once, when the stream opens. Events are decoded as
        // ServerSentEvent objects whose data stays a raw String for handleEvent to parse.
        Flux<ServerSentEvent<String>> eventStream = client.get()
                .uri(ServiceUrls.INSTANCE.getTeamSharingApiBasePath() + "/notifications")
                .accept(MediaType.TEXT_EVENT_STREAM)
                .header("Authorization", "Bearer " + accessToken)
                .retrieve()
                .bodyToFlux(ParameterizedTypeReference.forType(
                ResolvableType.forClassWithGenerics(ServerSentEvent.class, String.class).getType()));


        subscribeToEvent(getServerSentEventFlux(eventStream));

    }

    /**
     * Each subscription gets a fresh random identifier, stored in the field and captured by its
     * consumer. Once a newer subscription replaces it, events still arriving on the old one fail
     * the comparison and are dropped.
     */
    private void subscribeToEvent(Flux<ServerSentEvent<String>> eventStream) {
        UUID subscriberIdentifier = UUID.randomUUID();
        this.subscriberIdentifier = subscriberIdentifier;
        streamSubscriber = eventStream.subscribe(event -> {
            try {
                if (!subscriberIdentifier.equals(this.subscriberIdentifier)) {
                    Logger.error("Received event but new subscriber exists already, ignoring.");
                    return;
                }

                handleEvent(event);
            } catch (Throwable t) {
                Logger.error(t, "Error handling event");
            }
        });
    }

    private Flux<ServerSentEvent<String>> getServerSentEventFlux(Flux<ServerSentEvent<String>> eventStream) {
        return eventStream
                .doOnError(e -> {
                    // A response exception carrying status 200 is treated as the server closing
                    // the stream and is only logged at debug level.
                    if (e instanceof WebClientResponseException &&
                            ((WebClientResponseException) e).getStatusCode().equals(HttpStatusCode.valueOf(200))) {
                        Logger.debug(e, "Event stream ended");
                    } else {
                        Logger.error(e, "Error receiving event");
                    }
                }).doFinally(type -> {
                    // The new Exception is logged only for its stack trace, which shows the thread
                    // and call path that ended the stream.
                    Logger.debug(new Exception(), "Service has stopped, signal type: " + type);
                    if (!stopRequested.get()) {
                        // A cancellation that no stop requested only tears down and notifies
                        // handlers; it schedules no restart.
                        if (type == SignalType.CANCEL) {
                            stop();
                        } else {
                            restartTimeout.backOff();
                            restart(restartTimeout.getCurrentDelay().toMillis());
                        }
                    }
                });
    }

    /**
     * Sets HTTP Client auth and proxy
     * */
    private void setHttpClientAuthAndProxy() {
        ProxySettings p = ProxySettings.getInstance();

        // A null selector means no proxy, so the client connects directly.
        ProxySelector proxySelector = proxySelectorFromAppProperties();
        if (proxySelector != null) {
            // Only the first proxy the selector returns for the notification URL is used.
            Proxy proxy = proxySelector.select(UriUtil.toUri(ServiceUrls.INSTANCE.getTeamSharingNotificationUrl())).get(0);

            // DIRECT adds nothing. HTTP proxies get optional Basic credentials, and any other type
            // is set up as SOCKS4 without credentials.
            if (proxy.type() != Proxy.Type.DIRECT) {
                InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
                // The credentials are read from the license-manager proxy configuration.
                String username = p.getProxyConfigForLicenseManager().getUsername();
                EncryptedString password = p.getProxyConfigForLicenseManager().getPassword();

                ProxyConfiguration.Proxy proxyCurrentlyInUse;
                if (proxy.type() == Proxy.Type.HTTP) {
                    proxyCurrentlyInUse = getProxyCurrentlyInUse(proxyAddress, username, password);
                }
                else { // SOCKS4
                    proxyCurrentlyInUse =  new Socks4Proxy(proxyAddress.getHostString(), proxyAddress.getPort());
                }

                // Registered on this client, so the event stream request is routed through the
                // proxy.
                httpClient.getProxyConfiguration().addProxy(proxyCurrentlyInUse);
            }
        }
    }

    /**
     * Builds an HTTP proxy entry and, when a username is set, registers Basic credentials for the
     * proxy's URI in any realm, so the client can answer the proxy's authentication challenge. A
     * blank username yields a proxy without credentials.
     */
    private @NotNull ProxyConfiguration.Proxy getProxyCurrentlyInUse(InetSocketAddress proxyAddress, String username, EncryptedString password) {
        ProxyConfiguration.Proxy proxyCurrentlyInUse =  new HttpProxy(proxyAddress.getHostString(), proxyAddress.getPort());
        if (!StringUtils.isBlank(username)) {
            AuthenticationStore authenticationStore = httpClient.getAuthenticationStore();
            BasicAuthentication basicAuthentication = new BasicAuthentication(proxyCurrentlyInUse.getURI(),
                    BasicAuthentication.ANY_REALM, username, password.getPassword());
            authenticationStore.addAuthentication(basicAuthentication);
        }
        return proxyCurrentlyInUse;
    }
}
