/*
 * A static initialiser scans with Reflections for concrete AppState subclasses outside BasicState,
 * registers each one and logs how long the scan took. create reads the "type" entry, builds the
 * matching class from the data, checks its type and version, and returns it; types that aren't
 * registered fall back to UnknownState.
 */
package app.utils.state;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.pmw.tinylog.Logger;
import org.reflections.Reflections;
import org.reflections.scanners.Scanners;
import org.reflections.util.ConfigurationBuilder;

import app.utils.NestedMap;

/**
 * Maps each state type string to its Map constructor. The map is filled once, when the class is
 * initialised, by scanning the application packages ("t3", "app" and "eldanex").
 */
public class StateRegistry {
  private static Map constructorsByType = new HashMap<>();


  static {
    StopWatch stopwatch = StopWatch.createStarted();

    Reflections reflections = new Reflections(new ConfigurationBuilder()
        .forPackages("t3", "app", "eldanex").setScanners(Scanners.SubTypes));

    Set<Class<? extends AppState>> stateClasses = reflections.getSubTypesOf(AppState.class);

    stateClasses.forEach(clazz -> {
      if (AppState.class.isAssignableFrom(clazz) &&
          !BasicState.class.isAssignableFrom(clazz) &&
          !Modifier.isAbstract(clazz.getModifiers())) {
        try {
          register(clazz);
        } catch (Exception | LinkageError e) {
          // one broken state class must not stop the others (or the start of the program)
          Logger.warn(e, "State class {} not registered", clazz.getName());
        }
      }
    });

    stopwatch.stop();
    Logger.info("Registering state classes took {} ms", stopwatch.getTime(TimeUnit.MILLISECONDS));
  }

  /**
   * Needs a public no-arg constructor, used only to read getType, and a public Map constructor,
   * otherwise IllegalArgumentException is thrown. A later class with the same type replaces the
   * earlier entry.
   */
  @SuppressWarnings("unchecked")
  public static void register(Class clazz) {
    AppState state;
    Constructor constructor;

    try {
      state = (AppState) clazz.newInstance();

    } catch (InstantiationException | IllegalAccessException e) {
      throw new IllegalArgumentException(String.format(
          "class %s failed to instantiate", clazz.getSimpleName()), e);
    }

    try {
      constructor = clazz.getConstructor(Map.class);
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException(String.format(
          "class %s has no Map constructor", clazz.getSimpleName()), e);
    }

    constructorsByType.put(state.getType(), constructor);
  }

  @SuppressWarnings("unchecked")
  public static AppState fromMap(Map map) {
    return create(new NestedMap(map));
  }

  /**
   * Returns null after logging when construction fails, the object isn't an AppState, the built
   * type differs from the requested one, or "version" is missing, not an Integer, or below 1.
   */
  public static AppState create(NestedMap data) {
    String type = (String)data.get("type");

    Constructor constructor =
        (Constructor) constructorsByType.get(type);
    if (constructor == null) {
      // Data of an unregistered type is kept in an UnknownState that reports the stored type.
      return new UnknownState(data.getMap(), type);
    }

    try {
      Object object = constructor.newInstance(data.getMap());

      if (!(object instanceof AppState)) {
        return null;
      }

      AppState state = (AppState)object;
      if (!type.equals(state.getType())) {
        throw new IllegalStateException(String.format(
            "state type mismatch: \"%s\" != \"%s\"", type, state.getType()));
      }

      // Example: a "version" of 2 passes and replaces defaultVersion; 0 is rejected.
      int version = (Integer)state.get("version");
      if (version < 1) {
        throw new IllegalStateException(String.format(
            "invalid state version: %d", version));
      }
      state.setVersion(version);

      return state;
    } catch (Exception e) {
      Logger.error(e);
      return null;
    }
  }

}
