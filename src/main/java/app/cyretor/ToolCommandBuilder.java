package app.cyretor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.utils.FileLocation;
import app.utils.connman.Connection4;

/**
 * One run of a tool against a connection: collects the options and plain arguments, then starts
 * the process.
 */
public class ToolCommandBuilder {

    private final CyreTor tool;
    private final Connection4 connection;
    private final List<FileLocation> arguments = new ArrayList<>();

    ToolCommandBuilder(CyreTor tool, Connection4 connection) {
        this.tool = tool;
        this.connection = connection;
    }

    public void addOptions(Collection<FileLocation> options) {
        for (FileLocation option : options) {
            arguments.add(new FileLocation(option));
        }
    }

    /** A plain argument, e.g. the folder to restore from. */
    public void addFlag(String flag) {
        arguments.add(new FileLocation(flag));
    }

    public boolean isSet(ToolOption option) {
        // Matches on the flag name only; the value given with it does not matter.
        return arguments.stream().anyMatch(a -> option.getFlag().equals(a.getName()));
    }

    public ToolProcess build() throws ToolException {
        // A copy of the list is handed over, so adding arguments after build does not change it.
        return tool.buildProcess(connection, new ArrayList<>(arguments));
    }
}
