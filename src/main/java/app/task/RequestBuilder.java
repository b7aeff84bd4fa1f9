/*
 * Collects connection, target capture, comparison settings, action and multi flag through chained
 * setters, and builds the starting TaskContext that ActionExecutor later extends.
 */
package app.task;

import java.util.ArrayList;

import app.capture.ActionType;
import app.capture.CaptureId;
import app.compare.ComparisonConfig;
import app.utils.connman.Connection3;

public class RequestBuilder
{
    private Connection3 connManager;
    private CaptureId target;
    private ComparisonConfig config;
    private ActionType action;
    private boolean multi;

    public RequestBuilder()
    {
    }

    public RequestBuilder setConnManager(Connection3 value)
    {
        connManager = value;
        return this;
    }

    public RequestBuilder setTarget(CaptureId value)
    {
        target = value;
        return this;
    }

    public RequestBuilder setConfig(ComparisonConfig value)
    {
        config = value;
        return this;
    }

    public RequestBuilder setAction(ActionType value)
    {
        action = value;
        return this;
    }

    public RequestBuilder setMulti(boolean multi)
    {
        this.multi = multi;
        return this;
    }

    /**
     * Fields never set stay null or false. Source is left null for ActionExecutor to fill in. Ids
     * start empty, skip and limit at 0, and batch size at -1 until executeAsync sets it for
     * updates.
     */
    public TaskContext build()
    {
        return new TaskContext(
                connManager,
                target,
                null,
                config,
                new ArrayList<>(),
                action,
                0,
                0,
                -1,
                multi);
    }
}
