// Stand-in's mapReduce (part of StandInBackend): runs the command's JavaScript map, reduce and finalize functions
// with GraalJS over the documents its query selects, answering inline or writing the result to a collection.
package mongostandin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyArray;
import org.graalvm.polyglot.proxy.ProxyExecutable;
import org.graalvm.polyglot.proxy.ProxyObject;

import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

class MapReduce {

	/**
	 * Output of the map step then reduce/finalize: {_id: key, value}, in the order keys were first emitted; a key's
	 * value in existing (out: {reduce}) is reduced with the new ones.
	 */
	static List<Document> run(Iterable<Document> documents, Document command, Map<Object, Object> existing, Runnable checkKilled) {
		Map<Object, List<Object>> emitted = new LinkedHashMap<>();
		try (Context js = Context.newBuilder("js").allowHostAccess(HostAccess.ALL).option("engine.WarnInterpreterOnly", "false").build()) {
			// the helpers MongoDB's server-side JavaScript adds to Array
			js.eval("js", "Array.sum = function (a) { return a.reduce(function (s, v) { return s + v; }, 0); };"
					+ "Array.avg = function (a) { return a.length ? Array.sum(a) / a.length : undefined; };");
			// Only Array.sum and Array.avg are added, while MongoDB's server-side JavaScript also
			// offers helpers such as Array.unique and Array.stdDev.
			Value bindings = js.getBindings("js");
			if (command.get("scope") instanceof Document scope) {
				scope.forEach((name, value) -> bindings.putMember(name, toJs(value)));
			}
			bindings.putMember("emit", (ProxyExecutable) args -> {
				emitted.computeIfAbsent(toJava(args[0]), _ -> new ArrayList<>()).add(toJava(args[1]));
				return null;
			});
			Value map = function(js, command.get("map"), "map");
			Value reduce = function(js, command.get("reduce"), "reduce");
			Value finalizer = command.get("finalize") == null ? null : function(js, command.get("finalize"), "finalize");
			Value call = js.eval("js", "(function (f, self) { return f.call(self); })");
			for (Document document : documents) {
				checkKilled.run();
				call.execute(map, toJs(document));
			}
			List<Document> results = new ArrayList<>();
			for (Map.Entry<Object, List<Object>> entry : emitted.entrySet()) {
				checkKilled.run();
				List<Object> values = entry.getValue();
				if (existing.containsKey(entry.getKey())) {
					values.addFirst(existing.get(entry.getKey()));
				}
				Object value = values.size() == 1 ? values.getFirst()
						: toJava(reduce.execute(toJs(entry.getKey()), toJs(values)));
				if (finalizer != null) {
					value = toJava(finalizer.execute(toJs(entry.getKey()), toJs(value)));
				}
				results.add(new Document("_id", entry.getKey()).append("value", value));
			}
			return results;
		} catch (org.graalvm.polyglot.PolyglotException e) {
			throw new MongoServerError(139, "JSInterpreterFailure", e.getMessage());
		}
	}

	private static Value function(Context js, Object code, String name) {
		if (code == null) {
			throw new MongoServerError(40414, "Location40414", "BSON field 'MapReduce." + name + "' is missing but a required field");
		}
		String source = code instanceof BsonJavaScript javaScript ? javaScript.getCode() : code.toString();
		return js.eval("js", "(" + source + ")");
	}

	/** A stored value as JavaScript sees it: documents as objects, lists as arrays, other values as they are. */
	@SuppressWarnings("unchecked")
	private static Object toJs(Object value) {
		if (value instanceof Document document) {
			Map<String, Object> members = new LinkedHashMap<>();
			document.forEach((key, v) -> members.put(key, toJs(v)));
			return ProxyObject.fromMap(members);
		}
		if (value instanceof List<?> list) {
			List<Object> items = new ArrayList<>();
			list.forEach(item -> items.add(toJs(item)));
			return ProxyArray.fromList(items);
		}
		return value;
	}

	/** A JavaScript value back as a stored value (numbers as doubles, as MongoDB keeps them from JavaScript). */
	private static Object toJava(Value value) {
		if (value == null || value.isNull()) {
			return null;
		}
		if (value.isHostObject()) {
			return value.asHostObject();
		}
		if (value.isProxyObject() && value.asProxyObject() instanceof ProxyObject proxy && !(proxy instanceof ProxyArray)) {
			Document document = new Document();
			for (String key : value.getMemberKeys()) {
				document.put(key, toJava(value.getMember(key)));
			}
			return document;
		}
		if (value.isBoolean()) {
			return value.asBoolean();
		}
		if (value.isNumber()) {
			return value.asDouble();
		}
		if (value.isString()) {
			return value.asString();
		}
		if (value.hasArrayElements()) {
			List<Object> list = new ArrayList<>();
			for (long i = 0; i < value.getArraySize(); i++) {
				list.add(toJava(value.getArrayElement(i)));
			}
			return list;
		}
		if (value.hasMembers()) {
			Document document = new Document();
			for (String key : value.getMemberKeys()) {
				document.put(key, toJava(value.getMember(key)));
			}
			return document;
		}
		return value.toString();
	}
}
