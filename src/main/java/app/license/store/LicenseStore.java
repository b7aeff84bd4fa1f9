package app.license.store;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import app.utils.AppPaths;

/**
 * Bytes kept under a name, in a file of that name in the user's application folder. Reading a
 * name that was never written gives no bytes.
 */
public class LicenseStore
{
	private final String name;

	public LicenseStore( final String name )
	{
		this.name = name;
	}

	public byte[] read() throws IOException
	{
		Path file = getFile();
		// A missing file gives an empty array, not an exception.
		if( !Files.exists( file ) )
		{
			return new byte[0];
		}
		return Files.readAllBytes( file );
	}

	/** Replaces the content as a whole: written to a temporary file first, then moved in place. */
	public void write( final byte[] bytes ) throws IOException
	{
		Path file = getFile();
		// The temporary file lives in the same folder so the move stays on one file system, and a
		// crash never leaves a half-written store.
		Path temp = Files.createTempFile( file.getParent(), name, ".tmp" );
		Files.write( temp, bytes );
		Files.move( temp, file, StandardCopyOption.REPLACE_EXISTING );
	}

	private Path getFile() throws IOException
	{
		// The file name is the name plus ".store", for example "key" gives "key.store".
		Path file = AppPaths.getHomeAppFile( name + ".store" );
		if( file == null )
		{
			throw new IOException( "The application folder is not available" );
		}
		return file;
	}
}
