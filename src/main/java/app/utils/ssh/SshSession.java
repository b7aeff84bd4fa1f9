/*
 * Keeps one shared SSH client per proxy and credential combination, connecting and authenticating
 * it on demand and reusing it for local port tunnels and a SOCKS proxy. getOrOpenSession looks in
 * the static sessions map of weak references and otherwise calls openSession, which connects
 * through connect, with interactive host key acceptance, and then authenticates by password or
 * private key. Tunnels are cached per remote host:port, and the SOCKS proxy is counted by its
 * users, with a delayed task deciding on its close. Unless forced, closeSession disconnects only
 * when nothing is open.
 */
package app.utils.ssh;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.userauth.UserAuthException;
import net.schmizz.sshj.userauth.keyprovider.KeyFormat;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.keyprovider.KeyProviderUtil;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.proxy.ProxySocketFactory;
import t3.utils.widgets.SwtUtils;

/**
 * Class, which wraps an SSH session.
 */
public class SshSession {

    /**
     * Maps sessionKey strings to WeakReference of SshSession and doubles as the lock for opening
     * sessions and changing tunnels and the SOCKS proxy; because the references are weak, a
     * session no caller holds can be collected, and finalize then disconnects its client.
     */
    static final Map sessions = new HashMap<>(); // non-null

    final SSHClient client;

    /**
     * Copied from the connection when the session is created; toString shows host and port when
     * the proxy is not DIRECT.
     */
    Proxy proxy;
    String host;
    int port;

    /**
     * Entries may already be closed; openForwarder replaces a closed one the next time its
     * host:port is requested.
     */
    final Map<String, LocalPortForwarder> tunnels = new HashMap<>(); // key: host:port, value: LocalPortForwarder
    private SocksProxyForward socksProxy;
    /**
     * Each acquireSocksProxy adds one entry and each releaseSocksProxy removes one, so a user
     * added twice must release twice before the proxy counts as unused.
     */
    private final List users = new ArrayList<>(); // who uses socks proxy
    /**
     * Daemon timer, so pending delayed close checks do not keep the JVM running.
     */
    private final Timer timer = new Timer(true);

    private SshSession(Connection2 cc, SSHClient client) {
        this.proxy = cc.getProxy();
        SshCredentialContainer credentials = cc.getSshCredentialsContainer();
        this.host = credentials.getHost();
        this.port = credentials.getPort();
        //noinspection resource
        this.client = client;
        Logger.debug("SSH: {0} --> NEW", this);
    }

    /**
     * Connections share a session when their proxy text and credential cache key concatenate to
     * the same string.
     */
    private static String sessionKey(Connection2 cc) {
        Proxy proxy = cc.getProxy();
        SshCredentialContainer credentials = cc.getSshCredentialsContainer();
        return proxy.toString() + credentials.getCacheKey();
    }

    /**
     * For example host db and port 5432 give db:5432, the key form used in tunnels.
     */
    static String hostPort(String host, int port) {
        return String.format("%s:%d", host, port);
    }

    /**
     * Reuses the cached LocalPortForwarder for hostname:port while it is open and otherwise
     * creates and caches a new one; I/O failures while creating or opening it become SshException
     * with the cause kept.
     */
    public PortForwarder openForwarder(String hostname, int port) throws SshException {
        try {
            synchronized (sessions) {
                if (!isUsable())
                    throw new SshException("session is closed");
                String remote = SshSession.hostPort(hostname, port);
                LocalPortForwarder forwarder = tunnels.get(remote);
                if (forwarder != null && !forwarder.isOpen()) {
                    tunnels.remove(remote);
                    forwarder = null;
                }
                if (forwarder == null) {
                    forwarder = new LocalPortForwarder(this, hostname, port);
                    tunnels.put(remote, forwarder);
                }
                return forwarder.open();
            }
        } catch (IOException e) {
            Logger.debug(e);
            throw new SshException("failed to create tunnel: " + e.getMessage(), e);
        }
    }

    /**
     * Starts the shared SocksProxyForward and its serving thread only when none is running. Callers
     * hold the users lock, so the lock order is users then sessions; taking them the other way
     * round could deadlock.
     */
    private SocksProxyForward ensureSocksProxy() throws SshException {
        try {
            synchronized (sessions) {
                if (!isUsable())
                    throw new SshException("session is closed");
                if (socksProxy != null && socksProxy.isClosed()) {
                    socksProxy = null;
                }
                if (socksProxy == null) {
                    socksProxy = new SocksProxyForward(client);
                    new NamedThread(() -> {
                        try {
                            socksProxy.serve();
                        } catch (IOException e) {
                            Logger.error(e);
                        }
                    }, this.toString()).start();
                }
                return socksProxy;
            }
        } catch (IOException e1) {
            Logger.debug(e1);
            throw new SshException("failed to create tunnel: " + e1.getMessage(), e1);
        }
    }

    public SocksProxyForward acquireSocksProxy(Object user) throws SshException {
        // Holding the users lock across both steps keeps closeUnusedSocksProxy, which takes the
        // same lock, from closing the proxy between the add and the return.
        synchronized (users) {
            users.add(user);
            return ensureSocksProxy();
        }
    }

    public void releaseSocksProxy(Object user) {
        synchronized (users) {
            // Removing the user closes nothing by itself; the close decision is left to the task
            // scheduled on the timer.
            users.remove(user);
            // close of socksProxy is delayed for 5 seconds
            timer.schedule(new CloseSessionTask(this), 5000);
        }
    }

    /**
     * Closes and drops the SOCKS proxy only if no users remain when it runs, so a user that
     * acquires after a release keeps it alive; a failed close is logged and the field is still
     * cleared, so the next acquire builds a new proxy.
     */
    final void closeUnusedSocksProxy() {
        synchronized (users) {
            if (users.isEmpty()) {
                Logger.debug("Closing unused SocksProxy");
                if (socksProxy!=null) {
                    try {
                        socksProxy.close();
                    } catch (IOException e) {
                        Logger.warn(e, "Could not destroy unused SocksProxy");
                    }
                }
                socksProxy = null;
            } else {
                Logger.debug("SocksProxy still in use");
            }
        }
    }

    public static final PortForwarder NULL_PORT_FORWARDER = new NullPortForwarder();

    public boolean isUsable() {
        // Both must hold; getOrOpenSession, openForwarder and ensureSocksProxy rely on this check
        // before reusing the client.
        return client.isConnected() && client.isAuthenticated();
    }

    public void close() {
        // Non-forced close: disconnects only when no tunnel and no SOCKS proxy is open.
        closeSession(false);
    }

    /**
     * Does not remove the session from sessions; a later getOrOpenSession finds the disconnected
     * entry unusable and replaces it. In forced mode each tunnel and proxy close failure is
     * ignored so that all are tried before the client is disconnected.
     */
    public void closeSession(boolean force) {
        Logger.info("SSH: {0} --> CLOSE", this);
        synchronized (sessions) {
            if (force) {
                Logger.info("Forcefully closing {0}", this);
                // close all ports
                new HashMap<>(tunnels).forEach((k, v) -> {
                    try {
                        v.close();
                    } catch (IOException ignored) {}
                });
                if (socksProxy!=null)
                    try {
                        socksProxy.close();
                    } catch (IOException ignored) {}
                tunnels.clear();
                disconnect(client);
            } else {
                // Example: one tunnel still open keeps the client connected and only logs a
                // warning; a SOCKS proxy that is null or closed counts as idle.
                if (tunnels.values().stream().noneMatch(LocalPortForwarder::isOpen) &&
                        (socksProxy == null || socksProxy.isClosed())) {
                    disconnect(client);
                } else {
                    Logger.warn("Open forwarders still exist, session {0} will remain open", this);
                }
            }
        }
    }

    @Override
    public String toString() {
        // A direct connection shows the address the client actually reached; through a proxy it
        // shows the proxy and the configured target.
        String desc = proxy.type()== Proxy.Type.DIRECT
                ? String.format("%s:%d", client.getRemoteAddress(), client.getRemotePort())
                : String.format("%s -> %s:%d", proxy, host, port);
        return String.format("SSH Session[%s] -> %s", desc, tunnels.keySet());
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            Logger.debug("SSH: DEALLOCATING {0}", this);
            disconnect(client);
        } finally {
            super.finalize();
        }
    }

    /**
     * Accepts null and logs an IOException instead of throwing, so cleanup paths continue.
     */
    protected static void disconnect(SSHClient client) {
        try { if (client!=null) client.close(); } catch (IOException e) { Logger.warn(e); }
    }

    /**
     * Fingerprints the user accepted during this run, shared by all sessions; each new client gets
     * every one of them as an extra host key verifier.
     */
    private static Set trustedFingerprints = new HashSet<>();

    /**
     * Thirty seconds each: SOCKET_TIMEOUT_MS for socket reads, CONNECT_TIMEOUT_MS for establishing
     * the connection.
     */
    public static final int SOCKET_TIMEOUT_MS = 30000;
    public static final int CONNECT_TIMEOUT_MS = 30000;

    /**
     * Connects through the proxy without authenticating. Host keys are checked against the default
     * known_hosts file and trustedFingerprints; an unknown key is shown to the user, and one the
     * user accepts joins trustedFingerprints.
     */
    protected static SSHClient connect(Proxy proxy, SshCredentialContainer scc) throws IOException, SshException {
        DefaultConfig config = new DefaultConfig();
        SSHClient client = new SSHClient(config);
        client.setSocketFactory(new ProxySocketFactory(proxy));
        try {
            // A missing or unreadable known_hosts file is only logged, and verification then rests
            // on trustedFingerprints alone.
            client.loadKnownHosts(); // Default location
        } catch (IOException|IllegalArgumentException e) {
            Logger.warn(e, "Failed to load known_hosts file");
        }
        client.setTimeout(SOCKET_TIMEOUT_MS);
        client.setConnectTimeout(CONNECT_TIMEOUT_MS);
        try {
            for (String fp : (Set<String>) trustedFingerprints) {
                client.addHostKeyVerifier(fp);
            }
            client.connect(scc.getHost(), scc.getPort());
            return client;
        } catch (TransportException e) {
            // Only a host key rejection is handled here; every other transport failure is rethrown
            // unchanged.
            if (e.getDisconnectReason().equals(DisconnectReason.HOST_KEY_NOT_VERIFIABLE)) {
                Matcher m = FINGERPRINT_PATTERN.matcher(e.getMessage());
                // The fingerprint is parsed out of the exception message; an empty result means no
                // colon-separated hex run was found.
                String fingerprint = m.find() ? m.group("fingerprint") : "";
                Logger.warn(e, "HOST_KEY_NOT_VERIFIABLE: unknown fingerprint {0}", fingerprint);
                if (fingerprint.isEmpty()) {
                    Logger.error(e, "Failed to capture fingerprint");
                    throw new SshException("failed to extract server's fingerprint from the response: " + e.getMessage(), e);
                } else if (trustedFingerprints.contains(fingerprint)){
                    Logger.error(e, "Unexpected fingerprint error");
                    throw new SshException("unexpected fingerprint error: " + e.getMessage(), e);
                } else if (acceptHostKey(scc.getHost(), scc.getPort(), fingerprint)) {
                    // a key the user accepts is trusted for this run, and the connect is made again
                    trustedFingerprints.add(fingerprint);
                    disconnect(client);
                    // The recursive call builds a fresh client that now carries the accepted
                    // fingerprint as a verifier.
                    return connect(proxy, scc);
                } else {
                    throw new SshException("server's host key could not be verified (fingerprint " + fingerprint + "): " + e.getMessage(), e);
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Asks the user, on the display thread, whether to trust a host key that is not in known_hosts.
     */
    private static boolean acceptHostKey(String host, int port, String fingerprint) {
        // The dialog result leaves the lambda through an AtomicBoolean that starts false, so false
        // is returned if the dialog never sets it.
        AtomicBoolean accepted = new AtomicBoolean();
        SwtUtils.syncExecOnDisplay(() -> accepted.set(MessageDialogs.confirmYesNo(Display.getCurrent().getActiveShell(),
                "SSH Host Key",
                String.format("The authenticity of the SSH server %s:%d can't be established.%n%nKey fingerprint: %s%n%nDo you trust this host key and want to continue connecting?",
                        host, port, fingerprint))));
        return accepted.get();
    }

    // captures a colon-separated hex fingerprint from an error message
    private static final Pattern FINGERPRINT_PATTERN = Pattern.compile(".*?(?<fingerprint>[a-fA-F0-9]{2}(:[a-fA-F0-9]{2})+).*?");

    /**
     * Returns null when SSH is disabled for the connection; otherwise returns an authenticated
     * session or throws SshException, with the client disconnected on any failure.
     */
    protected static SshSession openSession(Connection2 cc) throws SshException {
        Proxy proxy = cc.getProxy();
        SshCredentialContainer scc = cc.getSshCredentialsContainer();
        if (!scc.isEnabled())
            return null;
        SSHClient client = null;
        try {
            client = connect(proxy, scc);
            // An auth mode matching neither case leaves the client unauthenticated, so the finally
            // block disconnects it and the check after the try throws authentication failed.
            switch (scc.getAuthMode()) {
                case PASSWORD:
                    // The password is passed as a clone of its characters, or as an empty array
                    // when it holds none.
                    client.authPassword(scc.getUsername(),
                            (char[]) scc.getPassword().withChars((Function<char[], char[]>) chars -> chars == null? new char[0] : chars.clone())
                    );
                    break;
                case PRIVATE_KEY:
                    KeyProvider keyProvider;
                    File private_key = new File(scc.getCertificatePath());
                    KeyFormat fmt = KeyProviderUtil.detectKeyFileFormat(private_key);
                    // Key files the library cannot classify go to PrivateKeyLoader, whose null
                    // result is reported as an unknown format.
                    if (KeyFormat.Unknown.equals(fmt)) {
                        // Make own attempt to decode it
                        keyProvider = PrivateKeyLoader.loadPrivateKey(client,
                                IOUtils.readFully(new FileInputStream(private_key)).toByteArray(),
                                scc.isPassphraseRequired() ? (char[]) scc.getPassphrase().withChars((Function<char[], char[]>) chars -> chars == null? new char[0] : chars.clone()) : null);
                        if (keyProvider==null) {
                            throw new SshException("unknown SSH private key file format. Check data and/or password");
                        }
                    } else {
                        keyProvider = client.loadKeys(scc.getCertificatePath()
                                , scc.isPassphraseRequired() ? (char[]) scc.getPassphrase().withChars((Function<char[], char[]>) chars -> chars == null? new char[0] : chars.clone()) : null);
                    }
                    // Reads the private key now, so a key that cannot be decoded raises its
                    // exception before authPublickey is attempted.
                    keyProvider.getPrivate(); // check
                    client.authPublickey(scc.getUsername(), keyProvider);
                    break;
            }
        } catch (UserAuthException e) {
            Logger.debug(e, "Authentication failed");
            throw new SshException("authentication failed: " + e.getMessage(), e);
        } catch (TransportException e) {
            Logger.debug(e);
            throw new SshException("transport error: " + e.getMessage(), e);
        } catch (SocketTimeoutException e) {
            Logger.debug(e, "SSH. Timeout");
            throw new SshException("timed out: " + e.getMessage(), e);
        } catch (IOException e) {
            Logger.debug(e);
            throw new SshException("I/O error: " + e.getMessage(), e);
        } catch (SshException e) {
            Logger.debug(e);
            throw e;
        } catch (Exception e) {
            Logger.error(e, "unexpected error");
            throw new SshException("unexpected error: " + e.getMessage(), e);
        } finally {
            // Runs on success and failure alike: a client that did not end connected and
            // authenticated is closed before the exception or result leaves this method.
            if (client==null || !client.isConnected() || !client.isAuthenticated()) {
                Logger.debug("Due to some error, the SSH tunnel creation did not work, force close");
                disconnect(client);
            }
        }
        if (client.isConnected() && client.isAuthenticated()) {
            return new SshSession(cc, client);
        } else {
            Logger.warn("Authentication has failed");
            throw new SshException("authentication failed");
        }
    }

    /**
     * Closes the cached session without force, so it stays connected while tunnels or the SOCKS
     * proxy are open; null input and absent or collected sessions do nothing.
     */
    public static void closeSessionFor(Connection2 cc) {
        if (cc==null)
            return;
        synchronized (sessions) {
            String key = sessionKey(cc);
            WeakReference wr = (WeakReference) sessions.get(key);
            if (wr != null) {
                SshSession session = (SshSession) wr.get();
                if (session != null) {
                    session.close();
                }
            }
        }
    }

    /**
     * Returns a cached session only while it is usable; a collected or unusable entry is removed
     * and, if still reachable, force-closed before a new one opens. The whole open, including any
     * host key dialog, runs under the sessions lock, so other callers wait.
     */
    public static SshSession getOrOpenSession(Connection2 cc) throws SshException {
        synchronized (sessions) {

            String key = sessionKey(cc);
            if (sessions.containsKey(key)) {
                WeakReference wr = (WeakReference) sessions.get(key);
                SshSession session = (SshSession) wr.get();
                if (session != null) {
                    if (session.isUsable()) {
                        return session;
                    }
                }
                sessions.remove(key);
                if (session!=null) {
                    // close all open ports
                    session.closeSession(true);
                }
            }

            SshSession session = openSession(cc);
            // openSession returns null only for a disabled SSH configuration, which is reported
            // here as an error.
            if (session==null)
                throw new SshException("unexpected error, failed to open session");
            sessions.put(key, new WeakReference<>(session));
            return session;
        }
    }

    }
