/*
 * Collects log entries in the order they were added, stamping each one with the current time. Each
 * level has two add methods: the String form wraps the text in a message with no ID, and the
 * DMLogMessage form keeps the caller's message as given. LogExporter reads the entries and then
 * clears the queue.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;

public class LogQueue
{
    private final Queue<LogEntry> entries = new LinkedList<>();

    /**
     * Package-private and returns the live queue, so LogExporter iterates the real entries rather
     * than a snapshot.
     */
    Queue<LogEntry> getEntries()
    {
        return entries;
    }

    public void addInfo(String log)
    {
        entries.add(new LogEntry(LogLevel.INFO, new Date(), DMLogMessage.withoutId(log)));
    }

    public void addInfo(DMLogMessage log)
    {
        entries.add(new LogEntry(LogLevel.INFO, new Date(), log));
    }

    public void addWarning(String log)
    {
        entries.add(new LogEntry(LogLevel.WARNING, new Date(), DMLogMessage.withoutId(log)));
    }

    public void addWarning(DMLogMessage log)
    {
        entries.add(new LogEntry(LogLevel.WARNING, new Date(), log));
    }

    public void addError(String log)
    {
        entries.add(new LogEntry(LogLevel.ERROR, new Date(), DMLogMessage.withoutId(log)));
    }

    public void addError(DMLogMessage log)
    {
        entries.add(new LogEntry(LogLevel.ERROR, new Date(), log));
    }

    public void addLog(String log)
    {
        entries.add(new LogEntry(LogLevel.LOG, new Date(), DMLogMessage.withoutId(log)));
    }

    public void addLog(DMLogMessage log)
    {
        entries.add(new LogEntry(LogLevel.LOG, new Date(), log));
    }

    void clear()
    {
        entries.clear();
    }
}
