/*
 * Resolves function calls in a parsed query to expression nodes through a static table of
 * factories keyed by upper-cased name. callFunction turns the argument into an ExpressionList and
 * applies the factory registered for that name. Most factories check that the arguments are
 * literals, validate how many there are, and wrap a computed value with Constant.of. Aggregate
 * names build an Aggregate instead. The builder helpers produce these factories, and the converter
 * helpers turn one literal's content into an ObjectId, a number or a Binary.
 */
package t3.utils.query.tree;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.BsonUndefined;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.Decimal128Number;
import app.utils.NumberUtils;

public class BuiltinFunctions {

  /**
   * One generator shared by RAND, RANDINT and RANDDOUBLE; each call of those functions draws a
   * fresh value from it.
   */
  protected static final Random random = new Random();

  /**
   * Keys are upper-case because callFunction upper-cases the call name before lookup. Every value
   * is a Function from ExpressionList to Expression, cast back at call time. The map is filled
   * once by the static block below.
   */
  protected static Map functions = new HashMap<>();

  static {
    // GETDATE and DATE share one parser and ISODATE uses the ISO one; their argument lists go to
    // DateValue without checkSimpleArguments.
    functions.put("GETDATE", (Function<ExpressionList, Expression>) DateValue::parseAnyDate);
    functions.put("ISODATE", (Function<ExpressionList, Expression>) DateValue::parseIsoDate);
    functions.put("DATE", (Function<ExpressionList, Expression>) DateValue::parseAnyDate);

    functions.put("RAND", constantFunction("Rand", random::nextLong));
    functions.put("RANDINT", constantFunction("RandInt", (Supplier<Integer>) random::nextInt));
    functions.put("RANDDOUBLE", constantFunction("RandDouble", random::nextDouble));

    // With no argument a new ObjectId is generated; with one argument, toObjectId converts it.
    functions.put("OBJECTID", optionalArgFunction("ObjectId", ObjectId::new, BuiltinFunctions::toObjectId));

    //casts

    functions.put("NUMBERINT", optionalArgFunction("NumberInt", () -> 0, numericConverter(Integer.class)));
    // Zero-argument forms give the zero of each type, e.g. NumberLong() yields 0L and
    // NumberDecimal() yields a Decimal128 of 0.
    functions.put("NUMBERLONG", optionalArgFunction("NumberLong", () -> 0L, numericConverter(Long.class)));
    functions.put("NUMBER", optionalArgFunction("Number", () -> 0d, numericConverter(Double.class)));
    functions.put("NUMBERDECIMAL", optionalArgFunction("NumberDecimal", () -> new Decimal128(0L), numericConverter(Decimal128Number.class)));

    functions.put("MAXKEY", constantFunction("MaxKey", (Supplier<MaxKey>) MaxKey::new));
    functions.put("MINKEY", constantFunction("MinKey", (Supplier<MinKey>) MinKey::new));

    // Symbol needs exactly one argument, whose content is converted with toString before
    // construction.
    functions.put("SYMBOL", stringFunction("Symbol", (Function<String, Object>) Symbol::new));

    functions.put("UNDEFINED", constantFunction("Undefined", (Supplier<BsonUndefined>) BsonUndefined::new));
    functions.put("BSONUNDEFINED", constantFunction("BsonUndefined", (Supplier<BsonUndefined>) BsonUndefined::new));
    functions.put("BINDATA", (Function<ExpressionList, Expression>) BuiltinFunctions::binDataFunction);

    // Aggregate factories skip checkSimpleArguments, so a star argument as in COUNT(*) reaches
    // Aggregate.create.
    functions.put("AVG", aggregateFunction("AVG"));
    functions.put("COUNT", aggregateFunction("COUNT"));
    functions.put("MAX", aggregateFunction("MAX"));
    functions.put("MIN", aggregateFunction("MIN"));
    functions.put("STDEV", aggregateFunction("STDEV"));
    functions.put("STDEVP", aggregateFunction("STDEVP"));
    functions.put("SUM", aggregateFunction("SUM"));
  }

  //reject * and other unsupported arguments to a function call
  static public void checkSimpleArguments(ExpressionList args) {
    // A single failing argument rejects the whole call; an empty list passes.
    if (args.stream().anyMatch((e) -> !Expression.isLiteral(e) || e instanceof StarExpression)) {
      throw new IllegalArgumentException("unsupported argument to a function call");
    }
  }

  static public Expression callFunction(Identifier identifier, Expression e) {
    ExpressionList args;
    // A list is used as-is, a single expression becomes a one-element list, and null becomes an
    // empty list, so a factory never receives a null list.
    if (e instanceof ExpressionList) {
      args = (ExpressionList) e;
    } else if (e != null) {
      args = new ExpressionList(Collections.singleton(e));
    } else {
      args = new ExpressionList();
    }
    // Upper-casing makes lookup case-insensitive: objectId(...) and OBJECTID(...) resolve to the
    // same entry.
    String name = identifier.getPath().toUpperCase();

    if (functions.containsKey(name)) {
      return (Expression) ((Function) functions.get(name)).apply(args);
    }

    throw new IllegalArgumentException("Unsupported function: " + name);
  }

  //functions that take no parameters and return a constant value
  protected static Function<ExpressionList, Expression> constantFunction(String name, Supplier supplier) {
    // The supplier runs on each call, not at registration, so every RAND() or MaxKey() call builds
    // a new value.
    return (args) -> {
      checkSimpleArguments(args);
      // Arguments are checked for being literals before they are counted, so RAND(*) reports an
      // unsupported argument rather than "does not take arguments".
      if (!args.isEmpty()) {
        throw new IllegalArgumentException(String.format("%s() does not take arguments", name));
      }
      return Constant.of(supplier.get());
    };
  }

  protected static Function<ExpressionList, Expression> aggregateFunction(String name) {
    return (args) -> {
      return Aggregate.create(name, args);
    };
  }

  //functions that take one optional parameter and return a constant value
  protected static Function<ExpressionList, Expression> optionalArgFunction(String name, Supplier supplier, Function function) {
    return (args) -> {
      checkSimpleArguments(args);
      if (args.isEmpty()) {
        return Constant.of(supplier.get());
      } else if (args.size() != 1) {
        throw new IllegalArgumentException(String.format("%s() takes zero or one argument(s)", name));
      } else {
        // Only the content of the single literal is converted, e.g. NumberInt("42") passes the
        // string "42" to numericConverter.
        Object arg = args.get(0).getContent();
        return Constant.of(function.apply(arg));
      }
    };
  }

  protected static ObjectId toObjectId(Object o) {
    // The bson ObjectId constructors enforce formats: a byte array must have 12 bytes and a string
    // must be 24 hex characters, otherwise they throw IllegalArgumentException.
    if (o instanceof byte[]) {
      return new ObjectId((byte[]) o);
    } else if (o instanceof String) {
      return new ObjectId(o.toString());
    } else {
      throw new IllegalArgumentException("argument should be either a string, byte array");
    }
  }

  protected static Function numericConverter(Class type) {
    return (o) -> {
      Number result;
      // Numbers are clamped to the target type through NumberUtils; a Number that toOptionalNumber
      // yields nothing for throws a bare IllegalArgumentException.
      if (o instanceof Number) {
        result = NumberUtils.clampToType(type, NumberUtils.toOptionalNumber(o)
            .orElseThrow(IllegalArgumentException::new));
      } else if (o instanceof String) {
        // Strings are parsed as decimal first and then clamped, so NumberInt("42") and
        // NumberInt(42) reach the same clamp step.
        result = Decimal128Number.parseDecimal(o.toString());
        result = NumberUtils.clampToType(type, result);
      } else {
        throw new IllegalArgumentException("argument should be either a string or a number");
      }
      return NumberUtils.unwrapNumber(result);
    };
  }

  protected static Function<ExpressionList, Expression> stringFunction(String name, Function function) {
    return (args) -> {
      // Unlike the other factories this one does not call checkSimpleArguments; the content of any
      // single expression is stringified.
      if (args.size() != 1) {
        throw new IllegalArgumentException(String.format("%s() takes one argument", name));
      } else {
        Object arg = args.get(0).getContent().toString();
        return Constant.of(function.apply(arg));
      }
    };
  }

  protected static Expression binDataFunction(ExpressionList args) {
    String signature = "BinData(int subtype, String base64Data)";
    Binary binData;

    // Exactly two arguments are required, the subtype and then the Base64 text; the count is
    // checked before either type.
    if (args == null || args.size() != 2) {
      throw new IllegalArgumentException(signature + ": invalid arguments");
    }

    Object typeArg = args.get(0).getContent();
    // Only Long or Integer content passes, so a decimal subtype such as 0.0 is rejected.
    if (!(typeArg instanceof Long) && !(typeArg instanceof Integer)) {
      throw new IllegalArgumentException(signature + ": invalid first argument, must be an integer");
    }

    Object contentArg = args.get(1).getContent();
    if (!(contentArg instanceof String)) {
      throw new IllegalArgumentException(signature + ": invalid second argument, must be binary data in Base64 String format");
    }

    byte[] content;

    try {
      // The basic Base64 decoder throws on an invalid string; that is rewrapped with the
      // signature, keeping the cause.
      content = Base64.getDecoder().decode((String) contentArg);
    } catch (Exception e) {
      throw new IllegalArgumentException(signature + ": error decode Base64", e);
    }

    // byteValue keeps the low 8 bits, e.g. subtype 128 becomes -128 and 256 becomes 0.
    binData = new Binary(((Number) typeArg).byteValue(), content);
    return Constant.of(binData);
  }
}
