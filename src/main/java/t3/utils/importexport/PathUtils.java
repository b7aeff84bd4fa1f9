package t3.utils.importexport;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class to handle / process / format paths
 *
 */
public class PathUtils
{
    // Time/date formatters
    private static final String TIME_FORMAT = "HH-mm-ss";
    /**
     * Hyphens instead of colons keep the formatted times usable in file names; DATETIME joins both
     * formats as yyyy-MM-dd_HH-mm-ss.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Replaces all placeholders in the given string with corresponding values.
     *
     * @param s string to process
     * @return processed string
     */
    public static String replacePlaceholders(String s)
    {
        // Each token reads the clock separately, so the values can differ across a second
        // boundary. EXPORT_SOURCE is dropped here because expandFileName fills it.
        return s
                .replace(PlaceholderToken.DATE.getKey(), LocalDate.now().format(DateTimeFormatter.ofPattern(DATE_FORMAT)))
                .replace(PlaceholderToken.TIME.getKey(), LocalTime.now().format(DateTimeFormatter.ofPattern(TIME_FORMAT)))
                .replace(PlaceholderToken.DATETIME.getKey(), LocalDateTime.now().format(DateTimeFormatter.ofPattern(DATE_FORMAT + "_" + TIME_FORMAT)))
                .replace(PlaceholderToken.EXPORT_SOURCE.getKey(), ""); // Removal is handled differently!
    }

    /**
     * Replaces all placeholders in the given path with corresponding values
     *
     * @param targetPath path to process
     * @return processed path
     */
    public static Path resolvePath(Path targetPath)
    {
        // Tokens anywhere in the path are replaced, including in directory names.
        return Paths.get(replacePlaceholders(targetPath.toString()));
    }

    /**
     * Replaces the path's filename with the given format, replacing the export
     * source token with the filename from the given path. Without that token
     * the format is appended to the path.
     *
     * @param sourcePath path to process
     * @param fileNameFormat target filename format
     * @return processed filename / path
     */
    public static String expandFileName(final Path sourcePath, final String fileNameFormat)
    {
        // Without the token, the format is appended with no separator: "/out/a" plus ".json" gives
        // "/out/a.json".
        if(!fileNameFormat.contains(PlaceholderToken.EXPORT_SOURCE.getKey()))
            return sourcePath.toString() + fileNameFormat;

        final String sourceFileName = sourcePath.getFileName().toString();
        final String expandedFileName = fileNameFormat.replace(PlaceholderToken.EXPORT_SOURCE.getKey(), sourceFileName);
        // Every occurrence of the file name in the whole path is replaced, including a directory
        // with the same name.
        return sourcePath.toString().replace(sourceFileName, expandedFileName);
    }

    /**
     * Removes all placeholders from the given path.
     *
     * @param filePath path to process
     * @return processed path
     */
    public static String stripPlaceholders(String filePath)
    {
        // Null and blank input are returned unchanged.
        if(StringUtils.isBlank(filePath))
            return filePath;

        for(PlaceholderToken token : PlaceholderToken.values())
            filePath = filePath.replace(token.getKey(), "");

        return filePath;
    }
}
