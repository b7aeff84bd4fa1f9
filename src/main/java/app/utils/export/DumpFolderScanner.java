/*
 * Scans a mongodump output folder. A top-level entry named oplog.bson becomes an OplogEntry, and
 * every other entry is treated as a database folder whose files are parsed into DumpUnits. Only
 * collections with both a data unit and a matching metadata unit are kept, and their names are
 * URL-decoded afterwards. validateFolders controls the file-system checks; when it is false,
 * entries come only from openStream, which subclasses can override. Results are collected into one
 * list that each scanEntries call refills, and scanPath is the validating entry point.
 */
package app.utils.export;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class DumpFolderScanner {

	private final boolean validateFolders;
	private final List results = new ArrayList();
	private final Path folder;

	private DumpFolderScanner( String fullDumpFolder ) throws IOException {
		this( fullDumpFolder, true );
	}

	/**
	 * When validating, the folder must exist, be a directory and be readable, or an IOException
	 * names the problem.
	 */
	DumpFolderScanner( String fullDumpFolder, boolean validateFolders ) throws IOException {
		this.folder = Paths.get( fullDumpFolder ).normalize();
		this.validateFolders = validateFolders;
		if( validateFolders ) {

			File dir = folder.toFile();
			if( !dir.exists() )
				throw new IOException( "folder does not exist " + dir );
			else if( !dir.isDirectory() ) {
				throw new IOException( "file is not a directory " + dir );
			} else if( !dir.canRead() ) {
				throw new IOException( "cannot read " + dir );
			}
		}
	}

	List getResults() {
		return results;
	}

	protected void scanEntries() throws IOException {

		// Clearing first keeps a second scan from duplicating entries.
		results.clear();

		try ( DirectoryStream<Path> ds = openStream( folder ) ) {
			for( Path entry : ds ) {
				// Takes the last path component, for example "oplog.bson" from "dump/oplog.bson".
				String entryName = entry.getName( entry.getNameCount() - 1 ).toString();
				// Without validation the name alone decides; with validation a directory named
				// oplog.bson falls through to collectEntries.
				if( entryName.equals( "oplog.bson" )
						&& ( !validateFolders || entry.toFile().isFile() ) ) {
					//add oplog and continue the stream
					results.add( new OplogEntry( folder, entryName, entry ) );

				} else {
					//otherwise collect the dump units inside the entry
					List collected = collectEntries( entry );
					results.addAll( collected );
				}
			}
		}
	}

	private List collectEntries( Path folder ) {

		// A validated non-directory entry contributes nothing. Without validation, a failing
		// openStream is caught below instead.
		if( validateFolders && !folder.toFile().isDirectory() ) {
			return Collections.emptyList();
		}
		List list = new ArrayList();
		try ( DirectoryStream<Path> ds = openStream( folder ) ) {
			// Both maps are keyed by collection name, so a later file with the same name and kind
			// replaces an earlier one.
			Map<String, DumpUnit> dataMap = new HashMap<>();
			Map<String, DumpUnit> metadataMap = new HashMap<>();
			ds.forEach( path -> {
				if( !validateFolders || ( path.toFile().canRead() && !path.toFile().isDirectory() ) )
					try {
						// An IllegalArgumentException from parse means the file is not a dump
						// unit; it is silently skipped.
						DumpUnit e = DumpUnit.parse( path );
						if( e.hasMetadata ) {
							//found a metadata thing
							metadataMap.put( e.getCollectionName(), e );
						} else {
							//found a pure data thing
							dataMap.put( e.getCollectionName(), e );
						}
					} catch( IllegalArgumentException ex ) {
						//not a mongodump file
					}
			} );
			// Pairing: a data unit is kept only when a metadata unit exists under the same name
			// and its id compares equal; unpaired data or metadata units are dropped.
			dataMap.entrySet()
					.stream()
					.filter( entry -> {
						//find only pairs
						DumpUnit mde = metadataMap.get( entry.getKey() );
						return mde != null && mde.getId() == entry.getValue().getId();
					} )
					.map( Map.Entry::getValue )
					.forEach( list::add );
		} catch( IOException ex ) {
			// An IOException is only logged at debug level, and the folder then yields whatever
			// was paired so far.
			Logger.debug( ex, "Problem accessing {0}", folder );
		}

		//names in the dump are URL-encoded
		list.forEach( e -> {
			// UTF-8 is a charset every Java platform must support, so the empty catch is never
			// reached.
			try {
				((DumpUnit)e).setCollectionName( URLDecoder.decode( ((DumpUnit)e).getCollectionName(), "UTF-8" ) );
			} catch( UnsupportedEncodingException ex ) {
			}
		} );

		return list;
	}

	/**
	 * Scans a dump folder and returns its oplog and collection entries.
	 */
	public static List scanPath( String path ) throws IOException {

		// Uses the private constructor, which always validates the folder.
		DumpFolderScanner scanner = new DumpFolderScanner( path );
		scanner.scanEntries();
		return scanner.getResults();
	}

	protected DirectoryStream<Path> openStream( Path folder ) throws IOException {
		return Files.newDirectoryStream( folder );
	}

}
