/*
 * Splits text into tokens after turning the characters : { } [ ] , ' and double quote into spaces,
 * so JSON-like input yields its bare words; null gives an empty list.
 */
package app.utils.search;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class PunctuationTokenizer implements Tokenizer {
    @Override
    public Collection tokenize(String input) {
        if (input == null) {
            return Lists.newArrayList();
        } else {
            String PUNCTUATION_CHARS = ":{}[],'\"";
            // E.g. {a:[1,2]} yields the tokens a, 1 and 2.
            String replaced = StringUtils.replaceChars(input, ":{}[],'\"", StringUtils.repeat(" ", ":{}[],'\"".length()));
            String[] split = replaced.split("\\s");
            return (Collection)Arrays.stream(split).map(String::trim).filter((s) -> {
                return StringUtils.isNotBlank(s);
            }).collect(Collectors.toList());
        }
    }
}
