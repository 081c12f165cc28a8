/*
 * Waits twenty seconds after a connect attempt starts and, if the manager is still connecting,
 * closes the socket, sets the shared stopped flag and reports a disconnect.
 */
package app.map;

final class Watchdog implements Runnable {

    private ConnectTask owner;

    Watchdog(ConnectTask task) {
        owner = task;
    }

    public final void run() {
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException e) {
        }

        // Still connecting after the timeout: abort the attempt
        if (owner.manager.connecting) {
            try {
                // If the socket was never created, the catch absorbs the failure.
                owner.manager.connection.close();
            } catch (Exception e) {
            }

            ConnectionManager.stopped = true;
            owner.manager.connecting = false;
            owner.manager.connected = false;
            ConnectionManager.eventHandler.onDisconnected();
        }
    }
}
