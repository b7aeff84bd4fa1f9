/*
 * Turns a Gson JSON element back into a Java value.
 */
package t3.utils.json;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface DeserializeFunction {
	Object deserialize(JsonElement element);
}
