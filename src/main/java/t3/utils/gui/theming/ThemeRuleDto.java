/*
 * One styling rule from the theme JSON: optional context and klass aliases plus property names
 * mapped to color strings, which load parses into optional integers.
 */
package t3.utils.gui.theming;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import app.utils.Marker;

class ThemeRuleDto implements Marker {
	public String context;
	public String klass;
	public Map<String, String> colors = new HashMap<>();

	public transient final Map<String, Optional<Integer>> parsedColors = new HashMap<>();

	private ThemeRuleDto() {}

	public void load(final Map<String, Optional<Integer>> parsedColorAliases) {
		// A null colors map from JSON becomes empty, so the rule sets nothing.
		colors = Optional.ofNullable(this.colors).orElse(Collections.emptyMap());
		parsedColors.clear();
		colors.forEach((key, value) -> {
			parsedColors.put(key, colorStringToInt(parsedColorAliases, value));
		});
	}

	public static Optional<Integer> colorStringToInt(final Map<String, Optional<Integer>> parsedColorAliases, final String value) {
		// Empty tells applyRule to remove the property.
		if (value.equalsIgnoreCase("@clear")) {
			return Optional.empty();
		}
		return ThemeDto.colorStringToInt(parsedColorAliases, value);
	}
}
