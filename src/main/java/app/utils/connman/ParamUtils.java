/*
 * Helpers for query parameters in a connection URI whose names begin with "3t". parseParams
 * collects them into a map from lower-cased name to values, firstValue picks the first non-empty
 * value among several names, and removeParams strips those parameters from the URI text.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import t3.utils.connman.client.QueryString;

public class ParamUtils {

    public static String firstValue(Map<String, List<String>> params, String... paramNames) {
        for (String paramName : paramNames) {
            // Names are lower-cased to match the keys that parseParams stores. If no listed name
            // has a non-empty value, the result is an empty string.
            String key = paramName.toLowerCase();
            if (params.containsKey(key)) {
                for (String s : params.get(key)) {
                    if (s != null && !s.isEmpty()) {
                        return s;
                    }
                }
            }
        }

        return "";
    }

    public static Map<String, List<String>> parseParams(String uri) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();

        QueryString queryString = new QueryString(uri);

        for (String param : queryString.parameters()) {
            int equalsPosition = param.indexOf("=");
            // Parameters without '=' are skipped. The key is the text before the first '=', so
            // "3tName=a=b" gives the key "3tname" and the value "a=b".
            if (equalsPosition < 0) {
                continue;
            }
            String key = param.substring(0, equalsPosition).toLowerCase();
            if (!key.startsWith("3t")) {
                continue;
            }
            String value = param.substring(equalsPosition + 1);

            // Values for a repeated key accumulate in order; for example, 3tX=1&3tX=2 maps "3tx"
            // to [1, 2].
            List<String> values = params.getOrDefault(key, new ArrayList<String>());
            values.add(value);
            params.put(key, values);
        }
        return params;
    }

    public static String removeParams(String uri) {
        String result = uri;
        QueryString queryString = new QueryString(result);

        Iterator<String> paramsIterator = queryString.parameters().iterator();
        while (paramsIterator.hasNext()) {
            String param = paramsIterator.next();

            // This match runs on the raw parameter text. When more parameters follow, '&' is
            // appended so the separator is removed too, and every literal occurrence of that text
            // is cut from the URI.
            if (param.startsWith("3t")) {
                if (paramsIterator.hasNext()) {
                    param += "&";
                }
                result = result.replaceAll(Pattern.quote(param), "");
            }

        }

        return result;
    }

}
