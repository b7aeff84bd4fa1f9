/*
 * Holds styling rules read from JSON and applies them to objects. registerAlias maps lowercase
 * names to classes and must run before applyJson, whose rules name classes by alias. styleObject
 * wraps the object through the StyleResolvers into a cached StyledNode chain, then runs every rule
 * whose matcher accepts it, then calls applyStyle. The parsed ThemeDto sits in a static field, so
 * the static color lookups read the last applied configuration for all Theme instances.
 */
package t3.utils.gui.theming;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import java.util.WeakHashMap;
import app.utils.gui.ColorUtil;
import t3.utils.widgets.SwtUtils;

public class Theme {
	private final Set<StyleResolver> resolvers;
	private final Map<ThemeRuleDto, ThemeMatcher> appliedRules;
	private final Map<String, Class> classAliases;
	private final List<StyleNode> pendingNodes;
	private static ThemeDto config;
	private final Map<Object, StyledNode> nodeCache;

	public static Theme current = new Theme();

	public Theme() {
		resolvers = new HashSet<>();
		appliedRules = new LinkedHashMap<>();
		classAliases = new HashMap<>();
		pendingNodes = new ArrayList<>();
		nodeCache = new WeakHashMap();
	}

	public void addResolver(final StyleResolver resolver) {
		resolvers.add(resolver);
	}

	public static Color resolveColor(final String name, final RGB defaultValue) {
		// Falls back to defaultValue when no config is loaded, when the alias is absent, and when
		// it parsed to empty (for example "@clear" or a malformed value).
		int value = config == null ? SwtUtils.rgbToInt(defaultValue) : config.parsedAliases.getOrDefault(name, Optional.of(SwtUtils.rgbToInt(defaultValue))).orElseGet(() -> {
			return SwtUtils.rgbToInt(defaultValue);
		});
		return ColorUtil.getColor(SwtUtils.intToRgb(value));
	}

	public static Color resolveColorFrom(final String name, final Color defaultValue) {
		return resolveColor(name, SwtUtils.toRgb(defaultValue));
	}

	public static Color aliasColor(final String name) {
		int value = config == null ? 0 : config.parsedAliases.getOrDefault(name, Optional.of(0)).orElse(0);
		return ColorUtil.getColor(SwtUtils.intToRgb(value));
	}

	public static String aliasValue(final String name, final String defaultValue) {
		return config == null ? defaultValue : config.colorAliases.getOrDefault(name, defaultValue);
	}

	public static String themeColor(final String c) {
		switch (c) {
		case "text": {
			return aliasValue(c, "black");
		}
		case "tertiary-background": {
			return aliasValue(c, "#F0F0F0");
		}
		default: {
			return aliasValue(c, "white");
		}
		}
	}

	public static boolean isDarkTheme() {
		var bg = Theme.resolveColorFrom("primary-background", ColorUtil.rgb(255, 255, 255));
		// Integer average of the channels: (30+30+40)/3 = 33 is below 127.5, so dark; the white
		// default gives 255, so light.
		var brightness = (bg.getRed() + bg.getGreen() + bg.getBlue()) / 3;
		return brightness < 127.5;
	}

	public void registerAlias(final Class clazz, String alias) {
		// Aliases are stored lowercased, so "Button" and "button" clash and rule lookups ignore
		// case.
		alias = alias.toLowerCase();
		if (classAliases.containsKey(alias)) {
			throw new IllegalArgumentException("There is already a class registered with alias '" + alias + "'.");
		}
		classAliases.put(alias, clazz);
	}

	public void applyJson(final String json) {
		final Gson gson = new Gson();
		final ThemeDto config = gson.fromJson(json, ThemeDto.class);
		applyConfig(config);
	}

	private void applyConfig(final ThemeDto config) {
		// load parses every alias and rule color before matchers are built. Each rule object is a
		// distinct key, so rules from earlier applyJson calls stay and run before the new ones.
		config.load();
		Arrays.stream(config.rules).forEach(rule -> {
			// An unknown alias throws here, leaving earlier rules of this config in appliedRules
			// while Theme.config keeps its previous value.
			Class klass = resolveClass(rule.klass);
			Class context = resolveClass(rule.context);
			RuleMatcher matcher = new RuleMatcher(this, klass, context);
			appliedRules.put(rule, matcher);
		});
		Logger.info("Theme configuration was applied '" + new GsonBuilder().setPrettyPrinting().create().toJson(config) + "'");
		Theme.config = config;
	}

	private Class resolveClass(final String name) {
		// A missing or empty name yields null instead of an error.
		if (Strings.nullToEmpty(name).isEmpty()) {
			return null;
		}
		Class ret = classAliases.get(name.toLowerCase());
		if (ret == null) {
			throw new IllegalArgumentException("No class was registered for alias '" + name + "'.");
		}
		return ret;
	}

	private StyledNode resolveNode(final Object node) {
		StyledNode ret = null;
		// A cached node is reused only while its parent node is still the same.
		if (nodeCache.get(node) != null) {
			ret = nodeCache.get(node);
			final StyleNode style = ret.getTarget();
			StyledNode parent = null;
			if (style.getParent() != null) {
				// Resolving the parent also refreshes its cache entry, so the identity check below
				// compares against the current parent node.
				parent = resolveNode(style.getParent());
			}
			if (ret.getParent() == parent) {
				return ret;
			}
			nodeCache.remove(node);
		}
		// Each resolver that returns a style replaces ret and the cache entry, so the result comes
		// from the last matching resolver in the set's iteration order; null when none match.
		for (final StyleResolver resolver : resolvers) {
			final Optional<StyleNode> result = resolver.findStyle(node);
			if (!result.isPresent()) {
				continue;
			}
			final StyleNode style = result.get();
			StyledNode parent = null;
			if (style.getParent() != null) {
				parent = resolveNode(style.getParent());
			}
			ret = new StyledNode(node, style, parent);
			nodeCache.put(node, ret);
		}
		return ret;
	}

	public void styleObject(final Object o) {
		final StyledNode node = resolveNode(o);
		if (node == null) {
			return;
		}
		// Rules run in appliedRules insertion order, so a later rule overwrites an earlier one's
		// value for the same property; the target is queued once per matching rule.
		pendingNodes.clear();
		appliedRules.forEach((rule, matcher) -> {
			if (!matcher.matches(node)) {
				return;
			}
			pendingNodes.add(node.getTarget());
			applyRule(rule, node.getTarget());
		});
		pendingNodes.forEach(StyleNode::applyStyle);
		pendingNodes.clear();
	}

	public static void clear() {
		current = new Theme();
	}

	private void applyRule(final ThemeRuleDto rule, final StyleNode node) {
		rule.parsedColors.forEach((prop, value) -> {
			// An empty parsed value, from "@clear" or a failed parse, removes the property instead
			// of setting it.
			if (value.isPresent()) {
				node.setProperty(prop, value.get());
			} else {
				node.removeProperty(prop);
			}
		});
	}
}
