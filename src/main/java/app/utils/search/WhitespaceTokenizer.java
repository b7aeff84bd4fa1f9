/*
 * Splits text on each whitespace character, trims the pieces and drops blanks, so runs of spaces
 * produce no empty tokens; null yields an empty list.
 */
package app.utils.search;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class WhitespaceTokenizer implements Tokenizer {
    @Override
    public Collection tokenize(String input) {
        if (input == null) {
            return Lists.newArrayList();
        } else {
            String[] split = input.split("\\s");
            return (Collection)Arrays.stream(split).map(String::trim).filter((s) -> {
                return StringUtils.isNotBlank(s);
            }).collect(Collectors.toList());
        }
    }
}
