package t3.utils.export.formatoptions;

import java.util.EnumSet;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

import app.utils.Marker;

/**
 * Maps a display description to a POI HorizontalAlignment. toString returns the description so
 * that fromString can read it back.
 */
public enum ExcelOptions$AlignmentStrategy implements Marker {
    ALIGN_LEFT("Left", HorizontalAlignment.LEFT),
    ALIGN_CENTER("Center", HorizontalAlignment.CENTER),
    ALIGN_RIGHT("Right", HorizontalAlignment.RIGHT);

    private final String description;
    private final HorizontalAlignment alignment;

    private ExcelOptions$AlignmentStrategy(String description, HorizontalAlignment alignment) {
        this.description = description;
        this.alignment = alignment;
    }

    public String getDescription() {
        return description;
    }

    public HorizontalAlignment getAlignment() {
        return alignment;
    }

    /**
     * Matches the description, such as "Left", not the constant name. An unknown or null key
     * throws NoSuchElementException.
     */
    public static ExcelOptions$AlignmentStrategy fromString(String key) {

        return EnumSet.allOf(ExcelOptions$AlignmentStrategy.class).stream()
                .filter(s -> s.getDescription().equals(key))
                .findAny().orElseThrow();

    }

    @Override
    public String toString() {
        return getDescription();
    }
}
