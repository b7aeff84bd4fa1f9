/*
 * Works out where an export item writes its output, and breaks paths into sanitized components.
 * resolveExportPath inspects the item's target and either returns a fixed value or hands off to
 * buildExportPath. buildExportPath joins basePath with a name derived from the item's source.
 */
package t3.utils.export.tab;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.utils.NameValidator;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.export.FileContentSource;
import t3.utils.export.task.MongoDumpExport;
import app.utils.export.ExportUnit;
import t3.utils.export.task.ExportItem;
import t3.utils.importexport.PathUtils;

public class ExportPaths {
	
	public static String resolveExportPath(String basePath, ExportItem ti, String target, String extension) {
		if(ti.getTarget() == null)
			return buildExportPath(basePath, ti, target, extension);
		else if(!ti.getTarget().isActive())
			return "";
		// For an active target, a file container supplies the whole path. Otherwise a valid source
		// gets a built path, and anything else gets basePath alone.
		ExportUnit destination = ti.getTarget().getContainer();
		// if its a file path, use that
		if(destination instanceof FileContentSource)
			return destination.toString();
		else if (ti.hasValidSource())
			return buildExportPath(basePath, ti, target, extension);
		else
			return basePath;
	}
	
	public static String buildExportPath(String basePath, ExportItem ti, String target, String extension) {
		String output;
		// A valid source gets its file name expanded with the extension, plus the item's own file
		// extension. Other sources use the folder path for mongodump exports and the plain file
		// path for everything else.
		if(ti.hasValidSource()) {
			String filename = PathUtils.expandFileName(ti.getSource().resolveFilePath(target), extension);
			return new File(basePath, filename + ti.fileExtension()).getPath();
		} else if(ti instanceof MongoDumpExport) {
			output = ti.getSource().resolveFolderPath(target).toString();
			return new File(basePath, output).getPath();
		} else {
			output = ti.getSource().resolveFilePath(target).toString();
			return new File(basePath, output).getPath();
		}
	}
	
	public static List splitPathParts(String path, String replacementChar) {
		String[] pieces = path.split(Pattern.quote(File.separator));
		List splitPieces = new ArrayList();
		// On Windows the first piece (for C:\a\b that is C:) is kept as is and skipped below.
		// Every other piece has reserved characters replaced and, on Windows, trailing dots and
		// spaces replaced too.
		if(Platform2.isWindows() && pieces.length > 0)
			splitPieces.add(pieces[0]);
		splitPieces.addAll(Arrays.stream(pieces)
			.skip(Platform2.isWindows() ? 1 : 0)
			.map(piece -> NameValidator.replaceReservedChars(piece, replacementChar))
			.map(piece -> Platform2.isWindows() ? TextUtils2.replaceTrailingChars(piece, replacementChar, Arrays.asList('.', ' ')) : piece)
			.collect(Collectors.toList()));
		return splitPieces;
	}
}
