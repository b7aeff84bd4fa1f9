/*
 * Maps generator names to generator classes in insertion order, filled once by the static block
 * when the class loads. register stores the class, not the instance, so getAll and getByName
 * create a fresh generator through the no-argument constructor on each call. A class that fails
 * with InstantiationException or IllegalAccessException is logged and becomes null, which getAll
 * filters out.
 */
package t3.utils.querycode;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.export.csharp.CSharpQueryGenerator;
import t3.utils.bson.shell.Java4CodeGenerator;
import t3.utils.codegen.bson.JavaDriver2Generator;
import t3.utils.codegen.java.JavaDriverV3Generator;
import t3.utils.javascript.JavaScriptCodeGenerator;
import app.utils.php.bson.PhpCodeGenerator;
import t3.utils.shell.PythonQueryGenerator;
import t3.utils.format.RubyGenerator;
import t3.utils.codegen.mongoshell.MongoShellGenerator;

/**
 * Contains a reference to all known code generators for Query contents.
 * 
 * A complete list of generators can be obtained by calling getAll().
 * 
 */
public class QueryCodeRegistry {
  private static HashMap registry = new LinkedHashMap();

  static {
    // getAll returns generators in this order. A later generator with the same getName replaces
    // the earlier class but keeps the earlier position, as LinkedHashMap does on an existing key.
    new MongoShellGenerator().register();
    new JavaScriptCodeGenerator().register();
    new JavaDriver2Generator().register();
    new JavaDriverV3Generator().register();
    new Java4CodeGenerator().register();
    new CSharpQueryGenerator().register();
    new PythonQueryGenerator().register();
    new PhpCodeGenerator().register();
    new RubyGenerator().register();
  }

  public static Iterable<QueryCodeGenerator> getAll() {
    return ((Collection<Class>) registry.values()).stream()
        .map(k -> instantiate(k))
        .filter(o -> o != null)
        .collect(Collectors.toList());
  }

  public static QueryCodeGenerator getByName(
      String name) {
    return instantiate((Class) registry.get(name));
  }

  private static QueryCodeGenerator instantiate(
      Class t) {
    // An unknown name reaches here as null and yields null.
    if(t == null) return null;
    QueryCodeGenerator g = null;
    try {
      g = (QueryCodeGenerator) t.newInstance();
    } catch (InstantiationException | IllegalAccessException e) {
      Logger.warn(e.getMessage());
    }

    return g;
  }

  static void register(
      QueryCodeGenerator converter) {
    registry.put(converter.getName(), converter.getClass());
  }

}
