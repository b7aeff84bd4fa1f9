/*
 * A result document counts as successful only when its "ok" field equals Double 1.0 or Integer 1.
 */
package t3.utils.mongo;

import org.bson.Document;

public class MongoResult {
	public static boolean isOk(Document document) {
		if (document != null && document.containsKey("ok")) {
			Object object =document.get("ok");
			if(object==null)
				return false;
			else
				return object.equals(1.0)|| object.equals(1);
		} else {
			return false;
		}
	}
}
