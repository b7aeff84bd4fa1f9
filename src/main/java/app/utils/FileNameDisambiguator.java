package app.utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class FileNameDisambiguator {

    /**
     * Builds a display name for each of the given files. Names start as the plain
     * file names; while names collide, parent directories are added for at most
     * {@code maxParents + 1} rounds. Names that still collide get a numbered suffix.
     *
     * @param files      The list of files that we want to disambiguate
     * @param maxParents limit for the rounds that add parent directories
     *
     * @return a map that associates each file with a unique string representation
     */
    public static Map<File, String> disambiguateNames(List<File> files, int maxParents) {
        // Parent directories are tried first. Numbered suffixes only go to names that still
        // collide afterwards.
        Map<File, String> uiNames = buildUniqueNames(files, maxParents);
        disambiguateDuplicates(files, uiNames);
        return uiNames;
    }

    private static String relativePath(File file, File parent) {
        return parent.toPath().relativize(file.toPath()).toString();
    }

    /**
     * If two files have the same names, add a " ({number})" suffix
     */
    private static void disambiguateDuplicates(List<File> files, Map<File, String> uiNames) {
        // Each list keeps the order of files, so suffix numbers follow it: two "a.txt" become
        // "a.txt (1)" and "a.txt (2)".
        Map<String, List<File>> duplicates = files.stream().collect(Collectors.groupingBy(uiNames::get));
        Set<String> nameSet = duplicates.keySet();

        for (String name : nameSet) {
            List<File> fileList = duplicates.get(name);
            if (fileList.size() == 1) continue;
            for(int i=0; i<fileList.size();i++) {
                File file = fileList.get(i);
                uiNames.put(file, name + " (" + (i+1) + ")");
            }
        }
    }

    /**
     * Builds file names that include parent directories while names collide.
     * A file without further parents gets its full path.
     * @param files files
     *
     * @return a map file -> name
     */
    private static Map<File, String> buildUniqueNames(List<File> files, int maxParents) {
        // The result is copied into a HashMap because Collectors.toMap makes no mutability
        // guarantee. toMap also throws IllegalStateException if files holds the same File twice.
        final Map<File, String> result = new HashMap<>(files.stream()
                                                           .collect(Collectors.toMap(Function.identity(), File::getName)));
        final Map<File, File> parents = new HashMap<>();
        files.forEach(file -> parents.put(file, file.getParentFile()));
        Map<String, List<File>> duplicates = files.stream().collect(Collectors.groupingBy(result::get));
        int k = 0;
        // Fewer distinct names than files means a collision remains. A negative maxParents skips
        // every round.
        while (maxParents >= k && files.size() > duplicates.size()) {
            for (String name : duplicates.keySet()) {
                List<File> fileList = duplicates.get(name);
                // Only colliding files get longer names; unique ones keep theirs.
                if (fileList.size() == 1) continue;
                for (File file : fileList) {
                    File parent = parents.get(file);
                    // With no parent left, the full path is used, and it stays so in every later
                    // round.
                    if (parent == null) {
                        result.put(file, file.getPath());
                    } else {
                        // Each round relativizes against one level higher. For /x/a/f.txt, round
                        // one against /x/a gives "f.txt", and round two against /x gives
                        // "a/f.txt".
                        result.put(file, relativePath(file, parent));
                        parents.put(file, parent.getParentFile());
                    }
                }
            }
            k++;
            // Regroup so the next round sees the names this one produced.
            duplicates = files.stream().collect(Collectors.groupingBy(result::get));
        }
        return result;
    }

}
