package t3.utils.gui.eula;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.net.util.Base64;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags;
import t3.utils.features.PolicyReader;
import t3.utils.widgets.LayoutDataBuilder;

public class EulaContent {

	/**
	 * The tag for the policy file feature that enables Team Sharing.
	 */
	public static final String TEAM_SHARING_FEATURE = "FEATURE_TEAMSHARING";

	/**
	 * The tag for the policy file feature that enables telemetry.
	 */
	public static final String TELEMETRY_FEATURE = "FEATURE_TELEMETRY";

	/**
	 * Lazily created without synchronization, so first use should happen on one thread.
	 */
	private static EulaContent instance;

	/**
	 * Shared across callers; computed once from whichever EULA file the feature flag picks at
	 * first call.
	 */
	private static Fingerprint cachedFingerprint;

	private EulaContent() {
	}

	public static EulaContent getInstance() {
		if (instance == null) {
			instance = new EulaContent();
		}
		return instance;
	}

	/**
	 * Adds the EULA text to the window.
	 *
	 * @param root, the GUI root of the window.
	 */
	public void addEulaText(Composite root) {
		StyledText styledText = new StyledText(root, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		styledText.setMargins(0, 10, 20, 0);
		styledText.setLayoutData(
				LayoutDataBuilder.swtDefaults().grab(true, true).create());
		styledText.setEditable(false);

		EulaText eulaText = parseEula(getEulaStream());
		styledText.setText(eulaText.getText());

		StyleRange titleStyle = new StyleRange();
		titleStyle.start = 0;
		// Italicises exactly the title's length from offset 0, so the text is assumed to start
		// with the title.
		titleStyle.length = eulaText.getTitle().length();
		titleStyle.fontStyle = SWT.ITALIC;
		styledText.setStyleRange(titleStyle);
		styledText.setJustify(true);
	}

	/**
	 * Get a new input stream of the EULA file.
	 *
	 * @return Input stream of the EULA file.
	 */
	public InputStream getEulaStream() {
		String pathToEulaFile = (FeatureFlags.ROBO.isEnabled() ? "/t3/utils/gui/3T-EULA-CE.txt" : "/t3/utils/gui/3T-EULA.txt");
		// Fails fast with NullPointerException when the resource is not on the classpath.
		return Objects.requireNonNull(getClass().getResourceAsStream(pathToEulaFile));
	}

	/**
	 * Parses file input stream of EULA into internal representation {@link EulaText}.
	 *
	 * @param input Input stream of EULA file. Use {@link #getEulaStream()} to get a file stream appropriate for the
	 * current build.
	 * @return parsed representation of EULA
	 * @see #buildEula(InputStream, List)
	 */
	public EulaText parseEula(InputStream input) {
		return buildEula(input, getDisabledFeatures());
	}

	/**
	 * Parses file input stream of EULA into internal representation {@link EulaText}, leaving out the sections
	 * of the given disabled features.
	 *
	 * @param input Input stream of the EULA file.
	 * @param disabledFeatures List of disabled features (like FEATURE_TELEMETRY, FEATURE_TEAMSHARING)
	 * @return Parsed representation of EULA.
	 * @see #parseEula(InputStream)
	 */
	public EulaText buildEula(InputStream input, List disabledFeatures) {
		// On read failure the dialog still shows a title plus a one-line error instead of
		// throwing.
		EulaText errText = new EulaText(
				"Northwind Tools Inc. \n" + "\n",
				"Unable to read Northwind EULA file.");
		String title = "Northwind Tools Inc. \n" + "\n";

		try {
			// Sections are filtered before numbering, so clause numbers skip nothing for removed
			// sections.
			StringBuilder text = filterFeatureSections(input, disabledFeatures);

			// build a mapping between clause tags and properly ordered numbers
			Map tagToNumberMap =
					buildClauseMap(new BufferedReader(new StringReader(text.toString())));

			String parsedEula =
					replaceClauses(new BufferedReader(new StringReader(text.toString())), tagToNumberMap);
			// Trailing whitespace is stripped, so the text, and the fingerprint built from it,
			// does not depend on trailing blank lines.
			return new EulaText(title, parsedEula.stripTrailing());

		} catch (IOException | NullPointerException ex) {
			Logger.error(ex, "Unable to read Northwind EULA file.");
			return errText;
		}

	}

	private List getDisabledFeatures() {
		List disabledFeatures = new ArrayList();

		// Team Sharing counts as enabled by default when the flag is unset.
		if (!FeatureFlags.TEAM_SHARING.isEnabled(true)) {
			disabledFeatures.add(TEAM_SHARING_FEATURE);
		}
		if (PolicyReader.isTelemetryDisabled()) {
			disabledFeatures.add(TELEMETRY_FEATURE);
		}

		return disabledFeatures;
	}

	private StringBuilder filterFeatureSections(InputStream input, List disabledFeatures) throws IOException {
		// read through the lines looking for feature tags and consolidate only the ones we need
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));

		String line;
		// Empty tag means "outside a section"; lines outside sections are kept unless the list
		// itself contains "".
		String featureTag = "";
		boolean inFeatureSection = false;

		while ((line = reader.readLine()) != null) {
			Matcher matcher;

			if (inFeatureSection) {
				// look for the closing tag of the feature section
				matcher = Pattern.compile("^</" + featureTag + ">$").matcher(line);
			} else {
				// look for any feature tag
				matcher = Pattern.compile("^<(FEATURE_[A-Z_]+)>$").matcher(line);
			}

			// Computed before the tag toggles, so opening and closing tag lines themselves are
			// never copied out.
			boolean shouldFilterFeatureSection = disabledFeatures.contains(featureTag);

			if (matcher.find()) {
				// found a feature tag
				// ensure an empty line following this section if needed
				text.append(inFeatureSection && !shouldFilterFeatureSection ? System.lineSeparator() : "");

				// toggle inFeatureSection flag and set the feature tag name
				inFeatureSection = !inFeatureSection;
				// An unclosed section runs to the end of the file, dropping all remaining lines if
				// it is disabled.
				featureTag = inFeatureSection ? matcher.group(1) : "";

			} else {
				// just append if not in a disabled feature section
				text.append(shouldFilterFeatureSection ? "" : line + System.lineSeparator());
			}
		}
		return text;
	}

	private Map buildClauseMap(BufferedReader reader) throws IOException {
		String line;
		// Numbers follow first appearance, e.g. tags CLAUSE_B, CLAUSE_A, CLAUSE_B map to B=1, A=2.
		Integer clauseNumber = 1;
		Map tagToNumberMap = new HashMap();
		// looking for clause tags at the start of each line
		while ((line = reader.readLine()) != null) {
			// Anchored at line start, so only a tag opening a line defines a number; tags
			// elsewhere are only references.
			Matcher m = Pattern.compile("^CLAUSE_[A-Z]").matcher(line);
			while (m.find()) {
				// got a tag for a clause, store/associate the tag with an increasing number
				String clauseTag = m.group();
				if (!Strings.isNullOrEmpty(clauseTag) && !tagToNumberMap.containsKey(clauseTag)) {
					tagToNumberMap.put(clauseTag, clauseNumber++);
				}
			}
		}
		return tagToNumberMap;
	}

	private String replaceClauses(BufferedReader reader, Map tagToNumberMap) throws IOException {
		String line;
		// replace the clause tags in the eula with the number associated to each tag
		StringBuilder eula = new StringBuilder();
		while ((line = reader.readLine()) != null) {
			// Unanchored, so every occurrence in a line is replaced, including references inside
			// sentences.
			Matcher m = Pattern.compile("CLAUSE_[A-Z]").matcher(line);
			while (m.find()) {
				String prevTag = m.group();
				// Tags never defined at a line start are left as written in the output.
				if (!Strings.isNullOrEmpty(prevTag) && tagToNumberMap.containsKey(prevTag)) {
					// A number string has no '$' or '\\', so it is safe as a replacement literal.
					m.appendReplacement(eula, tagToNumberMap.get(prevTag).toString());
				}
			}
			m.appendTail(eula);
			eula.append(System.lineSeparator());
		}
		return eula.toString();
	}

	/**
	 * Returns a {@link Fingerprint} based on the version of the EULA.
	 *
	 * @return {@link Fingerprint }
	 */
	public Fingerprint getFingerprint() {
		if (cachedFingerprint == null) {
			EulaText eula = parseEula(getEulaStream());
			// The hash covers the filtered, numbered text, so changing feature flags or policy
			// alters the EULA fingerprint.
			cachedFingerprint = computeFingerprint(eula.getText());
		}
		return cachedFingerprint;
	}

	/**
	 * Computes EULA fingerprint based on eula text.
	 *
	 * @param eulaText, eula text.
	 * @return {@link Fingerprint }
	 */
	public Fingerprint computeFingerprint(String eulaText) {
		// SHA-256 over the string's UTF-8 bytes, encoded as URL-safe Base64 without padding: 43
		// characters.
		String hash = Base64.encodeBase64URLSafeString(DigestUtils.sha256(eulaText));
		return new Fingerprint(hash);
	}
}
