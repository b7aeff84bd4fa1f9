package app.document;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A markup fragment with placeholders {{{KEY}}} or {{{KEY:attributes}}}. Construction fails unless
 * the registered keys equal exactly the keys used in the source.
 */
class Template {
	private final Map placeholderValues = new HashMap<>();
	private final String source;
	private final ElementType type;

	public Template(ElementType type, String source) {
		this.type = type;
		this.source = source;
		initialize();
	}

	/**
	 * Keys are stored upper-cased, so "text" fills {{{TEXT}}}.
	 */
	protected final void setPlaceholder(String key, String value) {
		placeholderValues.put(key.toUpperCase(), value);
	}

	protected final String getPlaceholder(String key, String defaultValue) {
		return (String) placeholderValues.getOrDefault(
			key.toUpperCase(), defaultValue);
	}

	public final String render() {
		return fillPlaceholders(source);
	}

	/**
	 * Returns this instance. Subclasses override this method to register
	 * their default placeholder values; it is called from
	 * {@link #initialize()}.
	 *
	 * @return This instance.
	 */
	protected Template resetDefaults() {
		return this;
	}

	/**
	 * Each registered key replaces every occurrence, including any ":attributes" suffix. The value
	 * is quoted, so "$" and "\" stay literal. Keys enter the pattern unescaped, but initialize
	 * forces them to match [A-Z_]+.
	 */
	private final String fillPlaceholders(String source) {
		var result = source;
		for (var e : (Set<Map.Entry<Object, Object>>) placeholderValues.entrySet()) {
			result =
				Pattern
					.compile(
						"\\{\\{\\{" + e.getKey() + "(:[^\\}]*)?\\}\\}\\}")
					.matcher(result)
					.replaceAll(Matcher.quoteReplacement((String) e.getValue()));
		}

		return result;
	}

	/**
	 * This is called from the constructor, so a subclass's resetDefaults runs before that subclass's
	 * fields are assigned. For example, runOpenTag in InlineTextTemplate is still null at this
	 * point.
	 */
	protected final void initialize() {
		// Let subclasses register their placeholder values.
		resetDefaults();

		// Get all placeholders from the template source.
		var templateKeys = new HashSet<String>();

		var toffset = -1;
		do {
			// The token runs from "{{{" up to the next "}}}". If "}}}" is missing, indexOf returns
			// -1 and substring throws.
			toffset = source.indexOf("{{{", toffset + 1);
			if (toffset >= 0) {
				var token = source.substring(
					toffset + 3, source.indexOf("}}}", toffset));
				// Remove optional attributes
				if (token.contains(":")) {
					token = token.substring(0, token.indexOf(":"));
				}

				// Tokens may use only upper-case letters and underscores, so "{{{text}}}" is
				// rejected.
				if (!token.matches("[A-Z_]+")) {
					throw new IllegalArgumentException(
						"Placeholder '" + token + "' contains forbidden characters.");
				}

				templateKeys.add(token);
			}
		} while (toffset >= 0);

		// Ensure: [implemented placeholders] is subset of [used placeholders].
		Sets
			.difference(placeholderValues.keySet(), templateKeys)
			.forEach(
				k -> {
					throw new IllegalArgumentException(
						"Template source of type '"
							+ this.getType()
							+ "' does not define required placeholder '"
							+ k
							+ "' in class '"
							+ this.getClass().getName()
							+ "'.");
				});

		// Ensure: [used placeholders] is subset of [implemented placeholders].
		Sets
			.difference(templateKeys, placeholderValues.keySet())
			.forEach(
				k -> {
					throw new IllegalArgumentException(
						"Template implementation '"
							+ this.getClass().getName()
							+ "' does not provide  placeholder '"
							+ k
							+ "' used in template source of type '"
							+ this.getType()
							+ "'.");
				});

		// Rendering with the defaults must leave no "{{{", which catches fragments the token scan
		// did not consume.
		if (fillPlaceholders(source).contains("{{{")) {
			throw new IllegalArgumentException(
				"Instantiated template still contains placeholders.");
		}
	}

	/**
	 * Converts the specified text into an XML fragment with text runs
	 * maintaining line-breaks and tab-stops. Escapes all XML special characters
	 * in the specified text.
	 *
	 * @param text Text, possibly with line-breaks and tab-stops.
	 * @return XML source. Aware that this does not return a valid XML element,
	 *     just a list of runs, that must be embedded into a paragraph, heading
	 *     or list-item.
	 */
	protected String toXmlRuns(String text) {
		return toXmlRunsWith(text, null);
	}

	/**
	 * Converts the specified text into an XML fragment with text runs
	 * maintaining line-breaks and tab-stops. Escapes all XML special characters
	 * in the specified text.
	 *
	 * @param template Template providing the opening tag of each run, or
	 *     null for a plain run.
	 * @param text Text, possibly with line-breaks and tab-stops.
	 * @return XML source. Aware that this does not return a valid XML element,
	 *     just a list of runs, that must be embedded into a paragraph, heading
	 *     or list-item.
	 */
	protected String toXmlRunsWith(String text, SortExpression template) {
		// Each line break closes the run, emits <w:br/> and reopens with openTag. Each tab becomes
		// a separate <w:tab/> run. For example, "a\tb" yields
		// "a</w:t></w:r><w:r><w:tab/></w:r><w:r><w:t>b". String.split drops trailing empty lines,
		// so "a\n\n" yields one line.
		String openTag;
		if (template != null) {
			openTag = template.sortExpression();
		} else {
			openTag = "<w:r><w:t>";
		}

		var runSeperator = "</w:t></w:r><w:r><w:br/></w:r>" + openTag;
		return String.join(
			runSeperator,
			Arrays
				.stream(text.replace("\r", "").split("\n"))
				.map(s -> {
					var xml = "";

					// Replace each leading blank with an instruction text
					// that preserves the space.
					while (s.length() > 0 && s.charAt(0) == ' ') {
						xml +=
							"</w:t>"
								+ "<w:instrText xml:space=\"preserve\"> </w:instrText>"
								+ "<w:t>";
						s = s.substring(1);
					}

					return xml
						+ String
							.join(
								"</w:t></w:r>"
									+ "<w:r><w:tab/></w:r>"
									+ openTag,
								Arrays
									.stream(s.split("\t"))
									.map(x -> StringEscapeUtils.escapeXml10(x))
									.collect(Collectors.toList()));
				})
				.collect(Collectors.toList()));
	}

	/**
	 * Escapes the specified text and and replaces line-breaks and tab-stops
	 * with escape sequences.
	 *
	 * @param text Text to escape.
	 * @return Escaped text.
	 */
	protected String escapeText(String text) {
		// Tabs and newlines become the literal two-character sequences "\t" and "\n", and carriage
		// returns are removed.
		return StringEscapeUtils.escapeXml10(
			text.replace("\r", "").replace("\t", "\\t").replace("\n", "\\n"));
	}

	/**
	 * Escapes the specified text to form a valid XML attribute.
	 *
	 * @param text Text to escape.
	 * @return Escaped text.
	 */
	protected String escapeXml(String text) {
		return StringEscapeUtils.escapeXml10(text);
	}

	public final ElementType getType() {
		return type;
	}
}
