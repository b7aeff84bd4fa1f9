/*
 * Turns every entry in a LogQueue into one text line and sends the lines to an editor widget or a
 * BufferedWriter, then empties the queue. export checks the arguments. writeEntries builds all the
 * lines first, then writes them, so the text is fixed before any output starts. Each line is the
 * bracketed timestamp, a level tag, an optional ID part and the message. For example, an INFO
 * entry with field ID "name" becomes "[timestamp]  [INFO] (Field ID: name) text", with two spaces
 * before the tag.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.SwtUtils;

public class LogExporter
{
    /**
     * The pattern gives the date, the 24-hour time and the time zone abbreviation.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

    public static void export(LogQueue logQueue, Object dest, boolean append)
    {
        Objects.requireNonNull(logQueue, "Data Masking session cannot be null");

        // A null destination fails both instanceof checks, so it is rejected here with
        // IllegalArgumentException rather than failing later.
        if (!(dest instanceof ContentAssistHelper) && !(dest instanceof BufferedWriter))
        {
            throw new IllegalArgumentException("Destination must be an Editor or a BufferedWriter");
        }

        writeEntries(logQueue, dest, append);
    }

    private static void writeEntries(LogQueue logQueue, Object dest, boolean append)
    {
        String lineSep = System.getProperty("line.separator");

        Queue<LogEntry> entries = logQueue.getEntries();

        // Nothing is written and the queue is left as it is.
        if (entries == null)
        {
            return;
        }

        List<String> logMessage = new ArrayList<>();

        for (LogEntry entry : entries)
        {
            StringBuilder logLine = new StringBuilder();

            Date d = entry.getDate();

            logLine.append("[").append(DATE_FORMAT.format(d)).append("] ");

            LogLevel level = entry.getLevel();

            // LOG entries fall to the default branch and get no level tag.
            switch (level)
            {
                case INFO:
                    logLine.append(" [INFO] ");
                    break;
                case ERROR:
                    logLine.append(" [ERROR] ");
                    break;
                case WARNING:
                    logLine.append(" [WARNING] ");
                    break;
                default:
                    break;

            }

            DMLogMessage msg = entry.getMessage();

            // Messages of any other type are written without an ID part.
            switch (msg.getType())
            {

                case LOG_WITH_DOC_ID:
                    logLine.append("(Document ID: ").append(msg.getId()).append(") ");
                    break;
                case LOG_WITH_FIELD_ID:
                    logLine.append("(Field ID: ").append(msg.getId()).append(") ");
                    break;
                default:
                    break;
            }

            logLine.append(msg.getMessage());
            logMessage.add(logLine.toString());
        }

        try
        {
            if (dest instanceof ContentAssistHelper)
            {
                // The editor update is posted to the display thread and runs later. Clearing the
                // queue below does not affect it, because the lines are already held in
                // logMessage.
                SwtUtils.asyncExecOnDisplay(() ->
                {
                    ContentAssistHelper editor = (ContentAssistHelper) dest;

                    String existingText = editor.getText();

                    String theMessage = String.join(lineSep, logMessage);

                    // Old editor text is kept only when appending and when it is not blank;
                    // otherwise the editor shows just the new lines.
                    if (StringUtils.isNotBlank(existingText) && append)
                    {
                        theMessage = existingText + lineSep + theMessage;
                    }

                    editor.setText(theMessage);
                });
            }
            else if (dest instanceof BufferedWriter)
            {
                BufferedWriter writer = (BufferedWriter) dest;

                // The writer is neither flushed nor closed here; that is left to the caller that
                // owns it.
                for (CharSequence line : logMessage)
                {
                    writer.append(line);
                    writer.newLine();
                }
            }

            // This line is reached only when writing did not throw, so after a failure the entries
            // stay queued for a later export.
            logQueue.clear();
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }
}
