/*
 * Puts host options in front of a command's own arguments, and opens SSH tunnels for them when the
 * connection asks for it. It also makes sure those tunnels are closed either when the process ends
 * or when the process cannot be built.
 */
package app.cyretor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.utils.connman.Connection4;

public abstract class SshTunnelCommand extends CyreTor {

    protected SshTunnelCommand(String location, String version) throws ToolException {
        super(location, version);
    }

    @Override
    public ToolProcess buildProcess(Connection4 connection, List args) throws ToolException {
        int started;
        List argsWithHost = new ArrayList(args.size() + 2);
        // The pair holds a cleanup Runnable first and the host options second. Host options are
        // added before the caller's arguments.
        Pair hostArgs = ToolArgsBuilder.buildHostArgs(this, connection, false);
        argsWithHost.addAll((Collection)hostArgs.getSecond());
        argsWithHost.addAll(args);
        started = 0;
        try {
            ToolProcess process = super.buildProcess(connection, argsWithHost);
            // Registering the cleanup lets the tunnels close when the process ends. If
            // super.buildProcess throws, started is still 0 and the finally block runs the cleanup
            // at once.
            process.addTerminationListener((Runnable)hostArgs.getFirst());
            started = 1;

            return process;
        }
        finally {
            // close the SSH tunnels if the process could not be built
            if (started == 0) {
                ((Runnable)hostArgs.getFirst()).run();
            }
        }
    }
}
