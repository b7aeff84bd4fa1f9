package app.utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;

public class FileDialogs {
	/**
	 * Relative names resolve against the user's home directory, so "a.txt" becomes <home>/a.txt.
	 * Absolute names come back unchanged.
	 */
	public static String resolveUserPath(String fileName) {
		Path path = Paths.get(fileName) ;
		if ( path.isAbsolute() ) return fileName;
		return Paths.get(System.getProperty("user.home")).resolve(fileName) .toString();
	}
	
    public static boolean confirmOverwrite (Shell parent, String fileName) {
	        if (Files.exists(Paths.get(fileName))) {
	        	return MessageDialogs.confirmOkCancel(parent, "Confirm Save As", 
                                  String.format("%s already exists.\nDo you want to replace it?", Paths.get(fileName).getFileName()));
	        }
	        // A file that does not exist needs no confirmation.
	        return true;
        
    }


	/**
	 * The path as an absolute, normalized path: relative names resolve against the user's home
	 * directory (see resolveUserPath), "." and ".." parts are removed. Blank text comes back as is.
	 */
	public static String normalizePath(String fileName) {
		if (fileName == null || fileName.trim().isEmpty()) {
			return fileName;
		}
		try {
			return Paths.get(resolveUserPath(fileName.trim())).normalize().toString();
		} catch (RuntimeException e) {
			return fileName.trim();
		}
	}
}
