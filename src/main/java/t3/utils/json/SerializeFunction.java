/*
 * Turns a Java value into a Gson JSON element.
 */
package t3.utils.json;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface SerializeFunction {
	JsonElement serialize(Object object);
}
