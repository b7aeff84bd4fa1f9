/*
 * User-facing profiler status and error texts. Constants built with one string have only a long
 * message and a null short message, while two-string constants pair a short heading with that
 * message. getStyledFullMessage joins them and bolds the heading for display in styled SWT text.
 */
package t3.eldanex.gui.profiler.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import t3.utils.widgets.StyledTextUtils;

public enum ProfilerMessage {

    SHARDED_NOT_SUPPORTED("Query Profiler isn't supported on sharded clusters."),
    UNSUPPORTED("The MongoDB Database Profiler is not supported for the selected database."),
    NO_PERMISSION_TO_TURN_OFF("No permission.", "You don't have the required permissions to switch off the MongoDB Database Profiler. Ask your administrator to set up the permissions."),
    NO_PERMISSION_TO_TURN_ON("No permission.", "You don't have the required permissions to switch on the MongoDB Database Profiler. Ask your administrator to set up the permissions."),
    PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW("No permission." ,"You can switch the MongoDB Database Profiler on and off but you don’t have the required permissions to view profiling data. Ask your administrator to set up the permissions."),
    NO_PERMISSION("No permission.",  "You don't have the required permissions to view profiling data. Ask your administrator to set up your permissions for the MongoDB Database Profiler."),
    OFF("Profiler is OFF. Switch it on to start collecting data about slow queries."),
    UNABLE_TO_SET_PROFILING_STATUS("Unable to set the profiling status."),
    UNABLE_TO_GET_PROFILING_STATUS("Unable to get the profiling status."),
    /**
     * The %s placeholders here and in ERROR_CONNECTING_REPLICA_MEMBER are not filled by this enum;
     * getMessage and getShortMessage return them unformatted.
     */
    ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME("No slow queries for the last %s.", "Try selecting a broader timeframe."),
    ERROR_CONNECTING_REPLICA_MEMBER("Error connecting to replica member %s : reason %s"),
    QUERY_PROFILER_INFO_MESSAGE("Query Profiler uses the MongoDB Database Profiler to collect data about find and aggregation queries. Use the Profiler switch to start or stop collecting data. \n\n<a href=\"https://kb.example/knowledge-base/articles/mongodb-query-performance/\">Learn more about the Query Profiler in the Knowledge Base article.</a>");

    private String message;
    private String shortMessage;


    ProfilerMessage(String message) {
        this.message = message;
    }

    /**
     * The short text is the heading; message is the detail that getMessage returns.
     */
    ProfilerMessage(String shortMessage, String message) {
        this.shortMessage = shortMessage;
        this.message = message;
    }


    public String getMessage() {
        return message;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    /**
     * Joins the short and long text with one space, so NO_PERMISSION yields "No permission."
     * followed by its detail sentence.
     */
    public String getFullMessage() {
        return shortMessage + " " + message;
    }

    /**
     * With a heading, the bold range starts at 0 and spans the heading only: for "No permission."
     * that is 14 characters, leaving the space and the long text plain. Without a heading the long
     * text is appended unstyled.
     */
    public StyledString getStyledFullMessage(){
        StyledString res=new StyledString();
        if(null!=shortMessage) {
            res.append(shortMessage).append(" ").append(message);
            StyleRange style=new StyleRange();
            style.start=0;
            style.length=shortMessage.length();
            style.fontStyle=SWT.BOLD;
            StyledTextUtils.applyStyle(res,style);
        }else{
            res.append(message);
        }
        return res;
    }
}
