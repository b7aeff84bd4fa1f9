/*
 * Theme configuration read by Gson: named color aliases and styling rules. load turns each alias
 * string into an optional integer color, then has each rule parse its colors against those
 * aliases. colorStringToInt accepts "#RRGGBB" hex or "@alias" with an optional operator that
 * shifts hue, scales saturation or brightness, steps brightness or inverts, working in JavaFX HSB.
 * Every parse failure is logged and yields empty.
 */
package t3.utils.gui.theming;

import com.google.common.base.Strings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.paint.Color;

import org.pmw.tinylog.Logger;

import app.utils.Marker;
import t3.utils.widgets.SwtUtils;

class ThemeDto implements Marker {
	public ThemeRuleDto[] rules;
	public Map<String, String> colorAliases;

	/**
	 * Transient, so Gson neither fills it from JSON nor writes it in the logged dump.
	 */
	transient final Map<String, Optional<Integer>> parsedAliases = new HashMap<>();

	private ThemeDto() {}

	// Matches "@alias", optionally followed by an operator and its operand or operand list.
	private static final Pattern COLOR_PARSER = Pattern.compile("^@(?<reference>[\\w\\-.]+)((?<operator>[+*]?<[^>]+>|!+)?(?<operand>\\([^()]*\\)|[^()]*)?)?$");

	public void load() {
		colorAliases = Optional.ofNullable(this.colorAliases).orElse(Collections.emptyMap());
		parsedAliases.clear();
		// An alias can reference only aliases parsed before it in the map's iteration order; a
		// forward reference logs an error and stays empty.
		colorAliases.forEach((key, value) -> parsedAliases.put(key, colorStringToInt(parsedAliases, value)));
		if (this.rules == null) {
			this.rules = new ThemeRuleDto[0];
		}
		// Rules load after all aliases, so their colors may reference any alias.
		for (final ThemeRuleDto rule : this.rules) {
			rule.load(parsedAliases);
		}
	}

	public static Optional<Integer> colorStringToInt(final Map<String, Optional<Integer>> parsedColorAliases, final String value) {
		try {
			if (value.startsWith("@")) {
				if (value.equalsIgnoreCase("@clear")) {
					return Optional.empty();
				}
				// Example: "@accent*<b>(0.8)" gives reference "accent", operator "*<b>" and
				// operand "(0.8)", so the result is accent with its brightness multiplied by 0.8.
				final Matcher matcher = COLOR_PARSER.matcher(value);
				if (!matcher.matches()) {
					Logger.error("Malformed color function '" + value + "'.");
					return Optional.empty();
				}
				final String reference = matcher.group("reference");
				final String operator = matcher.group("operator");
				final String operandList = matcher.group("operand");
				final Optional<Color> color = parsedColorAliases.getOrDefault(reference, Optional.empty()).map(SwtUtils::intToRgb).map(SwtUtils::toFxColor);
				if (color.isEmpty()) {
					Logger.error("Color function '" + value + "' references an undeclared color alias '" + reference + "'.");
					return Optional.empty();
				}
				// Operators that read operands.get(0) throw on an empty list; the catch below
				// turns that into an empty result.
				final List<Double> operands = parseOperandList(operandList);
				Color backgroundColor = color.get();
				if (operator != null) {
					switch (operator) {
					case "+<h>": {
						// Hue shift in degrees: "+<h>(30)" rotates the hue by 30.
						backgroundColor = backgroundColor.deriveColor(operands.get(0), 1, 1, 1);
						break;
					}
					case "*<s>": {
						backgroundColor = backgroundColor.deriveColor(0, operands.get(0), 1, 1);
						break;
					}
					case "*<b>": {
						backgroundColor = backgroundColor.deriveColor(0, 1, operands.get(0), 1);
						break;
					}
					case "<brightness-delta>": {
						backgroundColor = computeBrightnessDelta(backgroundColor, operands.get(0));
						break;
					}
					case "<brightness-group>": {
						backgroundColor = computeBrightnessGroup(backgroundColor, operands);
						break;
					}
					case "!": {
						backgroundColor = backgroundColor.invert();
						break;
					}
					case "!!": {
						// Contrast pick: a bright input inverts to a dark color and gives black; a
						// dark input gives white.
						if (backgroundColor.invert().getBrightness() < .5) {
							backgroundColor = Color.BLACK;
						} else {
							backgroundColor = Color.WHITE;
						}
						break;
					}
					default:
						Logger.error("Color function '" + value + "' uses unknown operator '" + operator + "'.");
						return Optional.empty();
					}
				}
				return Optional.of(SwtUtils.rgbToInt(SwtUtils.fxPaintToRgb(backgroundColor)));
			} else if (value.startsWith("#")) {
				// Example: "#FF8000" gives 0xFF8000; eight hex digits above 7FFFFFFF overflow int
				// and end in the catch.
				return Optional.of(Integer.parseInt(value.substring(1), 16));
			} else {
				Logger.error("Unknown color function: '" + value + "'.");
				return Optional.empty();
			}
		} catch (final Exception e) {
			Logger.error(e, "Exception while parsing color function '" + value + "'.");
			return Optional.empty();
		}
	}

	private static Color computeBrightnessGroup(final Color backgroundColor, final List<Double> operands) {
		final int startLoop = operands.get(0).intValue();
		final int endLoop = operands.get(1).intValue();
		final double brightness = backgroundColor.getBrightness();
		final double level = .05;
		double newBrightness;
		// Operands are truncated to int. Example (1,4) at brightness 0.2: step min(0.05, 0.8/4) =
		// 0.05, new 0.2+0.05*3 = 0.35; at 0.9: 0.9-0.05*1 = 0.85.
		if (brightness < .5) {
			newBrightness = brightness + Math.min(level, (1 - brightness) / endLoop) * (endLoop - startLoop);
		} else {
			newBrightness = brightness - Math.min(level, brightness / endLoop) * startLoop;
		}
		// The 0.0001 floor keeps the factor defined when the input brightness is 0.
		return backgroundColor.deriveColor(0.0, 1.0, newBrightness / Math.max(0.0001, brightness), 1.0);
	}

	private static List<Double> parseOperandList(final String operandList) {
		final List<Double> ret = new ArrayList<>();
		if (Strings.nullToEmpty(operandList).isEmpty()) {
			return ret;
		}
		try {
			// Accepts "(a,b,...)" or a bare number; a leading "+" is dropped and Locale.US makes
			// "." the decimal separator.
			if (operandList.startsWith("(") && operandList.endsWith(")")) {
				String _operandList = operandList.substring(1, operandList.length() - 1);
				final String[] items = _operandList.split(",");
				for (String item : items) {
					if (item.startsWith("+")) {
						item = item.substring(1);
					}
					ret.add(NumberFormat.getNumberInstance(Locale.US).parse(item).doubleValue());
				}
			} else {
				String _operandList = operandList;
				if (_operandList.startsWith("+")) {
					_operandList = _operandList.substring(1);
				}
				ret.add(NumberFormat.getNumberInstance(Locale.US).parse(_operandList).doubleValue());
			}
		} catch (final Exception e) {
			// On a parse error the values read so far are returned, possibly none.
			Logger.error(e, "Unable to parse operand '" + operandList + "'.");
		}
		return ret;
	}

	private static Color computeBrightnessDelta(final Color backgroundColor, final Double percentChange) {
		// A factor, not an offset: 1.2 raises brightness by 20%, 0.8 lowers it by 20%.
		return backgroundColor.deriveColor(0, 1, percentChange, 1);
	}
}
