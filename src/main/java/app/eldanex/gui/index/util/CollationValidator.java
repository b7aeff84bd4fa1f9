/*
 * Checks an ObjectField of collation options one optional key at a time and returns the first
 * problem as an Optional error message, or an empty Optional when the document is null or every
 * present key passes. A locale must be a String that, once surrounding quotes are stripped, equals
 * one of the codes in LOCALES. Strength, caseFirst, alternate and maxVariable are first
 * type-checked and then passed to the has method of StrengthLevel, CaseFirst, CollationAlternate2
 * or MaxVariable. CaseLevel, numericOrdering, backwards and normalization only need to be Boolean.
 * All members are static, so there is no per-call state.
 */
package app.eldanex.gui.index.util;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import app.utils.document.DocumentField;
import app.utils.document.ObjectField;

public class CollationValidator {

    /**
     * Document keys read by validate, one per optional collation option; STRENGTH_KEY is also
     * quoted in the error text that StrengthLevel builds.
     */
    public static final String LOCALE_KEY = "locale";
    public static final String STRENGTH_KEY = "strength";
    public static final String CASE_LEVEL_KEY = "caseLevel";
    public static final String CASE_FIRST_KEY = "caseFirst";
    public static final String NUMERIC_ORDERING_KEY = "numericOrdering";
    public static final String ALTERNATE_KEY = "alternate";
    public static final String MAX_VARIABLE_KEY = "maxVariable";
    public static final String BACKWARDS_KEY = "backwards";
    public static final String NORMALIZATION_KEY = "normalization";

    /**
     * Private so the class is used only through its static members.
     */
    private CollationValidator() {
    }

    /**
     * Maps a display label (a code, a dash, then a language name) to the code stored in a
     * document. Validate matches against the values, while localeErrorMessage lists the keys.
     * ImmutableMap keeps insertion order, so the listing follows the order written here, and
     * build() throws if a label is entered twice. Because the map is raw, readers must cast, as
     * localeErrorMessage does.
     */
    public static final Map LOCALES = ImmutableMap.builder()
            .put("en_US - English (United States)", "en_US")
            .put("en_US_POSIX - English (United States, Computer)", "en_US_POSIX")
            .put("en - English", "en")
            .put("af - Afrikaans", "af")
            .put("sq - Albanian", "sq")
            .put("am - Amharic", "am")
            .put("ar - Arabic", "ar")
            .put("ar@collation=compat - Arabic", "ar@collation=compat")
            .put("hy - Armenian", "hy")
            .put("as - Assamese", "as")
            .put("az - Azeri", "az")
            .put("az@collation=search - Azeri", "az@collation=search")
            .put("bn - Bengali", "bn")
            .put("be - Belarusian", "be")
            .put("bn@collation=traditional- Bengali", "bn@collation=traditional")
            .put("bs - Bosnian", "bs")
            .put("bs@collation=search - Bosnian", "bs@collation=search")
            .put("bs_Cyrl - Bosnian (Cyrillic)", "bs_Cyrl")
            .put("bg - Bulgarian", "bg")
            .put("my - Burmese", "my")
            .put("ca - Catalan", "ca")
            .put("ca@collation=search - Catalan", "ca@collation=search")
            .put("chr - Cherokee", "chr")
            .put("zh - Chinese", "zh")
            .put("zh@collation=big5han - Chinese", "zh@collation=big5han")
            .put("zh@collation=gb2312han - Chinese", "zh@collation=gb2312han")
            .put("zh@collation=pinyin - Chinese", "zh@collation=pinyin")
            .put("zh@collation=unihan - Chinese", "zh@collation=unihan")
            .put("zh@collation=zhuyin - Chinese", "zh@collation=zhuyin")
            .put("zh_Hant - Chinese (Traditional)", "zh_Hant")
            .put("zh_Hant@collation=stroke - Chinese (Traditional)", "zh_Hant@collation=stroke")
            .put("hr - Croatian", "hr")
            .put("hr@collation=search - Croatian", "hr@collation=search")
            .put("cs - Czech", "cs")
            .put("cs@collation=search - Czech", "cs@collation=search")
            .put("da - Danish", "da")
            .put("da@collation=search - Danish", "da@collation=search")
            .put("nl - Dutch", "nl")
            .put("dz - Dzongkha", "dz")
            .put("eo - Esperanto", "eo")
            .put("et - Estonian", "et")
            .put("ee - Ewe", "ee")
            .put("fo - Faroese", "fo")
            .put("fil - Filipino", "fil")
            .put("fi_FI - Finnish", "fi_FI")
            .put("fi_FI@collation=search - Finnish", "fi_FI@collation=search")
            .put("fi_FI@collation=traditional - Finnish", "fi_FI@collation=traditional")
            .put("fr - French", "fr")
            .put("fr_CA - French (Canada)", "fr_CA")
            .put("gl - Galician", "gl")
            .put("gl@collation=search - Galician", "gl@collation=search")
            .put("ka - Georgian", "ka")
            .put("de - German", "de")
            .put("de@collation=search - German", "de@collation=search")
            .put("de@collation=eor - German", "de@collation=eor")
            .put("de@collation=phonebook - German", "de@collation=phonebook")
            .put("de_AT - German (Austria)", "de_AT")
            .put("de_AT@collation=phonebook - German (Austria)", "de_AT@collation=phonebook")
            .put("el - Greek", "el")
            .put("gu - Gujarati", "gu")
            .put("ha - Hausa", "ha")
            .put("haw - Hawaiian", "haw")
            .put("he - Hebrew", "he")
            .put("he@collation=search - Hebrew", "he@collation=search")
            .put("hi - Hindi", "hi")
            .put("hu - Hungarian", "hu")
            .put("is - Icelandic", "is")
            .put("is@collation=search - Icelandic", "is@collation=search")
            .put("ig - Igbo", "ig")
            .put("smn - Inari Sami", "smn")
            .put("smn@collation=search - Inari Sami", "smn@collation=search")
            .put("id - Indonesian", "id")
            .put("ga - Irish", "ga")
            .put("it - Italian", "it")
            .put("ja - Japanese", "ja")
            .put("ja@collation=unihan - Japanese", "ja@collation=unihan")
            .put("kl - Kalaallisut", "kl")
            .put("kl@collation=search - Kalaallisut", "kl@collation=search")
            .put("kn - Kannada", "kn")
            .put("kn@collation=traditional - Kannada", "kn@collation=traditional")
            .put("kk - Kazakh", "kk")
            .put("km - Khmer", "km")
            .put("kok - Konkani", "kok")
            .put("ko - Korean", "ko")
            .put("ko@collation=search - Korean", "ko@collation=search")
            .put("ko@collation=searchjl - Korean", "ko@collation=searchjl")
            .put("ko@collation=unihan - Korean", "ko@collation=unihan")
            .put("ky - Kyrgyz", "ky")
            .put("lk - Lakota", "lk")
            .put("lo - Lao", "lo")
            .put("lv - Latvian", "lv")
            .put("li - Lingala", "li")
            .put("li@collation=phonetic - Lingala", "li@collation=phonetic")
            .put("lt - Lithuanian", "lt")
            .put("dsb - Lower Sorbian", "dsb")
            .put("lb - Luxembourgish", "lb")
            .put("mk - Macedonian", "mk")
            .put("ms - Malay", "ms")
            .put("ml - Malayalam", "ml")
            .put("mt - Maltese", "mt")
            .put("mr - Marathi", "mr")
            .put("mn - Mongolian", "mn")
            .put("ne - Nepali", "ne")
            .put("se - Northern Sami", "se")
            .put("se@collation=search - Northern Sami", "se@collation=search")
            .put("nb - Norwegian Bokm\u00e5l", "nb")
            .put("nb@collation=search - Norwegian Bokm\u00e5l", "nb@collation=search")
            .put("nn - Norwegian Nynorsk", "nn")
            .put("nn@collation=search - Norwegian Nynorsk", "nn@collation=search")
            .put("or - Oriya", "or")
            .put("om - Oromo", "om")
            .put("ps - Pashto", "ps")
            .put("fa - Persian", "fa")
            .put("fa_AF - Persian (Afghanistan)", "fa_AF")
            .put("pl - Polish", "pl")
            .put("pt - Portuguese", "pt")
            .put("pa - Punjabi", "pa")
            .put("ro - Romanian", "ro")
            .put("ru - Russian", "ru")
            .put("sr - Serbian", "sr")
            .put("sr_Latn - Serbian (Latin)", "sr_Latn")
            .put("sr_Latn@collation=search - Serbian (Latin)", "sr_Latn@collation=search")
            .put("si - Sinhala", "si")
            .put("si@collation=dictionary - Sinhala", "si@collation=dictionary")
            .put("sk - Slovak", "sk")
            .put("sk@collation=search - Slovak", "sk@collation=search")
            .put("sl - Slovenian", "sl")
            .put("es - Spanish", "es")
            .put("es@collation=search - Spanish", "es@collation=search")
            .put("es@collation=traditional - Spanish", "es@collation=traditional")
            .put("sw - Swahili", "sw")
            .put("sv - Swedish", "sv")
            .put("sv@collation=search - Swedish", "sv@collation=search")
            .put("ta - Tamil", "ta")
            .put("te - Telugu", "te")
            .put("th - Thai", "th")
            .put("bo - Tibetan", "bo")
            .put("to - Tongan", "to")
            .put("tr - Turkish", "tr")
            .put("tr@collation=search - Turkish", "tr@collation=search")
            .put("uk - Ukrainian", "uk")
            .put("hsb - Upper Sorbian", "hsb")
            .put("ur - Urdu", "ur")
            .put("ug - Uyghur", "ug")
            .put("vi - Vietnamese", "vi")
            .put("vi@collation=traditional - Vietnamese", "vi@collation=traditional")
            .put("wae - Walser", "wae")
            .put("cy - Welsh", "cy")
            .put("yi - Yiddish", "yi")
            .put("yi@collation=search - Yiddish", "yi@collation=search")
            .put("yo - Yoruba", "yo")
            .put("zu - Zulu", "zu")
            .build();

    /**
     * Builds one message for both locale failures: a header naming LOCALE_KEY, then one label per
     * line in table order. The user therefore sees labels such as "en - English", while the value
     * a document must hold is the code "en".
     */
    static String localeErrorMessage() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("The value of \"").append(LOCALE_KEY).append("\" must be 'String'.\n\n");
        stringBuilder.append("Please choose a valid value from the following:").append("\n");

        // The cast is needed because LOCALES is a raw Map; every key put into it is a String.
        for (String key : (Set<String>) LOCALES.keySet()) {
            stringBuilder.append(key).append("\n");
        }
        return stringBuilder.toString();
    }

    /**
     * The four Boolean-option messages differ only in the key they name, so all of them delegate
     * to formatBooleanError.
     */
    static String caseLevelErrorMessage() {
        return formatBooleanError(CASE_LEVEL_KEY);
    }

    static String numericOrderingErrorMessage() {
        return formatBooleanError(NUMERIC_ORDERING_KEY);
    }

    static String backwardsErrorMessage() {
        return formatBooleanError(BACKWARDS_KEY);
    }

    static String normalizationErrorMessage() {
        return formatBooleanError(NORMALIZATION_KEY);
    }

    /**
     * For BACKWARDS_KEY this yields: Value of "backwards" must be Boolean.
     */
    private static String formatBooleanError(String key) {
        return String.format("Value of \"%s\" must be Boolean.", key);
    }

    /**
     * Removes any run of single or double quote characters from both ends, so 'fr' and "fr" both
     * become fr, while quotes inside the text stay. StringUtils.strip returns null for null input.
     */
    private static String stripQuotes(String value) {
        final String strippedQuotes = StringUtils.strip(value, "'\"");

        return strippedQuotes;
    }

    /**
     * Checks run in a fixed order: locale, strength, caseFirst, caseLevel, numericOrdering,
     * alternate, maxVariable, backwards, normalization. Each failure returns at once, so a
     * document with several bad keys reports only the earliest one. An absent key is skipped,
     * which makes every option optional, and keys not named here are never looked at.
     */
    public static Optional validate(final ObjectField entries) {
        if (entries == null) {
            return Optional.empty();
        }
        // Reused for each key in turn; every block reassigns it before testing it.
        DocumentField field = null;

        field = entries.getChild(LOCALE_KEY);
        if (field != null) {
            // The type test comes first so that the String cast below cannot fail. A non-string
            // such as 5 gets the same full locale listing as an unknown code.
            if (!(field.getValue() instanceof String)) {
                return Optional.of(localeErrorMessage());
            }
            String stringVal = (String) entries.getChild(LOCALE_KEY).getValue();
            // The lookup is against codes, so "de@collation=phonebook" passes but its label
            // "de@collation=phonebook - German" fails.
            if (!LOCALES.containsValue(stripQuotes(stringVal))) {
                    return Optional.of(localeErrorMessage());
            }
        }

        field = entries.getChild(STRENGTH_KEY);
        if (field != null) {
            // Only a boxed Integer passes, so a Long, or a Double such as 2.0, is rejected before
            // the range check. Both failures produce the same message.
            if (!(field.getValue() instanceof Integer)) {
                return Optional.of(StrengthLevel.getStrengthErrorMessage());
            }
            // HasStrength accepts only 1 to 5, so 0 or 6 fails here.
            if (!StrengthLevel.hasStrength((Integer)field.getValue())) {
                return Optional.of(StrengthLevel.getStrengthErrorMessage());
            }
        }

        field = entries.getChild(CASE_FIRST_KEY);
        if (field != null) {
            // The type is checked before the String cast. Whether the text itself is accepted is
            // decided by CaseFirst.hasCaseFirst.
            if (!(field.getValue() instanceof String)) {
                return Optional.of(CaseFirst.getCaseFirstErrorMessage());
            }
            if (!CaseFirst.hasCaseFirst((String)field.getValue())) {
                return Optional.of(CaseFirst.getCaseFirstErrorMessage());
            }
        }

        field = entries.getChild(CASE_LEVEL_KEY);
        // Boolean options need no range check. A string such as "true" fails, and so does a
        // present key whose value is null, because null is not an instance of Boolean.
        if (field != null && !(field.getValue() instanceof Boolean)) {
            return Optional.of(caseLevelErrorMessage());
        }

        field = entries.getChild(NUMERIC_ORDERING_KEY);
        if (field != null && !(field.getValue() instanceof Boolean)) {
            return Optional.of(numericOrderingErrorMessage());
        }

        field = entries.getChild(ALTERNATE_KEY);
        if (field != null) {
            // Same two-step pattern as caseFirst: the type test guards the cast, then
            // CollationAlternate2 decides membership.
            if (!(field.getValue() instanceof String)) {
                return Optional.of(CollationAlternate2.getAlternateErrorMessage());
            }
            if (!CollationAlternate2.hasAlternate((String)field.getValue())) {
                return Optional.of(CollationAlternate2.getAlternateErrorMessage());
            }
        }

        field = entries.getChild(MAX_VARIABLE_KEY);
        if (field != null) {
            // Type test before cast; membership is decided by MaxVariable.hasMaxVariable.
            if (!(field.getValue() instanceof String)) {
                return Optional.of(MaxVariable.getMaxVariableErrorMessage());
            }
            if (!MaxVariable.hasMaxVariable((String)field.getValue())) {
                return Optional.of(MaxVariable.getMaxVariableErrorMessage());
            }
        }

        field = entries.getChild(BACKWARDS_KEY);
        // Backwards and normalization follow the same Boolean-only rule as caseLevel, including
        // rejection of a null value.
        if (field != null && !(field.getValue() instanceof Boolean)) {
            return Optional.of(backwardsErrorMessage());
        }

        field = entries.getChild(NORMALIZATION_KEY);
        if (field != null && !(field.getValue() instanceof Boolean)) {
            return Optional.of(normalizationErrorMessage());
        }

        // Reached only when every present key passed its checks.
        return Optional.empty();
    }

}
