/*
 * Saved state for an IntelliShell tab, stored with type "IntelliShellComposite", that rebuilds the
 * tab. createAction delegates to createTab, which passes this state and the preferences to a new
 * IntelliShellTab. colorSupplier and serverSupplier turn stored entries into factories that run
 * only when called, and both return null when the key they need is absent.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;
import java.util.function.Supplier;

import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.utils.connman.server.ShardedServerDescription;
import t3.utils.connman.server.ServerAddress2;
import app.utils.gui.ColorUtil;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.SwtUtils;

public class ShellState extends AppState
{
    public ShellState()
    {
        super();
    }

    public ShellState(Map state)
    {
        super(state);
    }

    @Override
    public int defaultVersion()
    {
        return 2;
    }

    @Override
    public String getType()
    {
        return "IntelliShellComposite";
    }

    public IntelliShellTab createTab(KeyValues prefs)
    {
        return new IntelliShellTab(this, prefs);
    }

    public ColorProvider colorSupplier()
    {
        // Stored as a packed integer RGB; the color is looked up only when the supplier is called.
        Integer rgb = (Integer) get("color");
        if (rgb != null) {
            return () -> ColorUtil.getColor(SwtUtils.intToRgb(rgb));
        }
        return null;
    }

    public Supplier serverSupplier()
    {
        String className = (String) get("serverDescription.class");
        // Host and port are read now but may be null; the chosen description is built from them
        // each time get is called.
        String host = (String) get("serverDescription.host");
        Integer port = (Integer) get("serverDescription.port");
        if (className == null) {
            return null;
        }
        if (className.equals("DBReplicaMemberDescription")) {
            return () -> new ReplicaSetMemberDescription(host, port);
        }
        if (className.equals("DBShardedServerDescription")) {
            return () -> new ShardedServerDescription(host, port);
        }
        if (className.equals("DBServerDescription")) {
            return () -> new ServerAddress2(host, port);
        }
        // Any class name other than the three above is rejected with IllegalStateException.
        throw new IllegalStateException();
    }

    @Override
    public StatefulObject createAction(KeyValues prefs)
    {
        return createTab(prefs);
    }
}
