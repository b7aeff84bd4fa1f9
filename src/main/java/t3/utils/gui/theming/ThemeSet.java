package t3.utils.gui.theming;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * <p>Theme sets read and write theme properties by name through {@link ThemeProperty} instances.</p>
 */
public abstract class ThemeSet extends ThemeBase {
  /** Map of theme properties by name, for quick retrieval. */
  protected final Map<String, ThemeProperty> themesByName;

  /** Original values, cached on first write and used as defaults. */
  private final Map<String, Optional<Integer>> cachedValues = new HashMap<>();

  /** Construct a ThemeSet from the given {@link ThemeProperty} instances. */
  public ThemeSet(Object key, ThemeProperty... properties) {
    // The varargs form wraps the properties in a list and uses the list constructor.
    this(key, Lists.newArrayList(properties));
  }

  /** Construct a ThemeSet from a list of {@link ThemeProperty} instances. */
  public ThemeSet(Object key, List<ThemeProperty> properties) {
    super(key);
    // Keys come from each property's name, and Collectors.toMap throws IllegalStateException on a
    // duplicate name, so names must be unique within one set.
    themesByName = properties.stream().collect(Collectors.toMap($ ->$.getName(), $ -> $));
  }

  /** {@inheritDoc} */
  @Override protected final Optional<Integer> getValue(String propertyName) {
    final var pojo = themesByName.get(propertyName);
    // An unknown property name, or a target that is no longer reachable, reads as empty rather
    // than failing.
    if (pojo == null) return Optional.empty();
    if (widgetRef.get() == null) return Optional.empty();
    Optional<Integer> existingValue = pojo.getValue(widgetRef.get());
    return existingValue;
  }

  /** {@inheritDoc} */
  @Override protected final void applyValue(String propertyName, Optional newValue) {
    final var pojo = themesByName.get(propertyName);
    // Writes to unknown names, or after the target is gone, are silently dropped.
    if (pojo == null) return;
    if (widgetRef.get() == null) return;
    /* cache the original value on first write */
    if (!cachedValues.containsKey(propertyName)) cachedValues.put(propertyName, getValue(propertyName));
    /* the default value is the cached old value */
    var defaultValue = cachedValues.get(propertyName).orElse(null);
    // An empty newValue falls back to the value cached on the first write, so writing empty
    // restores what the widget had before theming.
    var givenValue = (Integer) newValue.orElse(defaultValue);

    pojo.setValue(widgetRef.get(), Optional.ofNullable(givenValue));
  }

  /** {@inheritDoc} */
  public void onReset() {
  }

}
