/*
 * Serves a file as import content by its Path. Readers are opened through TextUtils2.openReader,
 * and the length is the file size. toMap stores the type id and path string, and fromMap turns
 * them back into a source. Equality and hashing use only the path, so two sources for the same
 * Path are interchangeable as map keys.
 */
package app.utils.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.utils.Platform2;
import app.utils.TextUtils2;

/**
 * A content source backed by a file.
 */
public final class FileContentSource extends ExportUnit {

	private static final String TYPE_NAME = "FILE";

	private final Path path;

	private FileContentSource( Path path ) {
		this.path = path;
	}

	public Path getPath() {
		return path;
	}

	/**
	 * With two or more name components only the file name is shown: "data/in.json" gives
	 * "in.json". A single-component path is shown whole, and a null path gives whatever
	 * toStringOrEmpty returns.
	 */
	public String toDisplayString() {
		Path p = path;
		if( p != null && p.getNameCount() >= 2 )
			return p.getName( p.getNameCount() - 1 ).toString();
		return TextUtils2.toStringOrEmpty( p );
	}

	public static FileContentSource fromFile( File f ) {
		return new FileContentSource( f.toPath() );
	}

	public static FileContentSource fromPath( Path f ) {
		return new FileContentSource( f );
	}

	public static FileContentSource fromPathString( String p ) {
		return fromPath( Paths.get( p ) );
	}

	public Reader openReader() throws IOException {

		// Windows uses an NIO input stream and other platforms a FileInputStream; both are handed
		// to the same reader factory with the same flag.
		if( Platform2.isWindows() ) {
			return TextUtils2.openReader(
					Files.newInputStream( path, StandardOpenOption.READ ),
					false
			);
		} else {
			return TextUtils2.openReader( new FileInputStream( path.toFile() ), false );
		}
	}

	/**
	 * The length is in bytes, not chars, and File.length returns 0 for a missing file rather than
	 * failing.
	 */
	public long getLength() {
		return path.toFile().length();
	}

	static String typeId() {
		return TYPE_NAME;
	}

	@Override
	public String getType() {
		return typeId();
	}

	@Override
	public Map toMap() {
		Map m = new HashMap();
		m.put( "typeId", typeId() );
		m.put( "path", getPath().toString() );
		return m;
	}

	/**
	 * Any failure, such as a missing or non-String "path" entry or an invalid path, yields null
	 * instead of an exception.
	 */
	public static FileContentSource fromMap( Map map ) {
		try {
			Path path = Paths.get( ( String ) map.get( "path" ) );
			return new FileContentSource( path );
		} catch( Exception ex ) {
			return null;
		}
	}

	@Override
	public String toString() {
		return path.toString();
	}

	@Override
	public boolean equals( Object o ) {
		if( this == o )
			return true;
		if( o == null || getClass() != o.getClass() )
			return false;
		FileContentSource that = ( FileContentSource ) o;
		return Objects.equals( path, that.path );
	}

	@Override
	public int hashCode() {
		return Objects.hash( path );
	}
}
