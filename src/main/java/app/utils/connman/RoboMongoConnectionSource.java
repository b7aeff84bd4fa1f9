package app.utils.connman;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.system.AppContext;
import app.utils.AppPaths;
import app.utils.Edition;
import app.utils.FeatureFlags;
import app.utils.settings.Robo3TConfig;
import t3.utils.connman.version.Robo3TConfigVersion;

/**
 * Import source for the community edition (the build with FeatureFlags.ROBO on). No file of that
 * edition's connections has a fixed place, so none is read by default: its connections, exported
 * as connection URIs, come in through the import dialog (a file the user chooses, or the
 * clipboard), in the format parsed here. Its data folder is known (AppPaths.DATA_DIR_NAME), and
 * findDefaultConfig looks there for the configuration whose installation ID a new installation
 * reuses.
 */
public class RoboMongoConnectionSource extends FileConnectionSource {

	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	private static final RoboMongoConnectionSource INSTANCE = new RoboMongoConnectionSource();

	public static RoboMongoConnectionSource getInstance() {
		return INSTANCE;
	}

	private RoboMongoConnectionSource() {
	}

	@Override
	public String getImplementationName() {
		return Edition.ROBO.getFullAppName();
	}

	@Override
	protected Iterable<Path> getPaths() {
		// No default files: connections come only from a chosen file or the clipboard.
		return Collections.emptyList();
	}

	/**
	 * Connection URIs, as the import dialog reads them; those that can't be parsed are skipped.
	 */
	@Override
	public List parseConnections(String fileContent) throws ConnectionUriException {
		// The pair keys are the parsed connections, null for strings that failed to parse; the
		// pair values are dropped.
		return ConnectionUriCodec.parseUriList(fileContent).stream()
				.map(Pair::getKey)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	/**
	 * The first JSON document holding an "anonymousID" in the community edition's data folder or
	 * one folder below it (newest version-named folder first), or null when there is none.
	 */
	public Robo3TConfig findDefaultConfig() {
		Path dir = getDataDir();
		if (!Files.isDirectory(dir)) {
			return null;
		}
		List<Path> files;
		// Depth 2 covers files in the data folder and in its direct subfolders.
		try (Stream<Path> stream = Files.walk(dir, 2)) {
			// Newest version folder comes first, since the comparison is reversed. Files whose
			// folder name is no version go last and keep the walk order.
			files = stream.filter(p -> p.getFileName().toString().endsWith(".json"))
					.filter(Files::isRegularFile)
					.sorted(Comparator.comparing(RoboMongoConnectionSource::folderVersion,
							Comparator.nullsLast((Robo3TConfigVersion a, Robo3TConfigVersion b) -> b.compareWith(a))))
					.collect(Collectors.toList());
		} catch (Exception e) {
			// A listing failure is treated like having no configuration.
			Logger.debug(e, "Unable to list {0}", dir);
			return null;
		}
		for (Path file : files) {
			try {
				// A file that can't be read or parsed is logged, and the next one is tried.
				Document document = Document.parse(Files.readString(file, StandardCharsets.UTF_8));
				if (document.containsKey("anonymousID")) {
					return new Robo3TConfig(file, document, null);
				}
			} catch (Exception e) {
				Logger.debug(e, "Unable to read {0}", file);
			}
		}
		return null;
	}

	/**
	 * The community edition's data folder in the user's home: AppPaths.DATA_DIR_NAME, which with
	 * the ROBO flag off is the regular folder's name without the "_community" suffix.
	 */
	private static Path getDataDir() {
		// With the flag on, this build's own folder name is used; otherwise "_community" is
		// appended to it.
		String name = FeatureFlags.ROBO.isEnabled() ? AppPaths.DATA_DIR_NAME : AppPaths.DATA_DIR_NAME + "_community";
		return Paths.get(AppContext.environment().getUserHomeDir().getAbsolutePath(), name);
	}

	/**
	 * The version its folder is named after ("major[.minor[.revision]]"), or null.
	 */
	private static Robo3TConfigVersion folderVersion(Path file) {
		// Limit -1 keeps trailing empty parts, so "1.2." fails to parse instead of reading as 1.2.
		String[] parts = file.getParent().getFileName().toString().split("\\.", -1);
		if (parts.length > 3) {
			return null;
		}
		// Missing parts stay 0: "4" gives 4.0.0 and "1.3" gives 1.3.0. More than three parts, or a
		// part that is not a number, gives null.
		int[] numbers = new int[3];
		try {
			for (int i = 0; i < parts.length; i++) {
				numbers[i] = Integer.parseInt(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return Robo3TConfigVersion.of(numbers[0], numbers[1], numbers[2]);
	}
}
