/*
 * Runnable that hands a newly built connection, together with the owner task's result as read at
 * run time, to the owner's listener.
 */
package app.utils.connman;

class ConnectionRefreshTask implements Runnable {

    final Connection3 connection;

    final ConnectTask owner;
    ConnectionRefreshTask(ConnectTask owner, Connection3 newConnection) {

        this.owner = owner;
        this.connection = newConnection;
    }

    @Override
    public void run() {

      owner.listener.connectionRefreshed(owner.result, connection);
    }
}
