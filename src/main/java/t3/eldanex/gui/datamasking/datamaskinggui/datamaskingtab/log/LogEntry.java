/*
 * Immutable record of one log line: its level, when it was logged and the message.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.util.Date;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;

class LogEntry
{
    private final LogLevel level;
    private final DMLogMessage message;
    /**
     * The caller supplies the timestamp; LogQueue stamps each entry with the time it was added.
     */
    private final Date date;

    LogEntry(LogLevel level, Date date, DMLogMessage message)
    {
        this.level = level;
        this.message = message;
        this.date = date;
    }

    LogLevel getLevel()
    {
        return level;
    }

    DMLogMessage getMessage()
    {
        return message;
    }

    Date getDate()
    {
        return date;
    }
}
