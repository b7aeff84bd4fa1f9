/*
 * Removes the double quotes around each given key wherever "key" occurs, values included; a null
 * set returns the input unchanged.
 */
package t3.utils.datefilter;

import java.util.Set;

public class JsonKeyUnquoter  {
	
	public static String unquoteKeys (String json, Set<String> keys) {
		String ret = json;
		
		if (keys != null) {
			for (String key: keys) {
				String search = "\"" + key + "\"";
				ret = ret.replace (search, key);
			}
		}
		
		return ret;
	}

}
