package app.utils.connman;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.pmw.tinylog.Logger;

/**
 * Class for providing connections retrieved from files.
 * You are supposed to supply a collection of one or more "connection
 * file" paths, and an implementation of the <code>parseConnections</code>
 * method. The connections of the first file that yields any are returned.
 */
public abstract class FileConnectionSource implements ConnectionProvider
{
    protected abstract Iterable<Path> getPaths();

    /**
     * Produces the connections described by the String that was found in the file.
     *
     * @param fileContent The text in the file
     * @return The connections parsed from the text; null entries are ignored.
     * @throws ConnectionUriException if there is an error in the connection file
     */
    public abstract List parseConnections(String fileContent) throws ConnectionUriException;

    @Override
    public List getConnections()
    {
        // One list is shared across paths, but it is returned as soon as a file adds something, so
        // it only ever holds one file's connections.
        final List connections = new ArrayList();

        for (final Path path : getPaths())
        {
            // Starts empty in case reading fails.
            String fileContent = "";
            try
            {
                fileContent = String.join("\n", Files.readAllLines(path, Charset.defaultCharset()));
                connections.addAll(parseConnections(fileContent));
                // Drop null entries
                connections.removeIf((Predicate<Connection4>) e -> e == null);
                // A file that parses to nothing or only nulls falls through to the next path.
                if ( ! connections.isEmpty())
                {
                    Logger.debug("Found " + connections.size() + " connections for import in " + path);
                    return connections;
                }
            }
            catch (FileNotFoundException | NoSuchFileException e)
            {
                // Missing files are skipped silently
            }
            catch (ConnectionUriException e)
            {
                // A malformed file is logged with its path, not its content, and the next path is tried.
                Logger.debug(e, "Invalid file format: {0}", path);
            }
            catch (IOException | SecurityException e)
            {
                // Unreadable or forbidden files are logged as warnings and skipped.
                Logger.warn(e);
            }
            // Log any other exception and try the next file
            catch (Exception e)
            {
                Logger.error(e, "Unexpected error");
            }

        }

        Logger.debug("No connections found here");
        // Returned when no path yields connections, including when getPaths is empty; the list is
        // immutable.
        return Collections.emptyList();
    }

}
