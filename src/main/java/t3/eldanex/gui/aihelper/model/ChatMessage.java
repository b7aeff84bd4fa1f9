package t3.eldanex.gui.aihelper.model;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

/**
 * Single message in an AI Helper conversation.
 *
 * <p>Wraps the message text with a timestamp and direction flag so the chat
 * UI can format and append messages consistently regardless of whether they
 * originate from the user or the AI.
 */
public class ChatMessage {
    private final String text;
    private final boolean userMessage;
    private final LocalDateTime timestamp;

    public ChatMessage(String text, boolean userMessage) {
        this.text = text;
        this.userMessage=userMessage;
        // The timestamp is local time with no zone, so it is interpreted in whatever zone reads it
        // later.
        this.timestamp = LocalDateTime.now();
    }

    public ChatMessage(String text, boolean userMessage, LocalDateTime timestamp) {
        this.text = text;
        this.userMessage=userMessage;
        this.timestamp = timestamp;
    }

    /** Return the message text. */
    public String getText() {
        return text;
    }

    /** Return whether this message came from the user rather than the AI. */
    public boolean isUserMessage() {
        return userMessage;
    }

    /** Return the local message timestamp. */
    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    /** Format the timestamp using the system default clock. */
    public String formatTimestamp() {
        return formatTimestampAt(Clock.systemDefaultZone());
    }

    /**
     *  Generate a nicely formatted timestamp string,
     *  print Today at ... or Yesterday at ... if the message is from today or yesterday
     *
     * @param clock provides the reference time that decides whether the timestamp is today or yesterday
     * @return a formatted timestamp string
     */
    public String formatTimestampAt(Clock clock) {
        LocalDateTime now = LocalDateTime.now(clock);

        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
        DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

        // Check if the timestamp is from today or yesterday
        long daysBetween = ChronoUnit.DAYS.between(
                timestamp.toLocalDate(),
                now.toLocalDate()
        );

        // A timestamp in the future gives a negative count and falls through to the full date
        // format.
        if (daysBetween == 0) {
            // Today - only show time
            return "Today at " + timestamp.format(timeFormat);
        } else if (daysBetween == 1) {
            // Yesterday - show "Yesterday at HH:mm"
            return "Yesterday at " + timestamp.format(timeFormat);
        } else {
            // Older - show full date and time
            return timestamp.format(dateTimeFormat);
        }
    }

    /** Convert this message into the persisted map representation. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("text", text);
        map.put("isUserMessage", userMessage);
        map.put("timestamp", timestamp.toString());
        return map;
    }

    /** Rebuild a chat message from the persisted map representation. */
    public static ChatMessage fromMap(Map<String, Object> map) {
        String text = (String) map.get("text");
        // A missing or non-Boolean "isUserMessage" throws when it is unboxed or cast.
        boolean userMessage = (Boolean) map.get("isUserMessage");
        // The string comes from LocalDateTime.toString, for example "2020-01-02T03:04:05", which
        // parse reads back.
        LocalDateTime timestamp = LocalDateTime.parse((String) map.get("timestamp"));
        return new ChatMessage(text, userMessage, timestamp);
    }
}
