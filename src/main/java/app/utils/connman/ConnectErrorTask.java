/*
 * Runs on the UI thread after a failed connect. It shows an error dialog naming the target
 * connection, then still notifies the task's listener, passing a fresh Connection3 built from that
 * connection.
 */
package app.utils.connman;

import t3.utils.gui.dialogs.MessageDialogs;

class ConnectErrorTask implements Runnable {

    final ConnectTask task;
    final ConnectionException exception;

    ConnectErrorTask(ConnectTask owner, ConnectionException exception) {
        task = owner;
        this.exception = exception;
    }

    @Override
    public void run() {
        MessageDialogs.showError(task.shell, "Connection Error", "Failed to connect to " + task.connection,
                exception);
        task.listener.connectionRefreshed(task.result, new Connection3(task.connection));
    }

}
