package app.utils.ssh;

import java.util.TimerTask;

/**
 * Runs the delayed close of a session's unused SOCKS proxy.
 */
class CloseSessionTask extends TimerTask {
    final SshSession session;

    CloseSessionTask(SshSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        // Runs on the Timer's own thread, not the thread that scheduled it.
        session.closeUnusedSocksProxy();
    }
}
