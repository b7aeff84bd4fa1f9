package app.utils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.BaseEncoding;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Scanner;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

public class TextUtils2 {
	public static final String INDENT = "    ";

	public static final Pattern NEWLINE_PATTERN = Pattern.compile("(\\n|\\r\\n)");

	public static final Charset UTF8 = StandardCharsets.UTF_8;
	public static final ByteOrderMark[] BOMS = new ByteOrderMark[] { ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE,
		ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE };

	private TextUtils2() {
	}

	public static boolean isValidEmail(String email) {
		return EmailValidator.getInstance(true, true).isValid(email);
	}

	public static String pluralize(String str, int n) {
		return pluralize(str, (long)n);
	}

	public static String pluralize(String str, long l) {
		return selectForm(str, l == 1);
	}

	public static String joinFirst(CharSequence delim, List list, int n) {
		return String.join(delim, list.subList(0, Math.min(list.size(), n)));
	}

	public static String addPluralSuffix(String str) {
		return str + "s";
	}

	public static String selectForm(String str, boolean singular) {
		return singular ? str : addPluralSuffix(str);
	}

	public static String formatCount(int n, String str) {
		return formatCount((long)n, str);
	}

	public static String formatCount(long n, String str) {
		return String.format("%d %s", n, pluralize(str, n));
	}

	public static String toStringOrNull(Object obj) {
		return obj == null ? null : obj.toString();
	}

	public static String blankToNull(String str) {
		return StringUtils.isBlank(str) ? null : str;
	}

	public static String blankToEmpty(String str) {
		return StringUtils.isBlank(str) ? "" : str;
	}

	public static String joinLines(List list) {
		return Joiner.on('\n').join(list);
	}

	public static List indexesOf(String str, String sub) {
		List indexes = new ArrayList();
		int index = 0;
		while (true) {
			index = str.indexOf(sub, index);
			if (index == -1) {
				break;
			}
			indexes.add(index);
			index++;
		}
		return indexes;
	}

	public static String toStringOrEmpty(Object text) {
		return text == null ? "" : text.toString();
	}

	public static String unquote(String str) {
		if (str == null || str.length() <= 1) {
			return str;
		}

		if (str.startsWith("'") && str.endsWith("'")) {
			return str.substring(1, str.length() - 1);
		}

		if (str.startsWith("\"") && str.endsWith("\"")) {
			return str.substring(1, str.length() - 1);
		}

		return str;
	}

	public static Number parseNumberUs(String str) {
		return parseNumber(str, Locale.US);
	}

	public static Number parseNumberLocale(String str) {
		return parseNumber(str, Locale.getDefault());
	}

	private static Number parseNumber(String str, Locale locale) {
		if (str == null) {
			return null;
		}
		str = unquote(str).trim();

		try {
			return str.matches("[+-]?0\\d+") ? Long.valueOf(str) : Long.decode(str);
		} catch (NumberFormatException e) {
		}

		try {
			return NumberFormat.getNumberInstance(locale).parse(str);
		} catch (ParseException e) {
		}

		return null;
	}

	public static boolean endsWithNewline(String str) {
		return !Strings.isNullOrEmpty(str) && str.charAt(str.length() - 1) == '\n';
	}

	public static String stripTrailingNewline(String str) {
		return endsWithNewline(str) ? str.substring(0, str.length() - 1) : str;
	}

	public static String normalizeNewlines(String source) {
		if (Strings.isNullOrEmpty(source)) {
			return source;
		} else {
			return source.replace("\r\n", "\n");
		}
	}

	public static List splitToList2(String str, String regex) {
		return Arrays.stream(str.split(regex)).toList();
	}

	public static List splitTrimmedLines(String str) {
		return str == null ? null : Splitter.on('\n').splitToList(str).stream().map(String::trim)
		.collect(Collectors.toList());
	}

	public static List splitLines(String source) {
		return splitKeepingDelimiters(source, "\r", "\n", "\r\n");
	}

	public static List splitKeepingDelimiters(String s, String... delimiters) {
		List result = new ArrayList();
		StringBuilder sb = new StringBuilder(s);
		List<String> delimiters1 = Lists.newArrayList(delimiters);

		while (true) {
			OptionalInt index = delimiters1.stream().mapToInt(sb::indexOf).filter(i -> i != -1).min();

			if (!index.isPresent()) {
				break;
			}

			int idx = index.getAsInt();

			// prefer the longest delimiter starting at the found position
			Optional<String> delim = delimiters1.stream().filter(d -> sb.indexOf(d, idx) == idx)
					.sorted(Comparator.comparingInt(String::length).reversed()).findFirst();

			int end = idx + delim.get().length();

			result.add(sb.substring(0, end));
			sb.delete(0, end);
		}

		result.add(sb.toString());
		return result;
	}

	public static String collapseNewlines(String text) {
		return text.replaceAll("[\r\n]+", "\n");
	}

	public static String ellipsizeMiddle(String text, int maxLen) {
		if (toStringOrEmpty(text).length() <= maxLen) {
			return text;
		}
		int n1 = maxLen / 2;
		int n2 = maxLen / 2;
		if (n1 + n2 == maxLen) {
			n2--;
		}
		return StringUtils.left(text, n1) + "\u2026" + StringUtils.right(text, n2);
	}

	public static String truncateLines(int n, boolean dots, String str) {
		if (toStringOrEmpty(str).isEmpty()) {
			return str;
		}
		if (n < 0) {
			throw new IllegalArgumentException("n < 0");
		}
		if (n == 0) {
			return dots ? "..." : "";
		}
		int n1 = 0;
		int i;
		for (i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '\n') {
				n1++;
			}
			if (n1 == n) {
				break;
			}
		}
		if (n1 < n) {
			return str;
		}
		return str.substring(0, i + 1) + (dots ? "..." : "");
	}

	public static int compareNullsFirst(String a, String b) {
		return Objects.compare(a, b, Comparator.nullsFirst(Comparator.naturalOrder()));
	}

	public static int compareTrimmed(String a, String b) {
		if (a != null) {
			a = a.trim();
		}
		if (b != null) {
			b = b.trim();
		}
		return compareNullsFirst(a, b);
	}

	public static String truncate(String str, int length) {
		if (str == null) {
			return "";
		}
		if (str.length() <= length) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.substring(0, length));
		sb.append(String.format("..(%d more)", str.length() - length));
		return sb.toString();
	}

	public static String formatDuration(long ms, boolean showMs) {
		return String.format("%02d", ms / 3600000) + ":" + String.format("%02d", ms / 60000 % 60) + ":"
		+ String.format("%02d", ms / 1000 % 60) //$NON-NLS-1$ //$NON-NLS-2$
		+ (showMs ? "." + String.format("%03d", ms % 1000) : "");
	}

	public static String formatDuration(long ms) {
		return formatDuration(ms, false);
	}

	public static String formatDuration(Duration d, boolean showMs) {
		return formatDuration(d.toMillis(), showMs);
	}

	public static String formatDuration(Duration d) {
		return formatDuration(d.toMillis());
	}

	public static String readResource(Class context, String name) {
		InputStream is = null;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			is = context.getResourceAsStream(name);
			Scanner s = new Scanner(is).useDelimiter("\\n");
			while (s.hasNext()) {
				stringBuilder.append(s.next()).append("\n");
			}
			return stringBuilder.toString();
		} catch (Exception e) {
			Logger.error(e);
			return "";
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static String wrapText(String msg, int lineLength) {
		final StringBuilder outBuf = new StringBuilder();
		final String[] paras = msg.split("\\s*\\n(\\s*\\n\\s*)+");
		for (final String p : paras) {
			final StringBuilder lineBuf = new StringBuilder();
			for (final String w : p.trim().replaceAll("\\s+", " ").split(" ")) {
				lineBuf.append(w + " ");
				if (lineBuf.length() >= lineLength) {
					outBuf.append(lineBuf + "\n");
					lineBuf.setLength(0);
				}
			}

			if (lineBuf.length() > 0) {
				outBuf.append(lineBuf + "\n");
			}
			outBuf.append("\n");
		}

		return outBuf.toString().trim().replaceAll("\\n\\n+", "\n\n");
	}

	public static String breakLongWords(String str, int maxLength) {
		if (str == null) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		int counter = 0;
		for (char chr : str.toCharArray()) {
			boolean split = !Character.isWhitespace(chr) && counter == maxLength;
			if (split) {
				sb.append(" ");
				counter = 0;
			}
			sb.append(chr);
			if (Character.isWhitespace(chr)) {
				counter = 0;
			} else {
				counter++;
			}
		}
		return sb.toString();
	}

	public static String wrapAndJoin(Collection toJoin, String wrapStr, CharSequence delim) {
		return (String) toJoin.stream().map(f -> StringUtils.wrap((String) f, wrapStr)).collect(Collectors.joining(delim));
	}

	public static String joinWithSeparators(List list, String sep1, String sep2) {
		String s = "";
		for (int i = 0; i < list.size(); i++) {
			s += list.get(i);
			if (i == list.size() - 2) {
				s += sep2;
			} else if (i < list.size() - 1) {
				s += sep1;
			}
		}
		return s;
	}

	public static String joinAnd(List list, Function func) {
		return joinWithSeparators(
				(List) list.stream().map(func).collect(Collectors.toList()),
				", ", //$NON-NLS-1$
				" and " //$NON-NLS-1$
				);
	}

	public static String joinOr(List list, Function func) {
		return joinWithSeparators(
				(List) list.stream().map(func).collect(Collectors.toList()),
				", ", //$NON-NLS-1$
				" or " //$NON-NLS-1$
				);
	}

	public static String formatBytes(Number bytesNum) {
		if (bytesNum == null) {
			return "[null]";
		}
		int unit = 1024;
		long bytes = bytesNum.longValue();
		if (bytes < unit) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = ("KMGTPE").charAt(exp - 1) + "i";
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	public static String formatGrouped(Number n) {
		return NumberFormat.getNumberInstance(Locale.US).format(n.longValue());
	}

	public static String formatBytesWithCount(Number bytes) {
		return formatBytes(bytes) + "  (" + formatGrouped(bytes) + ")";
	}

	public static String truncateLeft(String str, int n, String m) {
		assert m.length() < n;
		if (str.length() <= n) {
			return str;
		}
		return m + str.substring(str.length() - n + m.length());
	}

	public static String formatPercent(double d) {
		NumberFormat nf = NumberFormat.getPercentInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		return nf.format(d);
	}

	public static String formatNumber(double n) {
		try {
			DecimalFormat decimalFmt = new DecimalFormat("#.########");
			DecimalFormat scientificFmt = new DecimalFormat("#.###E0");
			String decimals = decimalFmt.format(n);
			String scientific = scientificFmt.format(n);
			if (decimals.length() > 10) {
				return scientific;
			}
			if ((long) n == n) {
				String grouped = formatGrouped(n);
				if (grouped.length() > 10) {
					return scientific;
				}
				return grouped;
			} else {
				double distDecimals, distScientific;
				try {
					distDecimals = Math.abs(n - decimalFmt.parse(decimals).doubleValue());
					distScientific = Math.abs(n - scientificFmt.parse(scientific).doubleValue());
				} catch (ParseException e) {
					return scientific;
				}
				if (distDecimals > distScientific) {
					return scientific;
				}
				return decimals;
			}
		} catch (Exception e) {
			return Double.toString(n);
		}
	}

	private static final String ACCENTED_VOWELS = "\u00c4\u00c0\u00c1\u00c2\u00c6\u00c3\u00c5\u0100\u00e4\u00e0\u00e1\u00e2\u00e6\u00e3\u00e5\u0101\u00c9\u00c8\u00ca\u00cb\u0116\u00e9\u00e8\u00ea\u00eb\u0117\u00ce\u00cf\u00cd\u012a\u00cc\u00ee\u00ef\u00ed\u012b\u00ec\u00d6\u00d4\u00d2\u00d3\u00d5\u0152\u00d8\u014c\u00f6\u00f4\u00f2\u00f3\u00f5\u0153\u00f8\u014d\u00dc\u00db\u00d9\u00da\u016a\u00fc\u00fb\u00f9\u00fa\u016b";

	public static boolean containsAccent(String str) {
		if (toStringOrEmpty(str).isEmpty()) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (ACCENTED_VOWELS.indexOf(str.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isRepeatedChar(String str) {
		if (toStringOrEmpty(str).isEmpty()) {
			return false;
		}
		char c = str.charAt(0);
		for (int i = 1; i < str.length(); i++) {
			if (str.charAt(i) != c) {
				return false;
			}
		}
		return true;
	}

	public static void writeFile(String filename, String str) throws IOException {
		if (StringUtils.isBlank(filename)) {
			throw new IllegalArgumentException("filename cannot be empty");
		}
		try (BufferedWriter w = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(filename), UTF8))) {
			w.write(str, 0, str.length());
		}
	}

	public static Reader openReader(InputStream is, boolean plainText) throws IOException {
		if (plainText) {
			return new StringReader(readText(is));
		}
		BOMInputStream bomIn = new BOMInputStream(is, false, BOMS);
		String bomCharsetName = bomIn.getBOMCharsetName();
		if (bomCharsetName != null) {
			return new BufferedReader(new InputStreamReader(bomIn, bomCharsetName));
		} else {
			return new BufferedReader(new InputStreamReader(bomIn, UTF8));
		}
	}

	public static String readText(InputStream is) throws IOException {
		BOMInputStream bomIn = new BOMInputStream(is, false, BOMS);
		String bomCharsetName = bomIn.getBOMCharsetName();
		Charset decoder = StandardCharsets.UTF_8;
		byte[] bytes = IOUtils.toByteArray(bomIn);
		try {
			// In both cases, use strict decoder and do _not_ fallback to replacement char
			if (bomCharsetName != null) {
				decoder = Charset.forName(bomCharsetName);
			}
			return decoder.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
			.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		} catch (Exception e) {
			Logger.info(e, "Trying charset {0} failed. WILL try default {1}", bomCharsetName, UTF8);
			try {
				return UTF8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
			} catch (Exception e1) {
				Logger.info(e1, "Failed with default charset {0}", UTF8);
				return new String(bytes);
			}
		} finally {
			bomIn.close();
		}
	}

	public static String readFile(Path p) throws IOException {
		FileInputStream in = new FileInputStream(p.toFile());
		try {
			return readText(in);
		} finally {
			in.close();
		}
	}

	public static String formatShortDate(LocalDate d) {
		if (d == null) {
			return null;
		} else {
			return DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.ENGLISH).format(d);
		}
	}

	public static File writeTempFile(String value, String prefix, String postfix) throws IOException {
		File file = Files.createTempFile(prefix, postfix).toFile();

		try (PrintStream ps = new PrintStream(new FileOutputStream(file))) {
			ps.print(value);
		}

		return file;
	}

	public static String unescapeRegex(String s) {
		final char chr = '\\';
		StringWriter result = new StringWriter(s.length());
		int pos = 0;
		while (pos < s.length()) {
			char c = s.charAt(pos++);
			if (c != chr) {
				result.write(escapeChar(c));
				continue;
			}
			if (pos == s.length()) {
				throw new IllegalArgumentException("trailing backslash is not allowed");
			}
			c = s.charAt(pos++);
			switch (c) {
			case '0':
				result.write(decodeCharCode(s, pos, 2, 8));
				pos += 2;
				break;
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				int end = pos;
				while (end < s.length() && Character.isDigit(s.charAt(end))) {
					end++;
				}
				result.write(s, pos - 2, end - pos + 2);
				pos = end;
				break;
			case 'd':
			case 'D':
			case 's':
			case 'S':
			case 'w':
			case 'W':
			case 't':
			case 'n':
			case 'r':
			case 'f':
			case 'v':
			case 'a':
			case 'e':
				result.write(s, pos - 2, 2);
				break;
			case 'c':
				if (pos < s.length()) {
					c = s.charAt(pos++);
					if (c < 0x80) {
						if ('a' <= c && c <= 'z') {
							c = Character.toUpperCase(c);
						}
						result.write(escapeChar((char) (c ^ 0x40)));
						break;
					}
				}
				throw new IllegalArgumentException("invalid escape sequence at position " + pos);
			case 'x':
				if (pos < s.length() && s.charAt(pos) == '{') {
					pos++;
					end = s.indexOf('}', pos);
					if (end >= 0) {
						result.write(decodeCharCode(s, pos, end - pos, 16));
						pos = end + 1;
						break;
					}
					throw new IllegalArgumentException("invalid escape sequence at position " + pos);
				}
				result.write(decodeCharCode(s, pos, 2, 16));
				pos += 2;
				break;
			case 'k':
				if (pos < s.length() && s.charAt(pos++) == '<') {
					end = s.indexOf('>', pos);
					if (end >= 0) {
						result.write(s, pos - 3, end - pos + 4);
						pos = end + 1;
						break;
					}
				}
				throw new IllegalArgumentException("invalid escape sequence at position " + pos);
			case 'p':
				if (pos < s.length() && s.charAt(pos++) == '{') {
					end = s.indexOf('}', pos);
					if (end >= 0) {
						result.write(s, pos - 3, end - pos + 4);
						pos = end + 1;
						break;
					}
				}
				throw new IllegalArgumentException("invalid escape sequence at position " + pos);
			case 'o':
				if (pos < s.length() && s.charAt(pos++) == '{') {
					end = s.indexOf('}', pos);
					if (end >= 0) {
						result.write(decodeCharCode(s, pos, end - pos, 8));
						pos = end + 1;
						break;
					}
				}
				throw new IllegalArgumentException("invalid escape sequence at position " + pos);
			case '(':
			case ')':
			case '[':
			case '{':
			case '?':
			case '*':
			case '+':
			case '.':
			case '^':
			case '$':
			case '|':
			case chr:
				result.write(s, pos - 2, 2);
				break;
			default:
				if (c < 0x80 && Character.isLetter(c)) {
					result.write(s, pos - 2, 2);
				} else {
					result.write(escapeChar(c));
				}
				break;
			}
		}
		return result.toString();
	}

	public static String tryUnescapeRegex(String s) {
		final char chr = '\\';
		StringWriter result = new StringWriter(s.length());
		int pos = 0;
		while (pos < s.length()) {
			char c = s.charAt(pos++);
			if (c != chr) {
				result.write(escapeChar(c));
				continue;
			}
			if (pos == s.length()) {
				// trailing backslash is not allowed
				return null;
			}
			c = s.charAt(pos++);
			switch (c) {
			case '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'd', 'D', 's', 'S', 'w', 'W', 't', 'n',
			'r', 'f', 'v', 'a', 'e', 'x', 'c', 'k', 'p':
				return null;

			case '(', ')', '[', ']', '{', '}', '?', '*', '+', '.', '^', '$', '|', chr:
				result.write(escapeChar(c));
				break;

			default:
				if (c < 0x80 && Character.isLetter(c)) {
					return null;
				}
				result.write(escapeChar(c));
				break;
			}
		}
		return result.toString();
	}

	public static String escapeSlashes(String regex) {
		return unescapeRegex(regex).replaceAll("/", "\\\\/");
	}

	public static String escapeRegexMeta(final String s) {
		StringWriter result = new StringWriter(s.length());
		int p = 0;
		while (p < s.length()) {
			char c = s.charAt(p++);
			switch (c) {
			case '(', ')', '[', '{', '?', '*', '+', '.', '^', '$', '\\', '|', '/':
				result.write('\\');
				break;
			}
			result.write(c);
		}
		return result.toString();
	}

	public static String escapeAmpersand(String str) {
		return str.replace("&", "&&");
	}

	private static String decodeCharCode(String s, int start, int length, int radix) {
		return escapeChar(parseCharCode(s, start, length, radix));
	}

	private static char parseCharCode(String s, int start, int length, int radix) {
		if (length <= 0 || start + length > s.length()) {
			throw new IllegalArgumentException("invalid character code at position " + start);
		}
		int code = 0;
		for (int i = 0; i < length; i++) {
			char c = s.charAt(start + i);
			int digit = Character.digit(c, radix);
			if (digit == -1) {
				throw new IllegalArgumentException("invalid character code at position " + start);
			}
			code = code * radix + digit;
			if (code > Character.MAX_CODE_POINT) {
				throw new IllegalArgumentException("invalid code point at position " + start);
			}
		}
		return (char) code;
	}

	public static String escapeChar(char value) {
		if (value < ' ') {
			switch (value) {
			case '\n':
				return "\\n";
			case '\r':
				return "\\r";
			case '\t':
				return "\\t";
			case '\f':
				return "\\f";
			case '\u0007':
				return "\\a";
			case '\u001b':
				return "\\e";
			default:
				return hexEscape(value);
			}
		}
		if (value <= '~') {
			return String.valueOf(value);
		}
		if (value <= '\u009f') {
			return hexEscape(value);
		}
		if (value <= '\u00ff') {
			return String.valueOf(value);
		}
		return hexEscape(value);
	}

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private static String hexEscape(char num) {
		char[] buf = { '\\', 'x', '{', 'F', 'F', 'F', 'F', '}' };
		writeHex(num, buf, 3);
		return String.valueOf(buf);
	}

	private static void writeHex(char num, char[] buf, int offset) {
		buf[offset + 3] = HEX_DIGITS[num & 15];
		num >>>= 4;
		buf[offset + 2] = HEX_DIGITS[num & 15];
		num >>>= 4;
		buf[offset + 1] = HEX_DIGITS[num & 15];
		num >>>= 4;
		buf[offset] = HEX_DIGITS[num & 15];
	}

	public static Pair diffContext(String s1, String s2, int numPrefix, int numSuffix) {
		if (s1 == null) {
			if (s2 == null) {
				return new Pair("", "");
			} else {
				return new Pair("", s2.substring(0, Math.min(numSuffix, s2.length())));
			}
		} else if (s2 == null) {
			return new Pair(s1.substring(0, Math.min(numSuffix, s1.length())),
					"");
		}

		int longest = Math.max(s1.length(), s2.length());
		for (int i = 0; i < longest; i++) {
			if (i >= s1.length() || i >= s2.length() || s1.charAt(i) != s2.charAt(i)) {
				return new Pair(s1.substring(Math.max(0, i - numPrefix), Math.min(s1.length(), i + numSuffix)),
						s2.substring(Math.max(0, i - numPrefix), Math.min(s2.length(), i + numSuffix)));
			}
		}
		return new Pair("", "");
	}

	public static boolean isEmptyJson(String value) {
		return "{}".equals(toStringOrEmpty(value).replaceAll("\\s", "")) // $NON-NLS-1$ //$NON-NLS-2$
				|| toStringOrEmpty(value).trim().isEmpty();
	}

	public static String encodeDots(String str) {
		return str.replace(".", "\u1390"); // $NON-NLS-1$ //$NON-NLS-2$
	}

	public static String truncateHead(String value, int max) {
		if (max == 0) {
			return "";
		}
		if (value.length() <= max) {
			return value;
		}
		return "\u2026" + value.substring(value.length() - max + 1);
	}

	public static String stripTrailingWhitespace(String value) {
		StringBuilder t = new StringBuilder();
		String[] lines = value.split("\n"); // $NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			t.append(lines[i].stripTrailing());
			// do not include newline after last line
			if (i < lines.length - 1) {
				t.append("\n"); // $NON-NLS-1$
			}
		}
		return t.toString();
	}

	public static String base64Preview(byte[] data, int maxDataPreview) {
		return previewBytes(data, maxDataPreview, (Function<byte[], String>) BaseEncoding.base64()::encode);
	}

	public static String hexPreview(byte[] data, int maxDataPreview) {
		return previewBytes(data, maxDataPreview,
				(Function<byte[], String>) bytes -> new String(Hex.encodeHex(bytes)));
	}

	private static String previewBytes(byte[] data, int max, Function encoder) {
		if (data.length <= max) {
			return (String) encoder.apply(data);
		}
		return (String) encoder.apply(Arrays.copyOf(data, max)) + ".." + " " + (data.length - max)
		+ " more bytes";
	}

	private static final Pattern UUID_PATTERN = Pattern.compile(
			"[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}");

	public static boolean isUuid(String str) {
		return UUID_PATTERN.matcher(str).matches();
	}

	public static final Pattern PASCAL_CASE_PATTERN = Pattern.compile("^([A-Z][a-z]*)+$");

	public static boolean isPascalCaseOrUuid(String str) {
		return PASCAL_CASE_PATTERN.matcher(str).matches() || isUuid(str);
	}

	public static String formatHexByte(byte b) {
		return String.format("0x%02X", b);
	}

	private static final Pattern DOTTED_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*");

	public static boolean isDottedName(String str) {
		return DOTTED_NAME_PATTERN.matcher(str).matches();
	}

	public static String collapseWhitespace(String str) {
		return str.replaceAll("\\s+", " ");
	}

	public static String makeUnique(String fileName, Collection existing) {
		return makeUnique(fileName, existing, false);
	}

	public static String makeUnique(String fileName, Collection existing, boolean extension) {
		if (!existing.contains(fileName)) {
			return fileName;
		}

		for (int i = 1;; i++) {
			String version = appendSuffix(fileName, i, extension);

			if (!existing.contains(version)) {
				return version;
			}
		}
	}

	public static String replaceTrailingChars(String value, String repl, List L) {
		if (value == null || value.isEmpty() || repl == null || L == null || L.isEmpty()) {
			return value;
		}

		StringBuilder sb = new StringBuilder();
		boolean endsWith = true;
		for (int i = value.length() - 1; i >= 0; i--) {
			if (endsWith && L.contains(value.charAt(i))) {
				sb.append(repl);
			} else {
				endsWith = false;
				sb.append(value.charAt(i));
			}
		}

		return sb.reverse().toString();
	}

	private static String appendSuffix(String fileName, int suffixI, boolean extension) {
		String ext = "";
		if (extension) {
			int idx = StringUtils.lastIndexOf(fileName, ".");
			if (idx > 0) {
				ext = fileName.substring(idx);
			}
		}

		String bare = StringUtils.removeEnd(fileName, ext);
		return String.format("%s_%d%s", bare, suffixI, ext);
	}

	public static StyledString styledLabel(String label, String tag) {
		if (label == null) {
			return null;
		}
		if (tag == null) {
			return new StyledString(label);
		}

		StyledString lbl = new StyledString();
		lbl.append(tag, new StyledTextHighlight());
		lbl.append(" (" + label + ")");
		return lbl;
	}

	public static StyledString styledKeyField(String key, String value) {
		if (key == null || value == null) {
			return null;
		}

		StyledString text = new StyledString();
		text.append(key, new BoldStyler());
		text.append(" ");
		text.append(value);

		return text;
	}

	public static void appendLine(StyledString ssb, StyledString other) {
		if (ssb == null || other == null || other.isEmpty()) {
			return;
		}
		if (!ssb.isEmpty()) {
			ssb.append("\n");
		}
		ssb.append(other);
	}

	public static String flattenNewlines(String str) {
		StringBuilder t = new StringBuilder(str.length());
		boolean any = false;
		int left = 0;
		int right = str.length() - 1;
		while (left < right && (str.charAt(left) == '\n' || str.charAt(left) == '\r')) {
			left++;
		}
		while (right > left && (str.charAt(right) == '\n' || str.charAt(right) == '\r')) {
			right--;
		}

		String str2 = str;
		if (left < right) {
			str2 = str.substring(left, right + 1);
		} else if (left == right) {
			str2 = str.replaceAll("\n", "").replaceAll("\r", "");
		}

		for (int i = 0; i < str2.length(); i++) {
			char chr = str2.charAt(i);
			if (chr == '\r') {
				any = true;
			} else if (chr == '\n') {
				t.append(' ');
				any = true;
			} else {
				t.append(chr);
			}
		}
		return any ? t.toString() : str2;
	}

	public static int countLines(String str) {
		if (str == null) {
			return 0;
		}
		return countLinesInRange(str, 0, str.length());
	}

	public static int countLinesInRange(String str, int begin, int end) {
		if (begin > end) {
			return 0;
		}
		if (begin == end) {
			return 1;
		}

		int lines = 1;
		for (int i = begin; i < end; i++) {
			char c = str.charAt(i);
			if (c == '\n' || (c == '\r' && (i + 1 >= end || str.charAt(i + 1) != '\n'))) {
				lines++;
			}
		}
		return lines;
	}

	public static List findOccurrences(String text, String searchForDefault) {
		List results = new ArrayList();
		if (StringUtils.isBlank(text) || StringUtils.isBlank(searchForDefault)) {
			return results;
		}

		int searchFrom = 0;
		while (searchFrom != -1) {
			int beginIndex = text.indexOf(searchForDefault, searchFrom);
			searchFrom = beginIndex;
			if (beginIndex != -1) {
				results.add(new Pair(beginIndex, beginIndex + searchForDefault.length()));
				searchFrom++;
			}
		}
		return results;
	}


	/* The same helpers under the names their callers use. */

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

}
