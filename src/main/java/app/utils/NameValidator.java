package app.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import app.task2.Task;
import app.task2.TaskManager;
import app.task.ui.TaskType;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;

/**
 * Validation of:
 * - name of the file/folder
 * - file/folder full path
 * - database name
 * - collection name
 * - field name
 * etc.
 */
public class NameValidator {

    /**
     * Rules separated by \n
     */
    public final static String PATH_HELP_FILE = buildFileRulesHelp();

    /**
     * Rules separated by \n
     */
    public final static String PATH_HELP_FOLDER = buildFolderRulesHelp();


    private final static List RESERVED_WINDOWS_NAMES = Arrays.asList("CON", "PRN", "AUX", "NUL",
            "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
            "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9");

    /**
     * Get the characters that can't be used in the file/folder path.
     *
     * @return invalid characters
     */
    public static String getInvalidPathCharacters() {
        if (Platform2.isWindows()) {
            return "/\\:*?\"<>|";
        } else if (Platform2.isLinux()) {
            return "/";
        } else {
            return "/:";
        }
    }

    public static String getReservedCharsDescription() {
        List reservedChars;
        if (Platform2.isWindows()) {
            reservedChars = ReservedFileChar.getReservedCharsWindows();
        } else {
            reservedChars = ReservedFileChar.getReservedCharsUnix();
        }

        StringBuilder sb = new StringBuilder();

        sb.append(((ReservedFileChar) reservedChars.get(0)).stringRepresentation);
        for (int i = 1; i < reservedChars.size(); i++) {
            sb.append(", ");
            sb.append(((ReservedFileChar) reservedChars.get(i)).stringRepresentation);
        }
        return sb.toString();
    }

    /**
     * Get list of the reserved file names as a user-readable text.
     *
     * @return reserved names
     */
    public static String getReservedNamesDescription() {
        return "CON, PRN, AUX, NUL\nCOM1, COM2, COM3, COM4, COM5, COM6, COM7, COM8, COM9\nLPT1, LPT2, LPT3, LPT4, LPT5, LPT6, LPT7, LPT8, LPT9";
    }

    /**
     * Validate database name
     *
     * @param name database name to validate
     * @return list of validation errors, otherwise empty
     */
    public static List validateDatabaseName(@Nullable String name) {
        return validateDatabaseName(name, "");
    }

    /**
     * Validate database name
     *
     * @param name database name to validate
     * @return list of validation errors, otherwise empty
     */
    public static List validateDatabaseName(@Nullable String name, String prefix) {
        ArrayList errors = new ArrayList();

        String context = prefix.isEmpty() ? "" : prefix + " ";

        if (name == null) {
            errors.add("The " + context + "database name cannot be empty");
            return errors;
        }

        if (name.isEmpty()) {
            errors.add("The " + context + "database name cannot be empty");
        }

        if (name.length() >= 64) {
            errors.add("The " + context + "database name must have fewer than 64 characters");
        }

        List invalidCharacters = Platform2.isWindows() ? ReservedFileChar.getInvalidDatabaseNameCharactersWindows() : ReservedFileChar.getInvalidDatabaseNameCharactersUnix();

        Iterator it = invalidCharacters.iterator();

        while (it.hasNext()) {
            ReservedFileChar invalidChar = (ReservedFileChar) it.next();
            if (name.contains(invalidChar.character)) {
                errors.add("The " + context + "database name (" + name + ") contains an invalid character: '" + invalidChar.character + "'");
            }
        }

        return errors;
    }

    /**
     * Validate bucket name.
     *
     * @param name bucket name to validate
     * @return error messages, otherwise nothing
     */
    public static Optional validateBucketName(String name) {
        if (name == null || name.isEmpty()) {
            return Optional.of("The bucket name cannot be empty.");
        }

        if (name.contains("$")) {
            return Optional.of("The bucket name (" + name + ") contains an invalid character: '$'.");
        }

        if (name.contains("\u0000")) {
            return Optional.of("The bucket name (" + name.replace("\u0000", "<null>") + ") contains an invalid 'null' character.");
        }

        if (name.startsWith("system.")) {
            return Optional.of("The bucket name (" + name + ") cannot start with 'system.'");
        }

        if (name.startsWith(".")) {
            return Optional.of("The bucket name (" + name + ") cannot start with '.'");
        }

        return Optional.empty();
    }

    /**
     * Validate collection name
     *
     * @param name name to validate
     * @return list of validation errors, otherwise empty
     */
    public static List validateCollectionName(@Nullable String name) {
        return validateCollectionName(name, "");
    }

    /**
     * Validate collection name
     *
     * @param name   name to validate
     * @param prefix prefix to append before error:
     *               "[prefix] collection name is..."
     * @return list of validation errors, otherwise empty
     */
    public static List validateCollectionName(@Nullable String name, String prefix) {
        ArrayList errors = new ArrayList();

        String context = prefix.isEmpty() ? "" : prefix + " ";

        if (name == null || name.isEmpty()) {
            errors.add("The " + context + "collection name cannot be empty.");
            return errors;
        }

        if (name.contains("$")) {
            errors.add("The " + context + "collection name (" + name + ") contains an invalid character: '$'.");
        }

        if (name.contains("\u0000")) {
            errors.add("The " + context + "collection name (" + name.replace("\u0000", "<null>") + ") contains an invalid 'null' character.");
        }

        if (name.startsWith("system.")) {
            errors.add("The " + context + "collection name (" + name + ") cannot start with 'system.'");
        }

        return errors;
    }

    /**
     * Validate document field name.
     *
     * @param name   field name to validate
     * @param prefix validation error prefix like
     *               "[prefix] field name..."
     * @return list of validation errors, otherwise empty
     */
    public static List validateFieldName(@Nullable String name, String prefix) {
        ArrayList errors = new ArrayList();

        String context = prefix.isEmpty() ? "" : prefix + " ";

        if (name == null || name.isEmpty()) {
            errors.add("The " + context + "field name cannot be empty.");
            return errors;
        }

        if (name.startsWith("$")) {
            errors.add("The " + context + "field name (" + name + ") cannot start with '$'.");
        }

        if (name.contains("\u0000")) {
            errors.add("The " + context + "field name (" + name.replace("\u0000", "<null>") + ") contains an invalid 'null' character.");
        }

        if (name.contains(".")) {
            errors.add("The " + context + "field name (" + name + ") contains an invalid character '.'.");
        }

        return errors;
    }

    /**
     * Validate MongoDB namespace.
     *
     * @param connection connection object to the MongoDB to get the server version
     * @param database   database part
     * @param collection collection part
     * @return error message if validation fails
     */
    public static Optional validateNamespace(Connection3 connection, String database, String collection) {
        if (connection == null) {
            return Optional.empty();
        }

        boolean isWithinLimit = isNamespaceWithinLimit(connection, database, collection);
        if (isWithinLimit) {
            return Optional.empty();
        }

        String limit = connection.isVersionAtLeast(ServerVersion.ofMajorMinor(4, 4)) ? "255" : "120";
        return Optional.of(String.format("The namespace (%s.%s) is too long (max. is %s bytes).", database, collection, limit));
    }

    /**
     * Validates the task or folder name and checks for duplicate
     *
     * @param task task or folder being named
     * @param name name to validate
     * @return error messages
     */
    @Nonnull
    public static List validateItemName(@Nonnull Task task, @Nonnull String name) {
        ArrayList errors = new ArrayList();

        TaskManager taskManager = TaskManager.getInstance();
        String taskType = task.isFolder() ? "folder" : "task";

        if (StringUtils.isBlank(name)) {
            errors.add("The " + taskType + " name can't be empty.");
        } else if (name.length() > 125) {
            errors.add("The " + taskType + " name is longer (Max 125 characters are allowed)");
        }

        if (taskManager.hasMatchingTask(task.getParentId(), name, task.getTaskType(), task.getId())) {
            errors.add("A " + taskType + " by the given name already exists at the current level.");
        }

        return errors;
    }

    /**
     * Validates the folder name and checks for duplicate
     *
     * @param parentID Parent Uid of the folder
     * @param name     folder name
     * @return error messages
     */
    @Nonnull
    public static List validateFolderName(@Nullable UUID parentID, @Nonnull String name) {
        ArrayList errors = new ArrayList();

        TaskManager taskManager = TaskManager.getInstance();
        if (StringUtils.isBlank(name)) {
            errors.add("The folder name can't be empty.");
        }

        if (taskManager.hasMatchingTask(parentID, name, TaskType.FOLDER, null)) {
            errors.add("A folder by the given name already exists at the current level.");
        }

        return errors;
    }

    private static boolean isNamespaceWithinLimit(@Nonnull Connection3 connection, String database, String collection) {
        String namespace = database + "." + collection;

        if (connection.isVersionAtLeast(ServerVersion.ofMajorMinor(4, 4))) {
            // MongoDB v4.4+
            return namespace.length() <= 255;
        } else {
            // older servers
            return namespace.length() <= 120;
        }
    }

    /**
     * Verify if contains unix or windows chars.
     *
     * @param path path to check
     * @return verification result
     */
    public static boolean containsReservedChar(String path) {
        List reservedChars;
        if (Platform2.isWindows()) {
            reservedChars = ReservedFileChar.getReservedCharsWindows();
        } else {
            reservedChars = ReservedFileChar.getReservedCharsUnix();
        }

        Iterator iterator = reservedChars.iterator();

        ReservedFileChar reservedChar;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            reservedChar = (ReservedFileChar) iterator.next();
        } while (!path.contains(reservedChar.character));

        return true;
    }

    /**
     * Replace OS dependent file system symbols with a given symbol.
     *
     * @param input       symbol or string to replace in
     * @param replacement symbol for all reserved characters
     * @return String with replaced file system chars
     */
    public static String replaceReservedChars(String input, String replacement) {
        List reservedChars;
        if (Platform2.isWindows()) {
            reservedChars = ReservedFileChar.getReservedCharsWindows();
        } else {
            reservedChars = ReservedFileChar.getReservedCharsUnix();
        }

        String replacedString = input;

        for (ReservedFileChar reservedChar : (List<ReservedFileChar>) reservedChars) {
            if (input.contains(reservedChar.character)) {
                replacedString = replacedString.replaceAll(reservedChar.regexCharacter, replacement);
            }
        }

        return replacedString;
    }

    /**
     * Verify if names are the reserved windows names.
     *
     * @param name folder or file name
     * @return verification result
     */
    public static boolean isReservedWindowsName(String name) {
        return Platform2.isWindows() ? RESERVED_WINDOWS_NAMES.contains(name.toUpperCase()) : false;
    }

    /**
     * Verify if path is valid.
     *
     * @param path complete path (with file or folder)
     * @return verification result
     */
    public static boolean isValidPath(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }

        if (hasExtension(path)) {
            path = FilenameUtils.removeExtension(path);
        }

        boolean flagReservedPath = Arrays.stream(path.split(Pattern.quote(File.separator)))
                .skip(Platform2.isWindows() ? 1 : 0)
                .anyMatch(pathPart -> isInvalidPathSegment(pathPart));

        if (Platform2.isWindows()) {
            return Pattern.compile("^" + "(?:[a-zA-Z]:|\\\\\\\\[a-zA-Z0-9_.$●-]+\\\\[a-zA-Z0-9_.$●-]+)" + "\\\\" + "(?:[^\\\\/:*?\"<>|\\r\\n]+\\\\)*" + "[^\\\\/:*?\"<>|\\r\\n]*" + "$")
                    .matcher(path)
                    .matches() && !flagReservedPath;
        }

        return !flagReservedPath;
    }

    private static boolean hasExtension(String path) {
        try {
            return !StringUtils.isBlank(FilenameUtils.getExtension(path));
        } catch (IllegalArgumentException ignore) {
            return false;
        }
    }

    private static boolean isInvalidPathSegment(String pathPart) {
        return Platform2.isWindows()
                ? containsReservedChar(pathPart) || isReservedWindowsName(pathPart) || pathPart.endsWith(".") || pathPart.endsWith(" ")
                : Platform2.isLinux()
                ? pathPart.contains(ReservedFileChar.SLASH.stringRepresentation) || pathPart.contains(ReservedFileChar.NULL.stringRepresentation)
                : pathPart.contains(ReservedFileChar.COLON.stringRepresentation) || pathPart.contains(ReservedFileChar.SLASH.stringRepresentation) || pathPart.contains(ReservedFileChar.NULL.stringRepresentation);
    }

    private static String buildFileRulesHelp() {
        String rules = getInvalidPathCharacters() + "\n";

        return Platform2.isWindows() ? "The path can't contain any of the following characters: " + rules
                + "The path can't contain file/folder names ended with space or dot\n"
                + "The path can't contain any OS reserved words\n"
                + "The relative path is not supported" : "The path can't contain any of the following characters: " + rules;
    }

    private static String buildFolderRulesHelp() {
        String rules = getInvalidPathCharacters() + "\n";

        return Platform2.isWindows() ? "The path can't contain any of the following characters: " + rules
                + "The path can't contain any OS reserved words\n"
                + "The path can't contain folder names ended with space or dot\n"
                + "The relative path is not supported" : "The path can't contain any of the following characters:" + rules;
    }

}
