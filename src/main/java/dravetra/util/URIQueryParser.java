/*
 * Splits a query on & and each pair at its first =, URL-decoding into an insertion-ordered map
 * where a repeated key keeps its last value.
 */
package dravetra.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class URIQueryParser {

	public static Map<String, String> parse(String query) throws NullPointerException, UnsupportedEncodingException {
		return URIQueryParser.parse(query, "UTF-8");
	}

	public static Map<String, String> parse(String query, String encoding) throws NullPointerException, UnsupportedEncodingException {
		final Map<String, String> map;
		int idx;

		Objects.requireNonNull(query, "query");

		map = new LinkedHashMap<String, String>();

		for (String kv : query.split("&")) {
			String k;
			String v;

			idx = kv.indexOf("=");

			k = (idx > 0 ? URLDecoder.decode(kv.substring(0, idx), encoding) : kv);
			// The key stays undecoded when = is missing or first, and the value is null when = is
			// missing, first or last: "b=" maps b to null.
			v = (idx > 0 && kv.length() > ++idx ? URLDecoder.decode(kv.substring(idx), encoding) : null);

			map.put(k, v);
		}

		return map;

	}

}
