package app.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

class StringUnescaper {

	static final Map<String, Character> escapes = new HashMap<>();
	static {
		escapes.put("\\b", '\b');
		escapes.put("\\f", '\f');
		escapes.put("\\n", '\n');
		escapes.put("\\r", '\r');
		escapes.put("\\t", '\t');
		escapes.put("\\v", '\u000B');
		escapes.put("\\0", '\0');
		escapes.put("\\'", '\'');
		escapes.put("\\\"", '\"');
		escapes.put("\\\\", '\\');
	}

	private String input;
	private final StringBuilder output;

	public StringUnescaper(String input) {
		this.input = input;
		this.output = new StringBuilder();
	}

	public String unescape() {
		while (!input.isEmpty()) {
			unescapeNext();
		}
		return output.toString();
	}

	private void unescapeNext() {
		Matcher matcher;

		if ((matcher = TextUtils.OCTAL_ESCAPE.matcher(input)).matches()) {
			String octal = matcher.group(1);
			output.append((char) Integer.parseInt(octal, 8));
			input = input.substring(matcher.end(1));
			return;
		}

		if ((matcher = TextUtils.HEX_ESCAPE.matcher(input)).matches()) {
			String hex = matcher.group(1);
			output.append((char) Integer.parseInt(hex, 16));
			input = input.substring(matcher.end(1));
			return;
		}

		if ((matcher = TextUtils.UNICODE_ESCAPE.matcher(input)).matches()) {
			String unicode = matcher.group(1);
			output.append((char) Integer.parseInt(unicode, 16));
			input = input.substring(matcher.end(1));
			return;
		}

		for (Map.Entry<String, Character> entry : escapes.entrySet()) {
			String escape = entry.getKey();
			Character replacement = entry.getValue();
			if (input.startsWith(escape)) {
				output.append(replacement);
				input = input.substring(escape.length());
				return;
			}
		}

		if (input.startsWith("\\")) {
			input = input.substring(1);
		} else {
			output.append(input.charAt(0));
			input = input.substring(1);
		}
	}
}
