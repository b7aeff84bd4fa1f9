/*
 * Performs a blocking connect off the UI thread and hands the outcome back to the display thread.
 * run returns at once if the shell is null or disposed. Otherwise it calls connector.connectDirect
 * and queues a ConnectErrorTask on failure, or a ConnectionRefreshTask with the result on success,
 * both through asyncExec.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

class ConnectTask implements Runnable {

    final Shell shell;
    final Connection4 connection;
    final ConnectionRefreshListener listener;
    final ConnectionManager2 connector;  // the service that created this task
    final Connection3 result;

    ConnectTask(ConnectionManager2 connector, Shell shell, Connection4 connection,
            ConnectionRefreshListener listener, Connection3 result) {
        this.connector = connector;
        this.shell = shell;
        this.connection = connection;
        this.listener = listener;
        this.result = result;
    }

    // make the actual connection to server
    @Override
    public void run() {
        if (null == shell || shell.isDisposed()) {
            return;
        }
        Connection3 connectResult = null;
        try {
            connectResult = connector.connectDirect(connection);
        } catch (ConnectionException e) {
            shell.getDisplay().asyncExec(new ConnectErrorTask(this, e));
            // Returning here keeps the success task from also being queued after an error.
            return;
        }
        shell.getDisplay().asyncExec(new ConnectionRefreshTask(this, connectResult));
    }

}
