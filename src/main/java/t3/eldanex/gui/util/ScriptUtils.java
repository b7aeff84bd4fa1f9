/*
 * Helpers for script jobs: they pick or build a unit's output file path, replace the last
 * occurrence of a substring, clean path segments for the platform, and format script parse errors
 * as text.
 */
package t3.eldanex.gui.util;

import com.google.api.client.util.Joiner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

import app.utils.Platform2;
import app.utils.export.ExportUnit;
import app.utils.export.FileContentSource;
import app.utils.TextUtils;
import app.utils.NameValidator;
import t3.utils.editor2.ScriptError;
import t3.eldanex.gui.scriptjob.model.JobUnit;
import t3.utils.mongo.query.ParsedShellInput;

public class ScriptUtils {

  /**
   * A target whose container is a FileContentSource wins, and its toString is the path; with no
   * target or any other container, the path is built from the unit's source.
   */
  public static String resolveOutputPath( String rootDir, JobUnit unit, String module, String objectId) {
    if (unit.getTarget() == null) {
      return buildOutputPath(rootDir, unit, module, objectId);
    }

    ExportUnit unitOut = unit.getTarget().getContainer();
	  if (unitOut instanceof FileContentSource) {
		  return unitOut.toString();
	  }

    return buildOutputPath(rootDir, unit, module, objectId);
  }

  /**
   * The output name is the segment "output" under the object's folder with the unit's extension
   * appended, resolved against rootDir; e.g. a relative path "mod/obj" becomes "mod/obj/output"
   * plus the extension.
   */
  public static String buildOutputPath(String rootDir, JobUnit unit, String module, String objectId) {

    String relPath = unit.getSource().resolveFilePath(module).resolve(objectId).toString();
    relPath = FilenameUtils.concat(relPath, "output");
    File outputFile = new File(rootDir, relPath + unit.getFileExtension());
    return outputFile.getPath();
  }

	/**
	 * Example: replaceLast("a.b.c", ".", "_") finds position 3 and returns "a.b" + "_" + "c" =
	 * "a.b_c"; with no match, str1 is returned unchanged.
	 */
	public static String replaceLast(String str1, String str2, String str3)
	{
		int pos = str1.lastIndexOf(str2);
		if (pos < 0) {
			return str1;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(str1.substring(0, pos));
		sb.append(str3);
		sb.append(str1.substring(pos + str2.length()));
		return sb.toString();
	}

	public static List< String > splitPathSegments(String path, String replacementFrom) {
		String[] segments = path.split(Pattern.quote(File.separator));

		List<String> list = new ArrayList<>();

		// keep the drive segment untouched on Windows
		if (Platform2.isWindows() && segments.length > 0) {
			list.add(segments[0]);
		}

		// Each remaining segment has reserved characters replaced; on Windows, trailing dots and
		// spaces are replaced as well.
		list.addAll(Arrays.stream(segments)
				.skip(Platform2.isWindows() ? 1 : 0)
				.map(s -> NameValidator.replaceReservedChars(s, replacementFrom))
				.map(s -> {
					if (Platform2.isWindows()) {
						return TextUtils.replaceTrailingChars(
								s,
								replacementFrom,
								Arrays.asList('.', ' ')
						);

					}

					return s;
				})
				.collect(Collectors.toList()));

		return list;
	}

  /**
   * Builds the same message format as ScriptRunner.buildErrorMessage, capping the list at ten
   * errors plus "...", but parses the script itself and returns an empty string when there are no
   * errors.
   */
  public static String getScriptErrors(String script) {
    ParsedShellInput input = ParsedShellInput.parse(script,false);
    List<ScriptError> errors = input.getErrors();
    if (CollectionUtils.isNotEmpty(errors)) {
      List<String> messages = errors.stream()
        .map(spt -> "Error at line " + (spt.getLineOffset() + 1) + ", position " + spt.getColumnOffset() + ": " + spt.getText())
          .collect(Collectors.toList());
      if (messages.size() > 10) {
        List<String> toBeReturned = new ArrayList<>(messages.subList(0, 10));
        toBeReturned.add("...");
        messages.clear();
        messages.addAll(toBeReturned);

      }
      return "The script cannot be run as it contains the following " + TextUtils.pluralize("error", messages.size()) + ":\n\n"
        + Joiner.on('\n').join(messages);
    }
    return "";
  }


}
